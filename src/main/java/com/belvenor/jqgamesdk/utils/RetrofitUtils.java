/*
 * A lazily created singleton builds one Retrofit service from the Api interface, with Gson for
 * JSON and an RxJava 2 adapter so that each endpoint returns an Observable. Every public method
 * hands that Observable and the caller's Observer to call, the single place where threading is
 * set. Construction reads the base URL through CommonUtils, so CommonUtils.init must have run
 * before the first getInstance.
 */
package com.belvenor.jqgamesdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.belvenor.jqgamesdk.bean.result.ResultCheckRealNameAuthBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultInitBody;
import com.belvenor.jqgamesdk.bean.result.ResultLoginBody;
import com.belvenor.jqgamesdk.bean.result.ResultPayCheckBody;
import com.belvenor.jqgamesdk.bean.result.ResultSendGameTime;

import org.json.JSONObject;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The SDK server's endpoints on jq_base_url. Requests run on the io scheduler, results arrive on
 * the main looper.
 */
public class RetrofitUtils {

    private static RetrofitUtils sInstance;
    private final Api api;
    /**
     * Scheduler that runs each task by posting it to the main looper.
     */
    private final Scheduler mainThread;

    /**
     * Each method POSTs its form body to a path relative to the base URL, which Retrofit requires
     * to end with a slash.
     */
    interface Api {
        @POST("init")
        Observable<ResultContent<ResultInitBody>> init(@Body RequestBody body);

        @POST("login")
        Observable<ResultContent<ResultLoginBody>> login(@Body RequestBody body);

        @POST("realNameAuth")
        Observable<ResultContent<ResultLoginBody>> realNameAuth(@Body RequestBody body);

        @POST("payCheck")
        Observable<ResultContent<ResultPayCheckBody>> payCheck(@Body RequestBody body);

        @POST("role")
        Observable<ResultContent<JSONObject>> sendServer(@Body RequestBody body);

        @POST("verificationCode")
        Observable<ResultContent<JSONObject>> getVerificationCode(@Body RequestBody body);

        @POST("bindPhone")
        Observable<ResultContent<JSONObject>> bindPhone(@Body RequestBody body);

        @POST("checkRealNameAuth")
        Observable<ResultContent<ResultCheckRealNameAuthBody>> checkRealNameAuthStatus(@Body RequestBody body);

        @POST("gameTime")
        Observable<ResultContent<ResultSendGameTime>> sendGameTime(@Body RequestBody body);
    }

    private RetrofitUtils() {
        // Runs once per process, because getInstance caches the result; a change to jq_base_url
        // takes effect only in a new process.
        api = new Retrofit.Builder()
                .baseUrl(CommonUtils.getString(CommonUtils.getResId("jq_base_url", "string")))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
        // One handler is created here and shared by every request's delivery.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Every Runnable the scheduler receives is posted to the main looper, so observer methods
        // run on the UI thread and may touch views.
        mainThread = Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    /**
     * synchronized makes concurrent first calls share one instance instead of building two
     * services.
     */
    public static synchronized RetrofitUtils getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitUtils();
        }
        return sInstance;
    }

    /**
     * subscribeOn moves the network call onto the io pool, and observeOn moves every observer
     * callback, errors included, back to the main looper.
     */
    private <T> void call(Observable<T> observable, Observer<T> observer) {
        // Nothing here keeps the Disposable; only the observer's onSubscribe receives it, so only
        // the caller could cancel a request.
        observable.subscribeOn(Schedulers.io()).observeOn(mainThread).subscribe(observer);
    }

    /**
     * Each public method below only pairs one endpoint with call; none adds retries, caching or
     * error mapping.
     */
    public void init(RequestBody body, Observer<ResultContent<ResultInitBody>> observer) {
        call(api.init(body), observer);
    }

    public void login(RequestBody body, Observer<ResultContent<ResultLoginBody>> observer) {
        call(api.login(body), observer);
    }

    public void realNameAuth(RequestBody body, Observer<ResultContent<ResultLoginBody>> observer) {
        call(api.realNameAuth(body), observer);
    }

    public void payCheck(RequestBody body, Observer<ResultContent<ResultPayCheckBody>> observer) {
        call(api.payCheck(body), observer);
    }

    public void sendServer(RequestBody body, Observer<ResultContent<JSONObject>> observer) {
        call(api.sendServer(body), observer);
    }

    public void getVerificationCode(RequestBody body, Observer<ResultContent<JSONObject>> observer) {
        call(api.getVerificationCode(body), observer);
    }

    public void bindPhone(RequestBody body, Observer<ResultContent<JSONObject>> observer) {
        call(api.bindPhone(body), observer);
    }

    public void checkRealNameAuthStatus(RequestBody body, Observer<ResultContent<ResultCheckRealNameAuthBody>> observer) {
        call(api.checkRealNameAuthStatus(body), observer);
    }

    public void sendGameTime(RequestBody body, Observer<ResultContent<ResultSendGameTime>> observer) {
        call(api.sendGameTime(body), observer);
    }
}
