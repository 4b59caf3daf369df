/*
 * Acts as the app-wide analytics entry point. init checks a config, then wires up a
 * PageSessionTracker and a DefaultReporter, and the tracker calls back into this object as its
 * TrackerListener. Launch and page-time notifications from the tracker become events, which
 * sendEvent flattens into a string map and passes to the reporter. init must run before sendEvent,
 * which throws otherwise. onAppBackground and onAppExit silently do nothing until init has run.
 */
package com.elsavia.service;

import android.content.Context;

import com.elsavia.common.EnvironmentChecker;
import com.elsavia.common.Logger;
import com.elsavia.model.EventFactory;
import com.elsavia.model.SdkConfig;
import com.elsavia.model.event.Event;
import com.elsavia.report.DefaultReporter;
import com.elsavia.report.Reporter;
import com.elsavia.service.security.Encryptor;
import com.elsavia.service.session.PageSessionTracker;
import com.elsavia.service.session.TrackerListener;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsSdk implements TrackerListener, AnalyticsApi {

    /**
     * Double-checked locking singleton: volatile lets threads that skip the synchronized block see
     * a fully constructed instance.
     */
    private static volatile AnalyticsSdk instance;
    private Context context;
    private Reporter reporter;
    private PageSessionTracker tracker;
    /**
     * Static and volatile, so unsynchronized readers such as sendEvent see the value that the
     * synchronized init sets.
     */
    private static volatile boolean initialized;

    private AnalyticsSdk() {

    }

    public static AnalyticsSdk getInstance() {
        if (instance == null) {
            synchronized (AnalyticsSdk.class) {
                if (instance == null) {
                    instance = new AnalyticsSdk();
                }
            }
        }
        return instance;
    }

    /**
     * The tracker calls this when it flushes accumulated page time. launchTime is the session
     * start and becomes the event timestamp.
     */
    @Override
    public final void recordPage(final long usedTime, final long launchTime, final String detailInfo) {
        Logger.log("onPageRecord: usedTime = " + usedTime + " , launchTimeStamp = " + launchTime + " , detailInfo = " + detailInfo);
        sendEvent(launchTime, EventFactory.newPageEvent().setUsedTime(usedTime).setDetailInfo(detailInfo).build());
    }

    @Override
    public final void onAppLaunch(final long launchTime, final boolean isFirstLaunch, final boolean isTodayFirstLaunch) {
        Logger.log("App launch: isTodayFirst = " + isTodayFirstLaunch + " , launchTimeStamp = " + launchTime);
        // Only the first launch of a calendar day produces an event. Its launch type is "active"
        // for the first launch ever and "openpage" otherwise.
        if (!isTodayFirstLaunch) {
            return;
        }
        sendEvent(launchTime, EventFactory.newLaunchEvent().setLaunchType(isFirstLaunch ? "active" : "openpage").build());
    }

    @Override
    public final void sendEvent(final long timestamp, final Event event) {
        // Unlike the lifecycle hooks, sending before init is treated as a programming error and
        // throws instead of being ignored.
        if (!initialized) {
            throw new RuntimeException("Have to call init() before call onEvent()");
        }

        String info;
        // Null or invalid events are only logged, and nothing reaches the reporter.
        if (event == null) {
            info = "call onEvent() fail : event is null";
        } else if (!event.isValid()) {
            info = "call onEvent() fail : event ( type " + event.getType() + " ) check params fail";
        } else {
            final HashMap<String, String> data = new HashMap<>();
            data.put("", event.getEventId());
            data.put("", event.getEventName());
            data.put("", String.valueOf(timestamp));
            Map<String, String> params = event.getParams();
            // putAll runs after the fixed entries, so any param whose key matches one of them
            // overrides it.
            if (params != null && !params.isEmpty()) {
                data.putAll(params);
            }
            reporter.report(data);
            info = "call onEvent() success : " + data.toString();
        }
        Logger.log(info);
    }

    @Override
    public final void onAppBackground() {
        if (!initialized) {
            return;
        }
        // Going to the background does not stop tracking. It schedules a session start one second
        // later, which does nothing if a session is already running.
        tracker.scheduleSessionStart();
    }

    @Override
    public final void onAppExit() {
        if (!initialized) {
            return;
        }
        Logger.log("onExitApp: " + tracker.activityCount);
        // Closes the front page without reopening it, so its time is counted before stopSession
        // flushes the totals and resets all state.
        tracker.closePage(tracker.currentActivity, false);
        tracker.stopSession();
    }

    /**
     * Synchronized together with the initialized check, so two concurrent calls cannot both build
     * a tracker and a reporter. A repeated call only logs.
     */
    @Override
    public final synchronized void init(final SdkConfig config) {
        if (initialized) {
            Logger.log("init sdk fail: already init");
            return;
        }

        if (config == null) {
            Logger.log("init sdk fail: config is null");
            throw new IllegalArgumentException("SDK config is null");
        }
        if (!config.isValid()) {
            Logger.log("init sdk fail: config check fail");
            throw new IllegalArgumentException("SDK config check fail");
        }
        if (!EnvironmentChecker.check()) {
            Logger.log("");
            throw new RuntimeException("");
        }

        Logger.log("init sdk success");

        context = config.getApplication().getApplicationContext();
        tracker = new PageSessionTracker(config.getApplication());
        // The tracker reports launches and page time back here. Until this is set, the tracker's
        // null checks drop those notifications.
        tracker.listener = this;
        reporter = new DefaultReporter(context, new Encryptor());
        reporter.init(config.getAppId(), config.getAppKey(), config.getChannel(), config.getVersion());
        // Set last, so other methods never see initialized as true while tracker or reporter is
        // still null.
        initialized = true;
    }
}
