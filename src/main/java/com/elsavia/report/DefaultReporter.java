/*
 * Sends report maps to the collector URL named by the string resource elsavia_report_url. The
 * worker reads appId, appKey, channel and version when each job runs, so values from init apply to
 * jobs run after it. Each job adds those three identifiers to the JSON, encrypts the JSON with the
 * app key through Encryptor, and posts it as the form fields appId and data. Jobs run one at a
 * time on a single worker thread, and failures are only logged.
 */
package com.elsavia.report;

import android.content.Context;

import com.elsavia.common.Logger;
import com.elsavia.service.security.Encryptor;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each report, encrypted with the app key, as a form POST to elsavia_report_url on one
 * background thread.
 */
public class DefaultReporter implements Reporter {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    private final String url;
    private final Encryptor encryptor;
    private String appId, appKey, channel, version;

    public DefaultReporter(Context context, Encryptor encryptor) {
        // The URL is looked up by resource name when the reporter is built; if the app defines no
        // such string, getIdentifier gives 0 and getString throws.
        this.url = context.getString(context.getResources().getIdentifier("elsavia_report_url", "string", context.getPackageName()));
        this.encryptor = encryptor;
    }

    @Override
    public void init(String appId, String appKey, String channel, String version) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.version = version;
    }

    @Override
    public void report(Map<String, String> data) {
        // The map is copied into JSON on the caller's thread before the job is queued, so later
        // changes to the map do not reach the report.
        final JSONObject json = new JSONObject(data);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    json.put("appId", appId).put("channel", channel).put("version", version);
                    FormBody body = new FormBody.Builder()
                            .add("appId", appId)
                            .add("data", encryptor.encrypt(json.toString(), appKey))
                            .build();
                    // try-with-resources closes the response so its connection is released. A
                    // non-2xx status is logged with its code and the report is not retried.
                    try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                        if (!response.isSuccessful()) {
                            Logger.log("report fail: HTTP " + response.code());
                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether from encryption or the network, is only logged under
                    // the Elsavia tag, and the report is dropped.
                    Logger.log("report fail: " + e);
                }
            }
        });
    }
}
