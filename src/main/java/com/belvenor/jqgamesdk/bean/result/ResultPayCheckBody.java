/*
 * Holds a pay-check response: needAuth defaults to false and changePayUrl stays null until its
 * setter runs.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultPayCheckBody {
    private boolean needAuth;
    private String changePayUrl;

    public String getChangePayUrl() {
        return changePayUrl;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public void setChangePayUrl(String changePayUrl) {
        this.changePayUrl = changePayUrl;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

}
