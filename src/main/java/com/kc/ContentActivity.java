package com.kc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.result.IResult;
import com.belvenor.jqgamesdk.result.OnExitListener;
import com.belvenor.jqgamesdk.result.SwitchAccountListener;
import com.smarx.notchlib.NotchScreenManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class ContentActivity extends FragmentActivity {

    private WebView mMainWv;
    /**
     * Read from an integer resource when the class is first used, so Utils.init must already have
     * run, which App.onCreate does.
     */
    private static final int MAX_INIT_TIMES = Utils.getInt("max_init_times");
    private String mH5Url = "";
    /**
     * Number of retries made after failed inits, compared against MAX_INIT_TIMES.
     */
    private int mTotalInitTimes = 0;
    private Handler mHandler = new Handler();
    private Runnable mInitTask = new Runnable() {
        @Override
        public void run() {
            init();
        }
    };
    private AudioManager mAudioManager;
    /**
     * Static, so the saved music volume is shared by all instances of this activity.
     */
    private static int sCurrentVolume;

    /**
     * Uid from the last successful login, which pay and commitRoleInfo reuse; it starts as an
     * empty string.
     */
    private static String sCurrentUid = "";
    private IResult<String> mInitCallback = new IResult<String>() {
        @Override
        public void onSuccess(String data) {
            mH5Url = JqGame.getH5GameUrl();
            Log.i("$ContentActivity", "onSuccess: " + mH5Url);
            mMainWv.loadUrl(mH5Url);
            JqGame.setSwitchAccountListener(new SwitchAccountListener() {
                @Override
                public void onLogout() {
                    reloadView();
                }
            });
        }

        @Override
        public void onFail(String errorMsg) {
            if (mTotalInitTimes < MAX_INIT_TIMES) {
                mTotalInitTimes++;
                // Any pending retry is removed before posting, so at most one is queued. Example:
                // with max_init_times 3, three failures schedule retries and the fourth finishes
                // the activity.
                mHandler.removeCallbacks(mInitTask);
                mHandler.postDelayed(mInitTask, Utils.getInt("init_failed_request_again_span"));
            } else {
                finish();
            }
        }
    };

    private IResult<LoginInfo> mLoginCallback = new IResult<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo loginInfo) {
            sCurrentUid = loginInfo.getUid();
            String token = loginInfo.getToken();
            // Passes uid and token to the page by loading a javascript: URL that calls
            // loginResult.
            mMainWv.loadUrl("javascript:loginResult('" + sCurrentUid + "','" + token + "')");
        }

        @Override
        public void onFail(String errorMsg) {

        }
    };

    private OnExitListener mOnExitListener = new OnExitListener() {
        @Override
        public void onExit() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fitUI();
        setContentView(Utils.getIdentifier("activity_content", "layout"));

        initWebView();

        init();
        if(mAudioManager==null){
            mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Captures the volume at creation, so the first onResume restores this same value.
        sCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        JqGame.onCreate(this);
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // Views and layouts are looked up by resource name through Utils.getIdentifier rather than
        // generated R ids.
        mMainWv = findViewById(Utils.getIdentifier("main_wv", "id"));

        mMainWv.getSettings().setJavaScriptEnabled(true);
        mMainWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mMainWv.getSettings().setDomStorageEnabled(true);
        mMainWv.requestFocus(View.FOCUS_DOWN);
        mMainWv.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        mMainWv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("&Test",""+url);
                // The part before the first '?' selects the action. For pay and setExtData, the
                // part after it is the query string that generateMap parses.
                String[] temps = url.split("\\?");
                String key = temps[0];
                if(key.contains("api://")){
                    switch (key){
                        case "api://login":
                            login();
                            break;
                        case "api://switchAccount":
                            switchAccount();
                            break;
                        case "api://pay":
                            HashMap<String,String> payInfo = generateMap(temps[1]);
                            pay(payInfo);
                            break;
                        case "api://setExtData":
                            HashMap<String,String> roleInfo = generateMap(temps[1]);
                            commitRoleInfo(roleInfo);
                            break;
                        case "api://exit":
                            exit();
                            break;
                        default:break;
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view,url);
            }
        });
    }

    private void init() {
        JqGame.init(this, mInitCallback);
    }

    private void login() {
        JqGame.login(this, mLoginCallback);
    }

    /**
     * Copies the page's query keys onto PaymentInfo; a key the page did not send sets that field
     * to null. The uid comes from the last login, not from the page.
     */
    private void pay(HashMap<String,String> kv) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setOrderAmount(kv.get("amount"));
        paymentInfo.setSubject(kv.get("productName"));
        paymentInfo.setRoleName(kv.get("roleName"));
        paymentInfo.setCpBillNo(kv.get("billno"));
        paymentInfo.setUid(sCurrentUid);
        paymentInfo.setServerId(kv.get("serverId"));
        paymentInfo.setExtraInfo(kv.get("extraInfo"));
        paymentInfo.setRemark(kv.get("remark"));
        paymentInfo.setRoleLevel(kv.get("roleLevel"));
        paymentInfo.setRoleId(kv.get("roleId"));
        paymentInfo.setPartyName(kv.get("partyName"));
        paymentInfo.setServerName(kv.get("serverName"));
        JqGame.pay(this, paymentInfo, new IResult<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }

    private void switchAccount(){
        JqGame.switchAccount();
    }

    /**
     * Reports the player's role using the logged-in uid plus the serverId, roleLevel and roleName
     * keys from the page.
     */
    private void commitRoleInfo(HashMap<String,String> kv){
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setUid(sCurrentUid);
        roleInfo.setGameServerId(kv.get("serverId"));
        roleInfo.setRoleLev(kv.get("roleLevel"));
        roleInfo.setRoleName(kv.get("roleName"));
        JqGame.commitRoleInfo(roleInfo);
    }

    private void exit() {
        JqGame.exit(this, mOnExitListener);
    }

    /**
     * Splits on & and then on =, URL-decoding each value as UTF-8. Example:
     * "amount=6&remark=a%20b&flag" gives amount to 6, remark to "a b" and flag to null. "k=" also
     * maps to null, because split drops trailing empty strings.
     */
    private HashMap<String,String> generateMap(String value){

        String[] temps = value.split("&");

        HashMap<String,String> map = new HashMap<>();

        for(String temp : temps){
            String[] kv = temp.split("=");
            if(kv.length==2){
                try {
                    map.put(kv[0],URLDecoder.decode(kv[1],"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else{
                map.put(kv[0],null);
            }
        }
        return map;
    }


    private void showToast(String info){
        Toast.makeText(this,info,Toast.LENGTH_SHORT).show();
    }

    /**
     * The back button calls JqGame.exit instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JqGame.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMusicVolume("2");
        JqGame.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateMusicVolume("3");
        JqGame.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JqGame.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JqGame.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending init retry so it cannot run after the activity is destroyed.
        mHandler.removeCallbacks(mInitTask);
        if(mAudioManager!=null){
            mAudioManager = null;
        }
        JqGame.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JqGame.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JqGame.onNewIntent(this, intent);
    }

    /**
     * "2" restores the saved music volume, "3" saves the current volume and sets it to 0, and any
     * other value does nothing. The manager is fetched again here because onDestroy clears it.
     */
    private void updateMusicVolume(String type){
        if(mAudioManager==null){
            mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if(type.equals("2")){
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sCurrentVolume, AudioManager.FLAG_PLAY_SOUND);
        }else if(type.equals("3")){
            sCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public void reloadView(){
        // Called on SDK logout so the game page starts again from a fresh load.
        mMainWv.reload();
    }


    private void hideTitle(Activity activity) {
    }

    public void fitUI(){
        // Called in onCreate before setContentView, letting this activity's content extend into
        // the display cutout.
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

}
