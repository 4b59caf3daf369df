/*
 * Sets up the SDK when the process starts. It stores the application context that every resource
 * lookup in the SDK depends on, then starts the analytics SDK with the app id, key, channel and
 * the app's version name.
 */
package com.belvenor.jqgamesdk.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.belvenor.jqgamesdk.utils.CommonUtils;
import com.belvenor.jqgamesdk.utils.LogUtils;
import com.elsavia.model.SdkConfig;
import com.elsavia.service.AnalyticsSdk;

public class JqApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first, because getResId below needs the stored context.
        CommonUtils.init(this);
        // Stays empty if the package lookup fails.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d("JqApplication", "versionName: " + e.getMessage());
        }
        AnalyticsSdk.getInstance().init(new SdkConfig(this,
                getString(CommonUtils.getResId("elsavia_app_id", "string")),
                getString(CommonUtils.getResId("elsavia_app_key", "string")),
                getString(CommonUtils.getResId("elsavia_channel", "string")), version));
    }
}
