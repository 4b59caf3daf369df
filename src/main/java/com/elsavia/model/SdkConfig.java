/*
 * Holds the settings the analytics SDK is started with: the Application plus the app id, app key,
 * channel and version. isValid requires only the Application, app id and app key, so channel and
 * version may be null or empty.
 */
package com.elsavia.model;

import android.app.Application;
import android.text.TextUtils;

public class SdkConfig {
    private Application application;
    private String appId;
    private String appKey;
    private String channel;
    private String version;

    /**
     * Values are stored as given with no check here; callers are expected to use isValid.
     */
    public SdkConfig(Application application, String appId, String appKey, String channel, String version) {
        this.application = application;
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.version = version;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    public boolean isValid() {
        return application != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }
}
