/*
 * One screen with a title, two inputs and a button serves every mode chosen by EXTRA_TYPE.
 * onCreate relabels or hides the views, submit either exits or sends the inputs, and LoginObserver
 * stores a successful reply in SdkData for both requests. Mode 3 reports to
 * JqGame.sIResultRealName. Every other mode reports to JqGameController.loginCallBack and then
 * starts the play-time timer.
 */
package com.belvenor.jqgamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultLoginBody;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.common.JqGameController;
import com.belvenor.jqgamesdk.data.SdkData;
import com.belvenor.jqgamesdk.utils.CommonUtils;
import com.belvenor.jqgamesdk.utils.RequestBodyUtils;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * EXTRA_TYPE 1 login, 2 login again after a switch, 3 real-name authentication, 4 play-time limit.
 */
public class LoginActivity extends Activity {

    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    /**
     * Read once in onCreate and then used by submit, onBackPressed and the observer to choose
     * their branch.
     */
    private int type;
    private EditText firstInput;
    private EditText secondInput;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class).putExtra(EXTRA_TYPE, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResId("jq_activity_login", "layout"));
        TextView title = findViewById(CommonUtils.getResId("jq_title", "id"));
        firstInput = findViewById(CommonUtils.getResId("jq_first_input", "id"));
        secondInput = findViewById(CommonUtils.getResId("jq_second_input", "id"));
        Button submit = findViewById(CommonUtils.getResId("jq_submit", "id"));
        // A missing extra falls back to 1, the plain login mode.
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        if (type == 3) {
            title.setText(text("real_name_auth"));
            firstInput.setHint(text("real_name"));
            secondInput.setHint(text("id_number"));
            submit.setText(text("submit"));
        } else if (type == 4) {
            title.setText(text("game_time_up"));
            firstInput.setVisibility(View.GONE);
            secondInput.setVisibility(View.GONE);
            submit.setText(text("exit_game"));
        } else {
            title.setText(text("login"));
            firstInput.setHint(text("account"));
            secondInput.setHint(text("password"));
            secondInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            submit.setText(text("login"));
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Looks up a string resource by name; a name that does not exist gives id 0, and getString
     * then throws.
     */
    private static String text(String name) {
        return CommonUtils.getString(CommonUtils.getResId(name, "string"));
    }

    private void submit() {
        // Mode 4 has no inputs, so its button only calls exitApp and sends no request.
        if (type == 4) {
            JqGameController.exitApp();
            return;
        }
        String first = firstInput.getText().toString().trim();
        String second = secondInput.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and no request is
        // sent.
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            ToastUtils.show(text("input_empty"));
            return;
        }
        if (type == 3) {
            // Authentication is tied to the uid stored by the earlier login, with the real name
            // and ID number as typed.
            RetrofitUtils.getInstance().realNameAuth(RequestBodyUtils.getInstance().buildRealNameAuth(SdkData.uid, first, second), new LoginObserver());
        } else {
            RetrofitUtils.getInstance().login(RequestBodyUtils.getInstance().buildLogin(first, second), new LoginObserver());
        }
    }

    @Override
    public void onBackPressed() {
        // In the play-time mode, back does nothing; the screen can only be left through the exit
        // button.
        if (type == 4) {
            return;
        }
        if (type == 3) {
            if (JqGame.sIResultRealName != null) {
                JqGame.sIResultRealName.onFail(text("cancelled"));
            }
        } else {
            JqGameController.loginCallBack.onFail(text("cancelled"));
        }
        // Finishes the activity only after the cancel has been reported.
        super.onBackPressed();
    }

    private class LoginObserver implements Observer<ResultContent<ResultLoginBody>> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(ResultContent<ResultLoginBody> resultContent) {
            // A refusal only shows the server's message and keeps the screen open for another try;
            // no callback runs.
            if (!"00000".equals(resultContent.getHead().getResponseCode())) {
                ToastUtils.show(resultContent.getHead().getResponseMsg());
                return;
            }
            ResultLoginBody body = resultContent.getBody();
            SdkData.uid = body.getUid();
            SdkData.token = body.getToken();
            SdkData.account = body.getAccount();
            SdkData.phone = body.getPhone();
            SdkData.isAntiAddiction = body.isAntiAddiction();
            SdkData.isRealNameAuth = body.isRealNameAuth();
            SdkData.isAdult = body.isAdult();
            // Finished before the callbacks, so the game hears of success while this screen is
            // already closing.
            finish();
            if (type == 3) {
                if (JqGame.sIResultRealName != null) {
                    JqGame.sIResultRealName.onSuccess(resultContent.getHead().getResponseMsg());
                }
            } else {
                JqGameController.loginCallBack.onSuccess(new LoginInfo(body.getUid(), body.getToken()));
                // The timer starts only after a login, never after authentication.
                JqGameController.startGameTimeTimer();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A network error only shows a toast: the screen stays open and no callback is told.
            ToastUtils.show(text("network_error"));
        }

        @Override
        public void onComplete() {
        }
    }
}
