/*
 * Gson fills the fields from the body of a checkRealNameAuth reply. There are no setters, and a
 * missing key leaves the field null.
 */
package com.belvenor.jqgamesdk.bean.result;

/**
 * Real-name status: isAuth is "1" or "0", birthday is empty until authenticated.
 */
public class ResultCheckRealNameAuthBody {
    private String isAuth;
    private String birthday;

    public String getIsAuth() {
        return isAuth;
    }

    public String getBirthday() {
        return birthday;
    }
}
