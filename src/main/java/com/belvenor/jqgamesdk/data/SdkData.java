/*
 * Mutable statics with no locking. InitActivity writes the init fields and LoginActivity the user
 * fields, both on the main looper, and other classes read them directly.
 */
package com.belvenor.jqgamesdk.data;

/**
 * State of the SDK for the process: the init result and the logged-in user.
 */
public class SdkData {
    public static String uid = "";
    public static String token = "";
    public static String account = "";
    public static String phone = "";
    public static String h5GameUrl = "";
    public static String linkQq = "";
    public static String linkTel = "";
    public static boolean isFloatDisable;
    public static boolean isAntiAddiction;
    public static boolean isRealNameAuth;
    public static boolean isAdult;
}
