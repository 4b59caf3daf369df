/*
 * Gson fills it from a login or realNameAuth reply, and LoginActivity copies every field into
 * SdkData on success.
 */
package com.belvenor.jqgamesdk.bean.result;

/**
 * Body of login and real-name authentication results.
 */
public class ResultLoginBody {
    private String uid;
    private String token;
    private String account;
    private String phone;
    /**
     * If the JSON lacks one of these keys, the boolean stays false, so the user reads as not
     * anti-addiction, not authenticated or not adult.
     */
    private boolean isAntiAddiction;
    private boolean isRealNameAuth;
    private boolean isAdult;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isAntiAddiction() {
        return isAntiAddiction;
    }

    public boolean isRealNameAuth() {
        return isRealNameAuth;
    }

    public boolean isAdult() {
        return isAdult;
    }
}
