/*
 * Checks the ContentActivity shell through its lifecycle: init loading the game URL, init retries
 * when the server is down, music muted while paused, teardown on destroy, and login refused before
 * init. Tests that need no login build the activity directly with Robolectric rather than calling
 * launch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.init.InitActivity;
import com.kc.ContentActivity;
import com.kc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class ShellTest extends AppTestBase {

    @Test
    public void launchInitsAndLoadsTheGameUrl() throws Exception {
        launch();
        // This is the h5GameUrl of the server's init answer, its base plus game, on port 8866.
        assertEquals("http://127.0.0.1:8866/game", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void failedInitIsRetriedThenTheShellFinishes() throws Exception {
        // With no server, every init request fails.
        server.stop();
        server = null;
        content = Robolectric.buildActivity(ContentActivity.class).setup();
        int retries = app().getResources().getInteger(R.integer.max_init_times);
        // The loop runs max_init_times plus one rounds, the first try and each retry; for 3 that
        // is 4 InitActivity starts. Each round waits for the failed init to finish, then advances
        // the clock by the retry span so the next try gets posted.
        for (int i = 0; i <= retries; i++) {
            assertFalse(content.get().isFinishing());
            InitActivity init = startNext(InitActivity.class);
            waitFor(init::isFinishing);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app().getResources().getInteger(R.integer.init_failed_request_again_span)));
        }
        // After the last failure the shell finishes and starts nothing further.
        assertTrue(content.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pauseMutesMusicAndResumeGivesItBack() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The volume is set before the activity exists, so 5 is the value pause saves and resume
        // restores; flag 0 shows no UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        content = Robolectric.buildActivity(ContentActivity.class).setup();
        content.pause();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        content.resume();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void destroyReleasesTheBallAndStopsOnlyRunningServices() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        login("lifecycle", "pw");
        assertNotNull(overlay(TextView.class));
        content.pause().stop().destroy();
        assertNull(overlay(TextView.class));
        // No service is reported running here, so destroy stops none.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app(), "com.kc.GameService");
        // Reports GameService as running; onDestroy then stops exactly that component.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        JqGame.onDestroy(content.get());
        assertEquals(service.service, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
    }

    @Test
    public void loginBeforeInitIsRefused() throws Exception {
        content = Robolectric.buildActivity(ContentActivity.class).setup();
        open("api://login");
        assertEquals(text(R.string.please_init_first), ShadowToast.getTextOfLatestToast());
        assertEquals(InitActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes the queue, so null here means only InitActivity was
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
