/*
 * Measures foreground time per activity by registering itself for every activity lifecycle
 * callback. Resuming an activity opens a PageSession keyed by its hashCode and starts the timer.
 * Pausing closes the session, adding the elapsed time to a running total and to a detail string of
 * name:used:launchTime| entries. Each timer tick cuts the current page into a new slice and
 * flushes the total to the listener. The first created activity starts a session, which
 * SessionStore checks for a first-of-day launch, and destroying the last activity stops it.
 */
package com.elsavia.service.session;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;

import com.elsavia.common.Logger;

public final class PageSessionTracker implements Application.ActivityLifecycleCallbacks,
        SessionStore.LaunchCallback, TimerHandler.TickListener {

    private Context appContext;
    private SessionStore store;
    /**
     * Page entries gathered since the last flush; resetDetails clears them together with
     * totalUsedTime.
     */
    private StringBuffer details;
    private SparseArray<PageSession> sessions;
    /**
     * startTime is the session start, passed to SessionStore and reported with each flush; 0 means
     * not yet set.
     */
    private long startTime, totalUsedTime;

    public TimerHandler timer;
    public TrackerListener listener;
    /**
     * hashCode of the most recently resumed activity; onTick and the SDK's exit handling use it to
     * find the open page.
     */
    public volatile int currentActivity;
    /**
     * Created minus destroyed activities. Going from 0 to 1 starts a session and going from 1 to 0
     * stops it.
     */
    public int activityCount;
    private volatile boolean started;

    public PageSessionTracker(Application app) {
        this.activityCount = 0;
        this.startTime = 0;
        this.sessions = new SparseArray<>();
        this.currentActivity = 0;
        this.started = false;

        this.appContext = app.getApplicationContext();
        this.store = new SessionStore(appContext);
        this.timer = new TimerHandler(Looper.getMainLooper(), this);

        app.registerActivityLifecycleCallbacks(this);
        reset();
    }

    /**
     * startTime is recorded even when the permission check fails, so a later retry keeps the time
     * of the first attempt. started is set only once the check passes, which leaves room to retry.
     */
    void startSession(boolean requestPermission) {
        if (started) {
            return;
        }

        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        if (requestPermission && !hasPhoneStatePermission()) {
            return;
        }

        started = true;
        store.checkLaunch(startTime, this);
    }

    // starts the session one second later without waiting for the phone state permission
    public final void scheduleSessionStart() {
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSession(false);
            }
        }, 1000L);
    }

    private void reset() {
        currentActivity = 0;
        sessions.clear();
        resetDetails();
        started = false;
        startTime = 0;
    }

    private void resetDetails() {
        totalUsedTime = 0;
        details = new StringBuffer();
    }

    private void flushDetails() {
        if (listener != null && totalUsedTime > 0) {
            listener.recordPage(totalUsedTime, startTime, details.toString());
        }
        resetDetails();
    }

    private boolean hasPhoneStatePermission() {
        // Before Android 6.0, permissions are granted at install time, so there is no runtime
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void onTick() {
        // With isMidTerm true, the current page is reopened from now, so time is counted in
        // ten-minute slices with no gap. If no page is open, the timer stops.
        if (!closePage(currentActivity, true)) {
            timer.stop();
        }
        flushDetails();
    }

    @Override
    public final void onLaunch(long launchTime, boolean isFirstLaunch, boolean isTodayFirstLaunch) {
        if (listener != null) {
            listener.onAppLaunch(launchTime, isFirstLaunch, isTodayFirstLaunch);
        }
    }

    public final boolean closePage(int activityHash, boolean isMidTerm) {
        long now = System.currentTimeMillis();
        PageSession page = sessions.get(activityHash);
        // The segmentStart < now check skips a page opened in the same millisecond, so zero-length
        // time is never recorded; such an entry stays in the map.
        if (page != null && page.segmentStart < now) {
            sessions.remove(activityHash);
            if (isMidTerm) {
                // The replacement keeps the name and first launchTime, increments count, and
                // starts its segment at now. Example: opened at 1000 and ticked at 601000, it
                // records used 600000 and the new slice starts at 601000.
                sessions.append(activityHash, new PageSession(page.name, page.count + 1, page.launchTime, now));
            }

            long used = now - page.segmentStart;
            totalUsedTime += used;
            details.append(page.name).append(":").append(used).append(":").append(page.launchTime).append("|");
            return true;
        }
        return false;
    }

    /**
     * The timer stops first so no tick runs during the reset. Remaining time is then flushed with
     * the current startTime before reset clears it.
     */
    public final void stopSession() {
        timer.stop();
        flushDetails();
        reset();
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activityCount == 0) {
            startSession(true);
        }
        activityCount++;
        Logger.log("onActivityCreated: " + activityCount);
    }

    @Override
    public final void onActivityDestroyed(Activity act) {
        activityCount--;
        if (activityCount == 0) {
            stopSession();
        }
        Logger.log("onActivityDestroyed: " + activityCount);
    }

    @Override
    public final void onActivityResumed(Activity act) {
        long now = System.currentTimeMillis();
        // Pages are keyed by identity hash, so an entry still open under the same key is replaced
        // by the new one.
        currentActivity = act.hashCode();
        sessions.append(currentActivity, new PageSession(act.getClass().getName(), 0, now, now));

        timer.start();
        Logger.log("onActivityResumed: " + sessions.size());
    }

    @Override
    public final void onActivityPaused(Activity act) {
        // Closed for good, so the entry is removed. The timer keeps running and stops on its next
        // tick if no other activity has been resumed.
        closePage(act.hashCode(), false);
        Logger.log("onActivityPaused: " + sessions.size());
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * One open interval of an activity: launchTime is when it was first resumed, segmentStart is
     * when the current slice began, and count is how many slices ticks have cut.
     */
    final class PageSession {
        String name;
        int count;
        long launchTime;
        long segmentStart;

        public PageSession(String name, int count, long launchTime, long segmentStart) {
            this.name = name;
            this.count = count;
            this.launchTime = launchTime;
            this.segmentStart = segmentStart;
        }
    }
}
