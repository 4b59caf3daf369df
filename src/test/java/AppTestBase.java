import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.belvenor.jqgamesdk.ball.FloatBall;
import com.belvenor.jqgamesdk.ball.FloatMenu;
import com.belvenor.jqgamesdk.common.JqGameController;
import com.belvenor.jqgamesdk.data.SdkData;
import com.belvenor.jqgamesdk.init.InitActivity;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.elsavia.service.AnalyticsSdk;
import com.kc.ContentActivity;
import com.kc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server for each test and drives the app as it joins its parts. Robolectric
 * keeps static state between tests of one run, so the SDKs' statics are reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SdkServer server;
    protected ActivityController<ContentActivity> content;

    @Before
    public void startServer() throws Exception {
        // A new server object per test, so codes and reports never carry over from one test to the
        // next.
        server = new SdkServer(8866);
    }

    @After
    public void resetStatics() throws Exception {
        // If the server failed to start, the field is null and the resets below still run.
        if (server != null) {
            server.stop();
        }
        resetAnalytics();
        ((Timer) setStatic(JqGameController.class, "timer", new Timer())).cancel();
        // The Timer swap above puts in a fresh Timer and cancels the old one, stopping game-time
        // tasks left over from the test.
        setStatic(JqGameController.class, "gameTimeTaskStarted", false);
        setStatic(JqGameController.class, "initDone", false);
        setStatic(JqGameController.class, "loggedIn", false);
        setStatic(JqGameController.class, "floatBall", null);
        setStatic(FloatBall.class, "sInstance", null);
        setStatic(FloatMenu.class, "sInstance", null);
        // Each public SdkData field is set back to "" or false, so the class must hold only String
        // and boolean fields; any other type would make set throw.
        for (Field field : SdkData.class.getFields()) {
            field.set(null, field.getType() == String.class ? "" : false);
        }
    }

    protected static void resetAnalytics() throws Exception {
        // Tests also call this partway through, to see the SDK as never initialized.
        setStatic(AnalyticsSdk.class, "instance", null);
        setStatic(AnalyticsSdk.class, "initialized", false);
    }

    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The old value is returned so the caller can finish it off, as is done with the Timer.
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String text(int id) {
        return app().getString(id);
    }

    /** Runs the main looper until the condition holds; results of the network come back there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so a condition that already holds returns at
        // once. Each round runs the queued main-looper tasks and then sleeps 10 ms so background
        // threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Builds the activity that the app started last, as Android would. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails if the last started activity is of another class; reading the intent also takes it
        // off Robolectric's queue of started activities.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected WebView webView() {
        return content.get().findViewById(R.id.main_wv);
    }

    /** What the H5 page does: navigates to an api:// url. */
    protected void open(String url) {
        // The return value of shouldOverrideUrlLoading is ignored; only its side effects matter.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    protected ContentActivity launch() throws Exception {
        content = Robolectric.buildActivity(ContentActivity.class).setup();
        InitActivity init = startNext(InitActivity.class);
        // ContentActivity starts InitActivity, and the tests begin only after that screen has
        // finished.
        waitFor(init::isFinishing);
        return content.get();
    }

    protected static void fill(Activity screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.jq_first_input)).setText(first);
        ((EditText) screen.findViewById(R.id.jq_second_input)).setText(second);
        // Input checks answer at once on submit; anything that needs the server must be awaited
        // with waitFor.
        screen.findViewById(R.id.jq_submit).performClick();
    }

    protected String login(String account, String password) throws Exception {
        open("api://login");
        LoginActivity login = startNext(LoginActivity.class);
        fill(login, account, password);
        waitFor(login::isFinishing);
        // Returns the uid that the SDK stored, read after the login screen has closed.
        return SdkData.uid;
    }

    /** The overlay view of the given class (the float ball is a TextView, its menu a LinearLayout). */
    protected static View overlay(Class<? extends View> type) {
        WindowManager manager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            // The class must match exactly, not through instanceof, so a subclass would not be
            // found; null is returned when no overlay of that class is attached.
            if (view.getClass() == type) {
                return view;
            }
        }
        return null;
    }
}
