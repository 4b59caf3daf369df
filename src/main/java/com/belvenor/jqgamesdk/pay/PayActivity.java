/*
 * Runs a payment in two steps: a payCheck request built from the PaymentInfo extra, then, if the
 * server allows it, a cashier page in a WebView. Every ending goes through endPay, which reports
 * once to JqGameController.payCallBack and then finishes. The page's final URL, a server refusal,
 * a demand for real-name authentication, a network error and a back press all end this way.
 */
package com.belvenor.jqgamesdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultPayCheckBody;
import com.belvenor.jqgamesdk.common.JqGameController;
import com.belvenor.jqgamesdk.utils.CommonUtils;
import com.belvenor.jqgamesdk.utils.RequestBodyUtils;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Checks the order with the server, then shows the cashier page; the page ends the payment by
 * navigating to api://payResult?code=...
 */
public class PayActivity extends Activity {

    private static final String EXTRA_PAYMENT = "EXTRA_PAYMENT";
    private WebView mPayWv;

    public static Intent newIntent(Context context, PaymentInfo info) {
        return new Intent(context, PayActivity.class).putExtra(EXTRA_PAYMENT, info);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResId("jq_activity_pay", "layout"));
        mPayWv = findViewById(CommonUtils.getResId("jq_pay_wv", "id"));
        // The client is set before any URL loads, so the result URL is always intercepted.
        mPayWv.getSettings().setJavaScriptEnabled(true);
        mPayWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("api://payResult")) {
                    boolean paid = "00000".equals(Uri.parse(url).getQueryParameter("code"));
                    endPay(paid, text(paid ? "pay_success" : "pay_fail"));
                    // Returning true stops the WebView from trying to load the custom scheme.
                    return true;
                }
                // Any other URL loads in this WebView as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        PaymentInfo info = (PaymentInfo) getIntent().getSerializableExtra(EXTRA_PAYMENT);
        RetrofitUtils.getInstance().payCheck(RequestBodyUtils.getInstance().buildPayCheck(info), new Observer<ResultContent<ResultPayCheckBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<ResultPayCheckBody> resultContent) {
                if (!"00000".equals(resultContent.getHead().getResponseCode())) {
                    endPay(false, resultContent.getHead().getResponseMsg());
                } else if (resultContent.getBody().isNeedAuth()) {
                    String message = text("please_real_name_auth_first");
                    ToastUtils.show(message);
                    endPay(false, message);
                    // The pay callback hears of the failure before the authentication flow starts.
                    JqGameController.startRealNameAuth();
                } else {
                    // The WebView loads nothing until the check reply supplies this URL.
                    mPayWv.loadUrl(resultContent.getBody().getChangePayUrl());
                }
            }

            @Override
            public void onError(Throwable e) {
                endPay(false, text("network_error"));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static String text(String name) {
        return CommonUtils.getString(CommonUtils.getResId(name, "string"));
    }

    private void endPay(boolean paid, String message) {
        if (paid) {
            JqGameController.payCallBack.onSuccess(message);
        } else {
            JqGameController.payCallBack.onFail(message);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always cancels the payment, even while the cashier page is shown, rather than
        // stepping back through the WebView history.
        endPay(false, text("cancelled"));
    }
}
