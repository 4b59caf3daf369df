/*
 * Holds a user id and session token, set once; LoginActivity passes one to the login callback on
 * success.
 */
package com.belvenor.jqgamesdk.bean.cp;

public class LoginInfo {
    private String uid;
    private String token;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
