/*
 * Checks the analytics SDK through the reports that SdkServer decrypts: the launch type, page-use
 * reports on a timer tick, on leaving the last activity and on exit, the event checks in
 * sendEvent, the checks in init, and SessionStore's launch-day record. The SDK is already set up
 * when each test starts, with app id kc_h5, channel official and version 1.0. A report is told
 * apart by the param key it holds: launchType for launches, detailInfo or usedTime for pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.elsavia.model.EventFactory;
import com.elsavia.model.SdkConfig;
import com.elsavia.service.AnalyticsSdk;
import com.elsavia.service.session.SessionStore;
import com.kc.ContentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsTest extends AppTestBase {

    /** The reports the collector decrypted that hold the key. */
    private List<JSONObject> reports(String key) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // The reports list is read under the server's lock, so this loop does not overlap with
        // other code that holds that lock.
        synchronized (server) {
            for (String report : server.reports) {
                JSONObject json = new JSONObject(report);
                if (json.has(key)) {
                    found.add(json);
                }
            }
        }
        return found;
    }

    private List<JSONObject> waitForReports(String key, int count) throws Exception {
        waitFor(() -> reports(key).size() >= count);
        return reports(key);
    }

    private static ActivityController<ContentActivity> start(boolean phoneState) {
        if (phoneState) {
            // READ_PHONE_STATE is granted only when asked for;
            // backgroundStartsTheSessionWithoutPhoneState starts without it.
            shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        return Robolectric.buildActivity(ContentActivity.class).setup();
    }

    private static boolean logged(String text) {
        // Matches any Logger line under the default tag that contains the text.
        return ShadowLog.getLogsForTag("Elsavia").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void firstLaunchIsActiveAndALaterOneTheSameDayIsNotReported() throws Exception {
        // A full cycle from start to destroy yields the first launch, reported as active.
        start(true).pause().stop().destroy();
        assertEquals("active", waitForReports("launchType", 1).get(0).getString("launchType"));
        start(true);
        // The second start on the same day reports no launch. The marker event sent afterwards
        // shows the collector was still receiving, so there are exactly two launch reports and the
        // marker is the second.
        AnalyticsSdk.getInstance().sendEvent(1L, EventFactory.newLaunchEvent().setLaunchType("marker").build());
        List<JSONObject> launches = waitForReports("launchType", 2);
        assertEquals("marker", launches.get(1).getString("launchType"));
        assertEquals(2, launches.size());
    }

    @Test
    public void firstLaunchOfALaterDayIsOpenpage() throws Exception {
        // Stores a last launch time 86400000 ms (one day) in the past, so the next start counts as
        // the first of a later day and reports openpage.
        app().getSharedPreferences("", Context.MODE_PRIVATE).edit().putLong("", System.currentTimeMillis() - 86400000L).commit();
        start(true);
        assertEquals("openpage", waitForReports("launchType", 1).get(0).getString("launchType"));
    }

    @Test
    public void pagesAreReportedOnTheTickTheLastActivityAndExit() throws Exception {
        ActivityController<ContentActivity> page = start(true);
        Thread.sleep(5);
        // The short sleep makes usedTime positive, and idling the main looper for ten minutes of
        // virtual time fires the page report on the tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        JSONObject tick = waitForReports("detailInfo", 1).get(0);
        // detailInfo begins with the activity's class name followed by a colon.
        assertTrue(tick.getString("detailInfo").startsWith(ContentActivity.class.getName() + ":"));
        assertTrue(Long.parseLong(tick.getString("usedTime")) > 0);
        Thread.sleep(5);
        // Destroying the only activity sends a second page report; after a new start, onAppExit
        // sends a third that names the activity.
        page.pause().stop().destroy();
        waitForReports("detailInfo", 2);
        start(true);
        Thread.sleep(5);
        AnalyticsSdk.getInstance().onAppExit();
        assertTrue(waitForReports("detailInfo", 3).get(2).getString("detailInfo").contains(ContentActivity.class.getName()));
    }

    @Test
    public void backgroundStartsTheSessionWithoutPhoneState() throws Exception {
        start(false);
        AnalyticsSdk.getInstance().onAppBackground();
        // Without phone-state permission, going to the background and running the main looper for
        // a second still yields the active launch report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("active", waitForReports("launchType", 1).get(0).getString("launchType"));
    }

    @Test
    public void sendEventReportsOnlyValidEventsEncrypted() throws Exception {
        AnalyticsSdk sdk = AnalyticsSdk.getInstance();
        sdk.sendEvent(1L, null);
        assertTrue(logged("event is null"));
        // A null event and a page event missing detailInfo are refused with log lines and not
        // sent; only the complete event reaches the collector.
        sdk.sendEvent(1L, EventFactory.newPageEvent().setUsedTime(5).build());
        assertTrue(logged("check params fail"));
        sdk.sendEvent(1L, EventFactory.newPageEvent().setUsedTime(5).setDetailInfo("Main:5:1|").build());
        JSONObject report = waitForReports("usedTime", 1).get(0);
        // The decrypted JSON carries the app id, channel and version that the reporter added, next
        // to the event's own params.
        assertEquals("kc_h5 official 1.0 Main:5:1|", report.getString("appId") + " " + report.getString("channel")
                + " " + report.getString("version") + " " + report.getString("detailInfo"));
        resetAnalytics();
        // After resetAnalytics the SDK is not initialized, and sendEvent throws instead of
        // logging.
        assertThrows(RuntimeException.class, () -> AnalyticsSdk.getInstance().sendEvent(1L, null));
    }

    @Test
    public void initRefusesASecondCallAndBadConfigs() throws Exception {
        Application app = (Application) app();
        // A second init with a valid config is ignored with a log line. After the reset, a null
        // config and a config with an empty app key both throw IllegalArgumentException.
        AnalyticsSdk.getInstance().init(new SdkConfig(app, "kc_h5", "kc_h5_app_key", "official", "1.0"));
        assertTrue(logged("already init"));
        resetAnalytics();
        assertThrows(IllegalArgumentException.class, () -> AnalyticsSdk.getInstance().init(null));
        assertThrows(IllegalArgumentException.class, () -> AnalyticsSdk.getInstance().init(new SdkConfig(app, "kc_h5", "", "official", "1.0")));
    }

    @Test
    public void launchDayIsKeptInPreferencesAndInTheFile() {
        SessionStore store = new SessionStore(app());
        List<String> seen = new ArrayList<>();
        SessionStore.LaunchCallback callback = (time, first, todayFirst) -> seen.add(first + "," + todayFirst);
        store.checkLaunch(0, callback);
        store.checkLaunch(System.currentTimeMillis(), callback);
        store.checkLaunch(System.currentTimeMillis(), callback);
        app().getSharedPreferences("", Context.MODE_PRIVATE).edit().clear().commit();
        new SessionStore(app()).checkLaunch(System.currentTimeMillis(), callback);
        // Four calls give only three callbacks, and only the first flags a first launch. Clearing
        // the preferences and building a new store does not make a launch count as first again.
        assertEquals("[true,true, false,false, false,false]", seen.toString());
    }
}
