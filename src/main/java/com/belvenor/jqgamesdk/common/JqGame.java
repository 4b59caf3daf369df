/*
 * Static entry point that a game calls directly, with every call handed on to JqGameController.
 * Each operation first stores the game's listener in a public static field and then starts the
 * controller step. The controller's callbacks read those fields when a result arrives. Because
 * each field is overwritten on every call, only the most recent listener for an operation receives
 * its result. Lifecycle hooks mostly log, but onResume and onPause feed ReportUtils, and onDestroy
 * releases the float ball and stops the service.
 */
package com.belvenor.jqgamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belvenor.jqgamesdk.bean.cp.AuthInfo;
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.data.SdkData;
import com.belvenor.jqgamesdk.result.IResult;
import com.belvenor.jqgamesdk.result.OnExitListener;
import com.belvenor.jqgamesdk.result.SwitchAccountListener;
import com.belvenor.jqgamesdk.utils.LogUtils;
import com.belvenor.jqgamesdk.utils.ReportUtils;
import com.belvenor.jqgamesdk.utils.ServiceUtils;

/**
 * SDK使用入口类
 * <p>
 * 游戏开始调用 init() --> login() --> pay()
 */
public class JqGame {
    private static final String TAG = "JqGame";

    /**
     * The sIResult* fields are read by JqGameController's callbacks; a null field means the result
     * is dropped silently by those callbacks that null-check it.
     */
    public static IResult<LoginInfo> sIResultLoginInfo;
    public static IResult<String> sIResultPay;
    public static IResult<String> sIResultInit;
    public static IResult<String> sIResultRealName;
    public static IResult<String> sIResultBind;
    /**
     * Set by checkRealNameAuthStatus just before the request, and read by the controller's
     * observer when the reply or error arrives.
     */
    public static IResult<AuthInfo> sIResultCheckRealName;//实名认证状态查询结果回调

    /**
     * 主动退出SDK通知
     */
    public static OnExitListener sOnExitListener;
    /**
     * 切换账号通知
     */
    public static SwitchAccountListener sSwitchAccountListener;
    /**
     * 对应Activity/Fragment的onCreate事件
     */
    public static void onCreate(Activity activity) {
        LogUtils.d(TAG, "onCreate: ");
    }

    /**
     * 对应Activity/Fragment的onStart事件
     */
    public static void onStart(Activity activity) {
        LogUtils.d(TAG, "onStart: ");
    }

    /**
     * 对应Activity/Fragment的onRestart事件
     */
    public static void onRestart(Activity activity) {
        LogUtils.d(TAG, "onRestart: ");
    }

    /**
     * 对应Activity/Fragment的onResume事件
     */
    public static void onResume(Activity activity) {
        LogUtils.d(TAG, "onResume: ");
        // Reporting hooks run only when ReportUtils says it is enabled, so nothing is reported
        // otherwise.
        if(ReportUtils.isEnabled()){
            ReportUtils.onResume();
        }
    }

    /**
     * 对应activity/fragment的onNewIntent事件
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtils.d(TAG, "onNewIntent: ");
    }

    /**
     * 对应Activity/Fragment的onPause事件
     */
    public static void onPause(Activity activity) {
        LogUtils.d(TAG, "onPause: ");
        if(ReportUtils.isEnabled()){
            ReportUtils.onPause();
        }
    }

    /**
     * 对应Activity/Fragment的onStop事件
     */
    public static void onStop(Activity activity) {
        LogUtils.d(TAG, "onStop: ");
    }

    /**
     * 对应Activity/Fragment的onDestroy事件
     */
    public static void onDestroy(Activity activity) {
        LogUtils.d(TAG, "onDestroy: ");
        // Releases the float ball and menu first, then stops the service only if it reports itself
        // running.
        JqGameController.releaseResources();
        if(ServiceUtils.isRunning()){
            ServiceUtils.stop();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult: "+" requestCode: "+requestCode+"resultCode: "+resultCode);
    }


    public static void init(Activity activity, IResult<String> result) {
        LogUtils.d(TAG, "init: " + activity.toString());
        // The listener is stored before InitActivity starts, so initCallBack can find it; login is
        // refused until that callback reports success.
        sIResultInit = result;
        JqGameController.startInit(activity);
    }

    public static void login(Activity activity, IResult<LoginInfo> result) {
        // Counts every login call, including ones the controller refuses because init has not
        // finished; sLoginSuccessTimes counts only successes.
        sInvokeLoginTimes++;
        Log.i("JqGameTimes", "login总次数: "+sInvokeLoginTimes);
        sIResultLoginInfo = result;
        JqGameController.startLogin(activity);
    }

    public static void contactService(Activity activity) {
        JqGameController.contactService(activity);
    }

    public static void logout() {
        JqGameController.logout();
    }

    public static void exit(Activity activity, OnExitListener listener) {
        // The listener fires only if the user taps confirm; cancelling leaves it stored but
        // unused.
        sOnExitListener = listener;
        JqGameController.showExitDialog(activity);
    }

    public static void switchAccount() {
        JqGameController.switchAccount();
    }

    public static void setSwitchAccountListener(SwitchAccountListener switchAccountListener) {
        // Passing null turns off switch-account notification, because switchAccount checks for
        // null before calling it.
        sSwitchAccountListener = switchAccountListener;
    }

    public static void pay(Activity activity, PaymentInfo info, IResult<String> result) {
        sIResultPay = result;
        JqGameController.startPay(activity, info);
    }

    /**
     * Opens the real-name screen without checking that the user is logged in.
     */
    public static void realNameAuthentication(IResult<String> result) {
        sIResultRealName = result;
        JqGameController.startRealNameAuth();
    }

    public static void getVerificationCode(String phone) {
        JqGameController.sendVerificationCode(phone);
    }

    public static void commitRoleInfo(RoleInfo roleInfo) {
        JqGameController.commitRoleInfo(roleInfo);
    }

    public static void bindPhone(String phone, String code, IResult<String> result) {
        sIResultBind = result;
        JqGameController.bindPhone(phone, code);
    }

    public static boolean isBindPhone(){
        // True once a bind succeeds, because bindPhone stores the number in SdkData.phone; logout
        // and switchAccount reset it to "", which makes this false again.
        return !TextUtils.isEmpty(SdkData.phone);
    }

    public static String getH5GameUrl() {
        // Returns whatever SdkData holds; nothing in this class fills it.
        return SdkData.h5GameUrl;
    }

    public static void checkRealNameAuthStatus(IResult<AuthInfo> result) {
        sIResultCheckRealName = result;
        JqGameController.checkRealNameAuthStatus();
    }

    /**
     * Public so that the controller's loginCallBack can increment it after each successful login.
     */
    public static int sLoginSuccessTimes;
    private static int sInvokeLoginTimes;

}
