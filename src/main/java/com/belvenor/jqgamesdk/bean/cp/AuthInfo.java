/*
 * Holds a user's real-name status as two strings, isAuth and birthday, set once in the constructor
 * and never changed.
 */
package com.belvenor.jqgamesdk.bean.cp;

public class AuthInfo {
    private String isAuth;
    private String birthday;

    public AuthInfo(String isAuth, String birthday) {
        this.isAuth = isAuth;
        this.birthday = birthday;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public String getBirthday() {
        return birthday;
    }
}
