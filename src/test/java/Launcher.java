/*
 * A single test that launches and prints the loaded URL; it asserts nothing, so it passes whenever
 * launch returns without throwing.
 */
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/**
 * Starts the app in its host: the stand-in server, then ContentActivity (Robolectric creates App
 * from the manifest), and prints the url that its WebView loaded. Run: mvn -B test -Dtest=Launcher
 */
public class Launcher extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        System.out.println("H5 game url loaded: " + shadowOf(webView()).getLastLoadedUrl());
    }
}
