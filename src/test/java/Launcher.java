import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.belvenor.jqgamesdk.init.InitActivity;
import com.kc.ContentActivity;
import com.kc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the stand-in server, then ContentActivity (Robolectric creates App
 * from the manifest), and prints the url that its WebView loaded. Run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer(8866);
        WebView webView = Robolectric.buildActivity(ContentActivity.class).setup().get().findViewById(R.id.main_wv);
        Robolectric.buildActivity(InitActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        for (int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("H5 game url loaded: " + shadowOf(webView).getLastLoadedUrl());
        server.stop();
    }
}
