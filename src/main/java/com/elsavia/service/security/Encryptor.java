/*
 * Turns a report's JSON text into the string sent as the data field, deriving the key from the app
 * key on every call.
 */
package com.elsavia.service.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The report protocol's encoding: AES with the MD5 of the app key as its key, as Base64 text.
 */
public class Encryptor {

    public String encrypt(String text, String appKey) throws Exception {
        // MD5 always gives 16 bytes, so the cipher runs as AES-128 whatever the app key's length.
        byte[] key = MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Padding rounds the text up to whole 16-byte blocks: 20 bytes of text become 32, which
        // Base64 writes as 44 characters on one line.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
