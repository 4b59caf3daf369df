/*
 * Sends the init request as soon as it is created and closes itself when a reply or error arrives,
 * so it shows no screen of its own. RetrofitUtils delivers the reply on the main looper. On a
 * success code, the game URL, float flag and contact values are copied into SdkData before
 * initCallBack is told, so the callback can already read them.
 */
package com.belvenor.jqgamesdk.init;

import android.app.Activity;
import android.os.Bundle;

import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultInitBody;
import com.belvenor.jqgamesdk.common.JqGameController;
import com.belvenor.jqgamesdk.data.SdkData;
import com.belvenor.jqgamesdk.utils.CommonUtils;
import com.belvenor.jqgamesdk.utils.RequestBodyUtils;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Requests init from the SDK server, keeps its result in SdkData and reports to initCallBack.
 */
public class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RetrofitUtils.getInstance().init(RequestBodyUtils.getInstance().buildInit(), new Observer<ResultContent<ResultInitBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<ResultInitBody> resultContent) {
                // Finishes before reporting, so the activity is already closing whatever the
                // callback does.
                finish();
                if ("00000".equals(resultContent.getHead().getResponseCode())) {
                    ResultInitBody body = resultContent.getBody();
                    SdkData.h5GameUrl = body.getH5GameUrl();
                    // Only the exact text "1" disables the float ball; null or any other value
                    // leaves it enabled.
                    SdkData.isFloatDisable = "1".equals(body.getIsFloatDisable());
                    SdkData.linkQq = body.getLinkQq();
                    SdkData.linkTel = body.getLinkTel();
                    JqGameController.initCallBack.onSuccess(resultContent.getHead().getResponseMsg());
                } else {
                    JqGameController.initCallBack.onFail(resultContent.getHead().getResponseMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                finish();
                // Network and parse failures both give one fixed localized message instead of the
                // exception text.
                JqGameController.initCallBack.onFail(CommonUtils.getString(CommonUtils.getResId("network_error", "string")));
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
