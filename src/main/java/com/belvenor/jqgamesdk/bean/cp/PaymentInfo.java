/*
 * Carries a game's purchase order into the payment flow. The game fills it through the setters,
 * PayActivity.newIntent puts it into the Intent as a Serializable extra, and
 * RequestBodyUtils.buildPayCheck sends every field as a form value under the same name. Fields
 * left unset are null here and reach the server as empty strings.
 */
package com.belvenor.jqgamesdk.bean.cp;

import java.io.Serializable;

/**
 * Being Serializable is what lets the object travel in the Intent extra; adding a field of a
 * non-serializable type would break that.
 */
public class PaymentInfo implements Serializable {
    /**
     * Kept as text and sent unchanged; nothing here parses or checks the amount.
     */
    private String orderAmount;
    private String subject;
    private String roleName;
    private String cpBillNo;
    private String uid;
    private String serverId;
    /**
     * extraInfo and remark are passed through exactly as given.
     */
    private String extraInfo;
    private String remark;
    private String roleLevel;
    private String roleId;
    private String partyName;
    private String serverName;

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCpBillNo() {
        return cpBillNo;
    }

    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
