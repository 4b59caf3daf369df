/*
 * Tracks session state in two flags, initDone and loggedIn, and checks them before each
 * game-facing operation, showing a toast instead of acting when the required step is missing. The
 * public ICallBack fields receive results from the SDK screens and forward them to the listeners
 * stored in JqGame. Network calls go through RetrofitUtils with RxJava observers, and a response
 * code of "00000" is read as success. The float ball is created on the first login, hidden on
 * logout and destroyed on release. A shared Timer sends game time for anti-addiction and can open
 * the login screen once the reported time reaches a limit.
 */
package com.belvenor.jqgamesdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvenor.jqgamesdk.ball.FloatBall;
import com.belvenor.jqgamesdk.ball.FloatMenu;
import com.belvenor.jqgamesdk.bean.cp.AuthInfo;
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.bean.result.ResultCheckRealNameAuthBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultSendGameTime;
import com.belvenor.jqgamesdk.data.SdkData;
import com.belvenor.jqgamesdk.init.InitActivity;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.pay.PayActivity;
import com.belvenor.jqgamesdk.result.ICallBack;
import com.belvenor.jqgamesdk.utils.AdReportUtils;
import com.belvenor.jqgamesdk.utils.ChannelReportUtils;
import com.belvenor.jqgamesdk.utils.CommonUtils;
import com.belvenor.jqgamesdk.utils.LogUtils;
import com.belvenor.jqgamesdk.utils.ReportUtils;
import com.belvenor.jqgamesdk.utils.RequestBodyUtils;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * sdkController
 */
public final class JqGameController {
    /**
     * Stays null unless a reporter is enabled. Even then it is assigned on the background thread,
     * so it can still be null for a short time after the class loads.
     */
    public static Handler workHandler;
    private static FloatBall floatBall;
    /**
     * initDone and loggedIn are plain static flags, changed only by the callbacks below, logout
     * and switchAccount.
     */
    private static boolean initDone = false;
    private static boolean loggedIn = false;

    static {
        // 启用了任一上报时，准备一个带Looper的工作线程
        if (ReportUtils.isEnabled() || AdReportUtils.isEnabled() || ChannelReportUtils.isEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare must come before new Handler() so the handler binds to this
                    // thread; loop() then blocks, keeping the thread alive to run posted work.
                    Looper.prepare();
                    workHandler = new Handler();
                    Looper.loop();
                }
            }).start();
        }
    }

    public static ICallBack<String> initCallBack = new ICallBack<String>() {
        @Override
        public void onSuccess(String message) {
            // The flag is set before the game is notified, so a login called from inside the
            // game's onSuccess passes the initDone check.
            initDone = true;
            if (JqGame.sIResultInit != null) {
                JqGame.sIResultInit.onSuccess(message);
            }
        }

        @Override
        public void onFail(String message) {
            // A later failed init clears the flag, which blocks login again even after an earlier
            // success.
            initDone = false;
            if (JqGame.sIResultInit != null) {
                JqGame.sIResultInit.onFail(message);
            }
        }
    };

    public static ICallBack<LoginInfo> loginCallBack = new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo loginInfo) {
            // The uid is stored and loggedIn is set before the game hears of the login, so pay or
            // bind calls made from its onSuccess already pass the login check.
            SdkData.uid = loginInfo.getUid();
            loggedIn = true;
            updateFloatBall();
            ReportUtils.onLogin(loginInfo.getUid());
            if (JqGame.sIResultLoginInfo != null) {
                JqGame.sIResultLoginInfo.onSuccess(loginInfo);
            }
            JqGame.sLoginSuccessTimes++;
            Log.i("JqGameTimes", "登录成功次数: "+ JqGame.sLoginSuccessTimes+"uid:"+loginInfo.getUid());
        }

        @Override
        public void onFail(String msg) {
            // Clears only the flag; the account, token and phone stored from an earlier session
            // are left in SdkData.
            loggedIn = false;
            if (JqGame.sIResultLoginInfo != null) {
                JqGame.sIResultLoginInfo.onFail(msg);
            }
        }
    };

    /**
     * payCallBack and bindCallBack only forward results to the game's listener, if one is set.
     */
    public static ICallBack<String> payCallBack = new ICallBack<String>() {
        @Override
        public void onSuccess(String message) {
            if (JqGame.sIResultPay != null) {
                JqGame.sIResultPay.onSuccess(message);
            }
        }

        @Override
        public void onFail(String message) {
            if (JqGame.sIResultPay != null) {
                JqGame.sIResultPay.onFail(message);
            }
        }
    };

    public static ICallBack<String> bindCallBack = new ICallBack<String>() {
        @Override
        public void onSuccess(String message) {
            if (JqGame.sIResultBind != null) {
                JqGame.sIResultBind.onSuccess(message);
            }
        }

        @Override
        public void onFail(String message) {
            if (JqGame.sIResultBind != null) {
                JqGame.sIResultBind.onFail(message);
            }
        }
    };

    protected static void startInit(Activity activity) {
        // Not guarded by initDone, so calling init again launches InitActivity again.
        activity.startActivity(new Intent(activity, InitActivity.class));
        LogUtils.d("JqGameHandler", "init: startActivity");
    }

    protected static void startLogin(Activity activity) {
        if (initDone) {
            activity.startActivity(LoginActivity.newIntent(activity));
        } else {
            // When init has not finished, only a toast is shown and the game's login listener is
            // never called.
            ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_init_first", "string")));
        }
    }

    protected static void contactService(Activity activity) {
        if (loggedIn) {
            // Swaps the ball for the menu using FloatBall.getInstance() rather than the cached
            // floatBall field.
            FloatBall.getInstance().setVisible(false);
            FloatMenu.getInstance().setVisible(true);
        } else {
            ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_login_first", "string")));
        }
    }

    protected static void logout() {
        if (loggedIn) {
            // The ball is hidden but not destroyed, so the next login shows the same instance
            // again through updateFloatBall; no listener is told about the logout.
            loggedIn = false;
            clearUserData();
            hideFloatBall();
        } else {
            ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_login_first", "string")));
        }
    }

    public static void exitApp() {
        // The exit listener runs first, then resources are released, then the process kills
        // itself, so nothing after this call runs.
        if (JqGame.sOnExitListener != null) {
            JqGame.sOnExitListener.onExit();
        }
        releaseResources();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected static void showExitDialog(Activity activity) {
        // Titles and button labels are passed as resource ids; the negative button has no
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(CommonUtils.getResId("are_you_sure_quit_game", "string"))
                .setPositiveButton(CommonUtils.getResId("confirm_exit", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JqGameController.exitApp();
                    }
                })
                .setNegativeButton(CommonUtils.getResId("cancel_exit", "string"), null)
                .create()
                .show();
    }

    protected static void switchAccount() {
        if (loggedIn) {
            loggedIn = false;
            clearUserData();
            if (JqGame.sSwitchAccountListener != null) {
                // The game hears onLogout after the data is cleared, and only then is the login
                // screen opened with EXTRA_TYPE 2.
                JqGame.sSwitchAccountListener.onLogout();
            }
            openLoginAfterLogout();
        } else {
            ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_login_first", "string")));
        }
    }

    protected static void startPay(Activity activity, PaymentInfo info) {
        if (loggedIn) {
            // The PaymentInfo is handed to PayActivity as given; only the login state is checked
            // here.
            activity.startActivity(PayActivity.newIntent(activity, info));
        } else {
            ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_login_first", "string")));
        }
    }

    protected static void commitRoleInfo(RoleInfo roleInfo) {
        if (loggedIn) {
            // Fire-and-forget: the observer ignores every event, so a failed role upload goes
            // unnoticed.
            RetrofitUtils.getInstance().sendServer(RequestBodyUtils.getInstance().buildRoleInfo(roleInfo), new Observer<ResultContent<JSONObject>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResultContent<JSONObject> resultContent) {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
            // A non-numeric or null level throws from Integer.parseInt and is only printed. For
            // example, "10" sets level 10, while "10a" skips the level update and still leaves the
            // request sent.
            try {
                ReportUtils.setRoleLevel(Integer.parseInt(roleInfo.getRoleLev()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_login_first", "string")));
        }
    }

    public static void showFloatBall() {
        // Does nothing while the ball is disabled or before the first login has created it.
        if (SdkData.isFloatDisable) return;
        if (floatBall != null) {
            floatBall.setVisible(true);
        }
    }

    public static void hideFloatBall() {
        // Hides without destroying, and always dismisses the menu, even when no ball exists.
        if (floatBall != null) {
            floatBall.setVisible(false);
        }
        FloatMenu.getInstance().dismiss();
    }

    public static void releaseResources() {
        if(floatBall != null) {
            // Destroys the ball and clears the reference, so the next updateFloatBall builds a new
            // one through getInstance().show().
            floatBall.destroy();
            floatBall = null;
        }
        FloatMenu.getInstance().dismiss();
    }

    /**
     * Has no login check. It starts LoginActivity with EXTRA_TYPE 3 from the application context,
     * which is why FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void startRealNameAuth() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("EXTRA_TYPE", 3);
        intent.setComponent(new ComponentName(CommonUtils.getContext().getPackageName(), LoginActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.getContext().startActivity(intent);
    }

    protected static void sendVerificationCode(String phone) {
        if (loggedIn) {
            // An invalid number returns before any request is sent.
            if (!CommonUtils.isPhoneNumber(phone)) {
                ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_enter_the_correct_phone_number", "string")));
                return;
            }
            RetrofitUtils.getInstance().getVerificationCode(RequestBodyUtils.getInstance().buildVerificationCode(phone, CommonUtils.getString(CommonUtils.getResId("verification_code_bind_phone", "string"))), new Observer<ResultContent<JSONObject>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResultContent<JSONObject> resultContent) {
                    String message;
                    // Each known code maps to a toast message; any other code returns without a
                    // toast, and errors are ignored.
                    switch (resultContent.getHead().getResponseCode()) {
                        case "00000":
                            message = CommonUtils.getString(CommonUtils.getResId("verification_code_sent", "string"));
                            break;
                        case "30014":
                            message = CommonUtils.getString(CommonUtils.getResId("verify_type_error", "string"));
                            break;
                        case "30015":
                            message = CommonUtils.getString(CommonUtils.getResId("verification_code_send_error", "string"));
                            break;
                        case "30016":
                            message = CommonUtils.getString(CommonUtils.getResId("verification_code_exist", "string"));
                            break;
                        default:
                            return;
                    }
                    ToastUtils.show(message);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_login_first", "string")));
        }
    }

    protected static void bindPhone(String phone, String code) {
        if (loggedIn) {
            if (!CommonUtils.isPhoneNumber(phone)) {
                ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_enter_the_correct_phone_number", "string")));
                return;
            }
            // The code is checked only after the phone number passes, so a bad number shows its
            // own toast first.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_enter_verification_code", "string")));
                return;
            }
            // The request uses the current session's token.
            RetrofitUtils.getInstance().bindPhone(RequestBodyUtils.getInstance().buildBindPhone(SdkData.token, phone, code), new Observer<ResultContent<JSONObject>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ResultContent<JSONObject> resultContent) {
                    String message;
                    switch (resultContent.getHead().getResponseCode()) {
                        case "00000":
                            // The number is cached only on "00000"; codes outside this switch
                            // return without calling bindCallBack, so the game's bind listener
                            // hears nothing.
                            SdkData.phone = phone;
                            message = CommonUtils.getString(CommonUtils.getResId("bind_success", "string"));
                            bindCallBack.onSuccess(message);
                            break;
                        case "30017":
                            message = CommonUtils.getString(CommonUtils.getResId("verification_code_error", "string"));
                            bindCallBack.onFail(message);
                            break;
                        case "30018":
                            message = CommonUtils.getString(CommonUtils.getResId("verification_code_expired", "string"));
                            bindCallBack.onFail(message);
                            break;
                        case "30044":
                            message = CommonUtils.getString(CommonUtils.getResId("phone_occupied", "string"));
                            bindCallBack.onFail(message);
                            break;
                        default:
                            return;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A network or parsing error always ends in onFail with a fixed message.
                    bindCallBack.onFail(CommonUtils.getString(CommonUtils.getResId("bind_phone_fail", "string")));
                }

                @Override
                public void onComplete() {
                }
            });
        } else {
            ToastUtils.show(CommonUtils.getString(CommonUtils.getResId("please_login_first", "string")));
        }
    }


    public static void checkRealNameAuthStatus() {
        // Does not check loggedIn, so after a logout the request carries SdkData.uid as "". A
        // non-"00000" reply passes the server's own message to onFail.
        RetrofitUtils.getInstance().checkRealNameAuthStatus(RequestBodyUtils.getInstance().buildCheckRealNameAuth(SdkData.uid), new Observer<ResultContent<ResultCheckRealNameAuthBody>>() {
            @Override
            public void onNext(ResultContent<ResultCheckRealNameAuthBody> authBodyResultContent) {
                if ("00000".equals(authBodyResultContent.getHead().getResponseCode())) {
                    JqGame.sIResultCheckRealName.onSuccess(new AuthInfo(authBodyResultContent.getBody().getIsAuth(),authBodyResultContent.getBody().getBirthday()));
                } else {
                    JqGame.sIResultCheckRealName
                            .onFail(authBodyResultContent.getHead().getResponseMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                JqGame.sIResultCheckRealName.onFail(CommonUtils.getString(CommonUtils.getResId("check_real_name_fail", "string")));
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static void clearUserData() {
        // Fields are reset to "" rather than null, so the TextUtils.isEmpty checks in isBindPhone
        // and sendGameTime treat them as cleared.
        SdkData.account = "";
        SdkData.token = "";
        SdkData.phone = "";
        SdkData.uid = "";
        // ReportUtils is told about the logout only after the fields have been reset.
        ReportUtils.onLogout();
    }

    private static void openLoginAfterLogout() {
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed; EXTRA_TYPE 2
        // selects the screen opened after a logout or account switch.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("EXTRA_TYPE", 2);
        intent.setComponent(new ComponentName(CommonUtils.getContext().getPackageName(), LoginActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.getContext().startActivity(intent);
    }

    private static void updateFloatBall() {
        // The first login creates and caches the ball; later logins reshow the cached one, until
        // releaseResources clears it.
        if (SdkData.isFloatDisable) return;
        if (floatBall == null) {
            floatBall = FloatBall.getInstance().show();
        } else {
            floatBall.show();
        }
    }

    /**
     * One Timer is shared by every scheduled task; it is created when the class loads.
     */
    private static Timer timer = new Timer();

    private static boolean gameTimeTaskStarted ;
    public static void startGameTimeTimer(){
        // The flag makes repeat calls no-ops, so at most one game-time task is scheduled; the
        // check is not synchronized.
        if(gameTimeTaskStarted) {
            return;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // On each tick, time is sent only while anti-addiction is on and the user is not
                // both real-name verified and adult.
                if(SdkData.isAntiAddiction){
                    if (SdkData.isRealNameAuth && SdkData.isAdult) {
                        return;
                    }
                    sendGameTime();
                }
            }
        };
        // The first run comes after 1000 ms, then repeats every send_game_time_interval
        // milliseconds, read from an integer resource.
        timer.schedule(task, 1000, CommonUtils.getInteger(CommonUtils.getResId("send_game_time_interval", "integer")));//初始延迟1秒
        gameTimeTaskStarted = true;
    }

    private static void sendGameTime() {
        // With no uid, as before login or after logout, a tick sends nothing.
        if (TextUtils.isEmpty(SdkData.uid)) {
            return;
        }
        RetrofitUtils.getInstance().sendGameTime(RequestBodyUtils.getInstance().buildSendGameTime(SdkData.uid), new Observer<ResultContent<ResultSendGameTime>>() {
            @Override
            public void onNext(ResultContent<ResultSendGameTime> gameTimeResultContent) {
                Log.i("****", "sendGameTime: "+new Gson().toJson(gameTimeResultContent));
                if("00000".equals(gameTimeResultContent.getHead().getResponseCode())) {
                    // For example, times "119" does nothing and "120" opens the limit screen;
                    // every later tick at or above 120 opens it again.
                    if (Integer.parseInt(gameTimeResultContent.getBody().getTimes()) >= 120) {
                        openGameTimeLimitLogin();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Public, and uses the same new-task launch pattern with EXTRA_TYPE 4.
     */
    public static void openGameTimeLimitLogin() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("EXTRA_TYPE", 4);
        intent.setComponent(new ComponentName(CommonUtils.getContext().getPackageName(), LoginActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.getContext().startActivity(intent);
    }


}
