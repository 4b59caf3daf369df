/*
 * One shared instance turns the SDK's arguments into URL-encoded form bodies for RetrofitUtils.
 * Every build method lists its key and value pairs and passes them to form, which handles null
 * values for all of them.
 */
package com.belvenor.jqgamesdk.utils;

import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Builds the form bodies of the SDK's requests. A missing value is sent as "".
 */
public class RequestBodyUtils {

    private static final RequestBodyUtils INSTANCE = new RequestBodyUtils();

    public static RequestBodyUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Arguments alternate key then value; e.g. form("uid", "7", "phone", null) gives uid=7&phone=
     * with the null sent as empty.
     */
    private RequestBody form(String... pairs) {
        FormBody.Builder builder = new FormBody.Builder();
        // The argument count must be even; with an odd count, pairs[i + 1] reads past the end and
        // throws.
        for (int i = 0; i < pairs.length; i += 2) {
            builder.add(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return builder.build();
    }

    public RequestBody buildInit() {
        // The package name is the only value sent at init.
        return form("packageName", CommonUtils.getContext().getPackageName());
    }

    public RequestBody buildLogin(String account, String password) {
        return form("account", account, "password", password);
    }

    public RequestBody buildRealNameAuth(String uid, String realName, String idNumber) {
        return form("uid", uid, "realName", realName, "idNumber", idNumber);
    }

    public RequestBody buildPayCheck(PaymentInfo info) {
        // info must not be null; each key matches its PaymentInfo field name.
        return form("uid", info.getUid(), "orderAmount", info.getOrderAmount(), "subject", info.getSubject(),
                "cpBillNo", info.getCpBillNo(), "serverId", info.getServerId(), "serverName", info.getServerName(),
                "roleId", info.getRoleId(), "roleName", info.getRoleName(), "roleLevel", info.getRoleLevel(),
                "partyName", info.getPartyName(), "extraInfo", info.getExtraInfo(), "remark", info.getRemark());
    }

    public RequestBody buildRoleInfo(RoleInfo info) {
        // The server keys differ from the getter names here: gameServerId goes as serverId, and
        // roleLev as roleLevel.
        return form("uid", info.getUid(), "serverId", info.getGameServerId(), "roleName", info.getRoleName(),
                "roleLevel", info.getRoleLev());
    }

    public RequestBody buildVerificationCode(String phone, String type) {
        return form("phone", phone, "type", type);
    }

    public RequestBody buildBindPhone(String token, String phone, String code) {
        return form("token", token, "phone", phone, "code", code);
    }

    public RequestBody buildCheckRealNameAuth(String uid) {
        return form("uid", uid);
    }

    public RequestBody buildSendGameTime(String uid) {
        return form("uid", uid);
    }
}
