/*
 * Holds the body of an init response as plain strings, with only getters and setters and no checks
 * or defaults, so every field stays null until it is set. Flag-like values such as closeState,
 * updateState, serverStatus and isFloatDisable are kept as text, so any code that needs a boolean
 * or number from them must parse it itself. adPrams and thirdPartyPrams are likewise opaque
 * strings that this class never reads or splits.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultInitBody {
    /**
     * Names such as adPrams and thirdPartyPrams are spelled as the getters and setters expect, so
     * renaming a field means renaming its accessors too.
     */
    private String adPrams;
    private String closeState;
    private String closeUrl;
    private String h5GameUrl;
    private String isFloatDisable;
    private String linkQq;
    private String linkTel;
    /**
     * serverStatus and serviceTime are stored as the raw text received, with no parsing into a
     * status code or a time value.
     */
    private String serverStatus;
    private String serviceTime;
    private String thirdPartyPrams;
    private String updateState;
    private String updateUrl;
    private String wxQrCode;

    public String getAdPrams() {
        return adPrams;
    }

    public String getCloseState() {
        return closeState;
    }

    public String getCloseUrl() {
        return closeUrl;
    }

    public String getH5GameUrl() {
        return h5GameUrl;
    }

    public String getIsFloatDisable() {
        return isFloatDisable;
    }

    public String getLinkQq() {
        return linkQq;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public String getThirdPartyPrams() {
        return thirdPartyPrams;
    }

    public String getUpdateState() {
        return updateState;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getWxQrCode() {
        return wxQrCode;
    }

    public void setAdPrams(String adPrams) {
        this.adPrams = adPrams;
    }

    public void setCloseState(String closeState) {
        this.closeState = closeState;
    }

    public void setCloseUrl(String closeUrl) {
        this.closeUrl = closeUrl;
    }

    public void setH5GameUrl(String h5GameUrl) {
        this.h5GameUrl = h5GameUrl;
    }

    public void setIsFloatDisable(String isFloatDisable) {
        this.isFloatDisable = isFloatDisable;
    }

    public void setLinkQq(String linkQq) {
        this.linkQq = linkQq;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public void setThirdPartyPrams(String thirdPartyPrams) {
        this.thirdPartyPrams = thirdPartyPrams;
    }

    public void setUpdateState(String updateState) {
        this.updateState = updateState;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setWxQrCode(String wxQrCode) {
        this.wxQrCode = wxQrCode;
    }

}
