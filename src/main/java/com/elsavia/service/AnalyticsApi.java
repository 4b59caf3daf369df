/*
 * Entry points of the analytics SDK: start with a config, send timestamped events, and signal when
 * the app goes to the background and when it exits.
 */
package com.elsavia.service;

import com.elsavia.model.SdkConfig;
import com.elsavia.model.event.Event;

public interface AnalyticsApi {
    void init(SdkConfig config);

    void sendEvent(long timestamp, Event event);

    void onAppBackground();

    void onAppExit();
}
