import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.pay.PayActivity;
import com.kc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameTest extends AppTestBase {

    /**
     * Installs a fresh recorder as JqGame.sIResultPay on each call, so results meant for an
     * earlier payment are not mixed in; the bill number goes into the URL unencoded.
     */
    private AccountTest.Recorder<String> pay(String billno) {
        open("api://pay?amount=6&productName=%E5%AE%9D%E7%9F%B3&billno=" + billno + "&serverId=1&roleName=hero&roleLevel=3&roleId=7");
        AccountTest.Recorder<String> result = new AccountTest.Recorder<>();
        JqGame.sIResultPay = result;
        return result;
    }

    /** What the cashier page does when the player taps its link. */
    private static void finishOnCashierPage(PayActivity screen) throws Exception {
        // Robolectric's WebView only records the requested URL, so the cashier page is fetched
        // directly and its payResult link is handed to the WebViewClient as a tap would hand it.
        WebView wv = screen.findViewById(R.id.jq_pay_wv);
        waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
        String page;
        try (InputStream in = new URL(shadowOf(wv).getLastLoadedUrl()).openStream()) {
            // The \A delimiter reads the whole stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher link = Pattern.compile("href=\"(api://payResult[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1));
    }

    @Test
    public void payAsksForRealNameAuthFirst() throws Exception {
        launch();
        login("kate", "pw");
        AccountTest.Recorder<String> result = pay("B0");
        PayActivity screen = startNext(PayActivity.class);
        // kate lacks real-name auth, so the server's payCheck sets needAuth and gives no cashier
        // URL.
        assertEquals("fail:" + text(R.string.please_real_name_auth_first), result.next());
        assertTrue(screen.isFinishing());
        assertEquals(3, startNext(LoginActivity.class).getIntent().getIntExtra(LoginActivity.EXTRA_TYPE, 0));
    }

    @Test
    public void payGoesThroughTheCashierPage() throws Exception {
        launch();
        login("liam", "pw");
        AccountTest.authenticate("110101199001011234");
        AccountTest.Recorder<String> result = pay("B1");
        PayActivity screen = startNext(PayActivity.class);
        // B1 stays unpaid as payCheck stored it, so the link carries 30031.
        finishOnCashierPage(screen);
        assertEquals("fail:" + text(R.string.pay_fail), result.next());
        assertTrue(screen.isFinishing());

        result = pay("B2");
        screen = startNext(PayActivity.class);
        // payCheck stores each order as unpaid and would overwrite an earlier mark; the page is
        // fetched after this line, so its link carries 00000.
        server.markPaid("B2");
        finishOnCashierPage(screen);
        assertEquals("ok:" + text(R.string.pay_success), result.next());
    }

    @Test
    public void roleInfoIsSentEvenWithATextLevel() throws Exception {
        launch();
        String uid = login("mia", "pw");
        open("api://setExtData?serverId=9&roleLevel=12&roleName=hero");
        // The server keeps serverId/roleName/roleLevel per uid; the second call shows that a level
        // that is not a number, 12a, is still sent as text.
        waitFor(() -> "9/hero/12".equals(server.roles.get(uid)));
        open("api://setExtData?serverId=9&roleLevel=12a&roleName=hero");
        waitFor(() -> "9/hero/12a".equals(server.roles.get(uid)));
    }

    @Test
    public void customerServiceShowsTheContactsAndGivesTheBallBack() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        login("noah", "pw");
        View ball = overlay(TextView.class);
        JqGame.contactService(content.get());
        assertEquals(View.GONE, ball.getVisibility());
        View menu = overlay(LinearLayout.class);
        // These are the linkQq and linkTel from the server's init answer.
        assertTrue(((TextView) menu.findViewById(R.id.jq_link_qq)).getText().toString().contains("800012345"));
        assertTrue(((TextView) menu.findViewById(R.id.jq_link_tel)).getText().toString().contains("400-800-1234"));
        menu.findViewById(R.id.jq_close).performClick();
        assertNull(overlay(LinearLayout.class));
        assertEquals(View.VISIBLE, ball.getVisibility());
        ball.performClick();
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals(View.VISIBLE, overlay(LinearLayout.class).getVisibility());
    }

    @Test
    public void exitAsksFirstThenRunsTheListenerAndEndsTheProcess() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        login("olga", "pw");
        open("api://exit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.are_you_sure_quit_game), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs work the click posted; ShadowProcess only records a kill, so
        // the JVM survives.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        content.get().onBackPressed();
        boolean[] exited = {false};
        JqGame.sOnExitListener = () -> exited[0] = true;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exited[0]);
        assertNull(overlay(TextView.class));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
