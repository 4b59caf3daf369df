import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvenor.jqgamesdk.bean.cp.AuthInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.data.SdkData;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.result.IResult;
import com.kc.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class AccountTest extends AppTestBase {
    /**
     * A number the SDK accepts for verification codes; "12345" is the one it is expected to
     * refuse.
     */
    private static final String PHONE = "13800138000";

    /** Records what the game's callback is told, as "ok:..." or "fail:...". */
    static class Recorder<T> implements IResult<T> {
        /**
         * Results queue in arrival order and next takes the oldest, so one Recorder can be reused
         * across several calls, as the phone-binding test does.
         */
        final List<String> calls = new ArrayList<>();

        public void onSuccess(T data) {
            // AuthInfo is flattened to its auth flag and birthday, so an unauthenticated status
            // reads "ok:0," with an empty birthday; any other data is written through its
            // toString.
            calls.add("ok:" + (data instanceof AuthInfo ? ((AuthInfo) data).getIsAuth() + "," + ((AuthInfo) data).getBirthday() : data));
        }

        public void onFail(String errorMsg) {
            calls.add("fail:" + errorMsg);
        }

        String next() throws Exception {
            // Blocks until a result arrives, and fails the test once waitFor's 10-second limit
            // passes.
            waitFor(() -> !calls.isEmpty());
            return calls.remove(0);
        }
    }

    static void waitForToast(int id) throws Exception {
        // The verification-code toasts come asynchronously, so this waits until the latest toast
        // shows the given string resource.
        waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs the real-name flow with a fixed name and the given ID number, and returns the
     * callback's first result. On the way it checks that the screen that opened is type 3.
     */
    static String authenticate(String idNumber) throws Exception {
        Recorder<String> result = new Recorder<>();
        JqGame.realNameAuthentication(result);
        LoginActivity screen = startNext(LoginActivity.class);
        assertEquals(3, screen.getIntent().getIntExtra(LoginActivity.EXTRA_TYPE, 0));
        fill(screen, "张三", idNumber);
        return result.next();
    }

    @Test
    public void loginGivesThePageTheUserAndShowsTheBall() throws Exception {
        // The float ball is a window overlay, so overlay permission is granted before the ball is
        // checked.
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        String uid = login("alice", "secret");
        // After login the SDK calls the page's loginResult function with the new uid and token.
        assertEquals("javascript:loginResult('" + uid + "','" + SdkData.token + "')", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("alice", SdkData.account);
        assertEquals(View.VISIBLE, overlay(TextView.class).getVisibility());
    }

    @Test
    public void loginRefusesEmptyInputAndWrongPassword() throws Exception {
        launch();
        login("bob", "right");
        JqGame.logout();
        open("api://login");
        LoginActivity screen = startNext(LoginActivity.class);
        // An empty password is refused at once, so the toast can be asserted without waiting.
        fill(screen, "bob", "");
        assertEquals(text(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        fill(screen, "bob", "wrong");
        // This message is a literal rather than a resource and arrives asynchronously, so the test
        // waits for it. The screen stays open and no uid is stored.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("", SdkData.uid);
    }

    @Test
    public void switchAccountReloadsAndLogsInAnotherUser() throws Exception {
        launch();
        String first = login("carol", "pw");
        // Switching account clears the current user at once and reloads the WebView exactly once;
        // then the login screen opens as type 2.
        open("api://switchAccount");
        assertEquals("", SdkData.uid);
        assertEquals(1, shadowOf(webView()).getReloadInvocations());
        LoginActivity screen = startNext(LoginActivity.class);
        assertEquals(2, screen.getIntent().getIntExtra(LoginActivity.EXTRA_TYPE, 0));
        fill(screen, "dave", "pw");
        waitFor(screen::isFinishing);
        // The second account must get a uid different from the first, and the page is told about
        // it through loginResult.
        assertFalse(first.equals(SdkData.uid));
        assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith("javascript:loginResult('" + SdkData.uid + "'"));
    }

    @Test
    public void logoutClearsTheUserAndHidesTheBall() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        login("erin", "pw");
        JqGame.logout();
        // Logout empties the uid and the phone-binding flag. It hides the float ball rather than
        // removing it, since overlay still finds the view.
        assertEquals("", SdkData.uid);
        assertFalse(JqGame.isBindPhone());
        assertEquals(View.GONE, overlay(TextView.class).getVisibility());
    }

    @Test
    public void realNameAuthFollowsTheIdNumberAndStatusShowsIt() throws Exception {
        launch();
        login("frank", "pw");
        Recorder<AuthInfo> status = new Recorder<>();
        JqGame.checkRealNameAuthStatus(status);
        // A fresh user is unauthenticated: flag 0 and an empty birthday.
        assertEquals("ok:0,", status.next());

        LoginActivity screen;
        JqGame.realNameAuthentication(new Recorder<>());
        screen = startNext(LoginActivity.class);
        // The birth-date part of this ID number has month 13, so the number is rejected and the
        // screen stays open.
        fill(screen, "张三", "11010120001301123X");
        waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // The birth date is set to January 1st ten years back, so the user is a minor. For the
        // current year Y, the ID is 110101, then Y-10, then 0101123X, and the status afterwards
        // reports the birthday as (Y-10)-01-01.
        int year = LocalDate.now().getYear() - 10;
        assertEquals("ok:success", authenticate("110101" + year + "0101123X"));
        assertTrue(SdkData.isRealNameAuth);
        assertFalse(SdkData.isAdult);
        JqGame.checkRealNameAuthStatus(status);
        assertEquals("ok:1," + year + "-01-01", status.next());
    }

    @Test
    public void verificationCodeIsSentOnceWhileValid() throws Exception {
        launch();
        login("gina", "pw");
        JqGame.getVerificationCode("12345");
        // A five-digit number is refused on the spot, with no server call.
        assertEquals(text(R.string.please_enter_the_correct_phone_number), ShadowToast.getTextOfLatestToast());
        JqGame.getVerificationCode(PHONE);
        waitForToast(R.string.verification_code_sent);
        JqGame.getVerificationCode(PHONE);
        // A second request while the first code is still valid gives the already-exists toast, and
        // no new code is issued.
        waitForToast(R.string.verification_code_exist);
    }

    @Test
    public void bindPhoneChecksTheCodeAndTheOwner() throws Exception {
        launch();
        login("hank", "pw");
        Recorder<String> bind = new Recorder<>();
        JqGame.getVerificationCode(PHONE);
        waitForToast(R.string.verification_code_sent);
        // Picks a six-digit code that is sure to differ from the one the server issued, so the
        // bind fails as a wrong code.
        JqGame.bindPhone(PHONE, "000000".equals(server.codes.get(PHONE).value) ? "111111" : "000000", bind);
        assertEquals("fail:" + text(R.string.verification_code_error), bind.next());
        // An expireAt of 0 makes the stored code already expired, so even its correct value is
        // rejected as expired.
        server.codes.get(PHONE).expireAt = 0;
        JqGame.bindPhone(PHONE, server.codes.get(PHONE).value, bind);
        assertEquals("fail:" + text(R.string.verification_code_expired), bind.next());
        server.codes.remove(PHONE);
        JqGame.getVerificationCode(PHONE);
        // The latest toast already reads verification_code_sent from the first request, so the
        // test waits on the server's map instead of on a toast.
        waitFor(() -> server.codes.containsKey(PHONE));
        JqGame.bindPhone(PHONE, server.codes.get(PHONE).value, bind);
        assertEquals("ok:" + text(R.string.bind_success), bind.next());
        assertTrue(JqGame.isBindPhone());

        JqGame.switchAccount();
        fill(startNext(LoginActivity.class), "ivan", "pw");
        // The switch cleared the uid, so a non-empty uid means the second user, ivan, is logged
        // in.
        waitFor(() -> !SdkData.uid.isEmpty());
        JqGame.getVerificationCode(PHONE);
        waitFor(() -> server.codes.containsKey(PHONE));
        JqGame.bindPhone(PHONE, server.codes.get(PHONE).value, bind);
        // The phone is now bound to hank, so ivan's correct code is refused as occupied and his
        // binding stays false.
        assertEquals("fail:" + text(R.string.phone_occupied), bind.next());
        assertFalse(JqGame.isBindPhone());
    }

    @Test
    public void playTimeLimitOpensTheLimitScreenWhoseButtonExits() throws Exception {
        launch();
        String uid = login("jack", "pw");
        // Makes the server report 119 minutes played today for this user, keyed by the uid and
        // today's date joined by a space. The SDK then starts the limit screen on its own, which
        // the next line waits for.
        server.playMinutes.put(uid + " " + LocalDate.now(), 119);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        LoginActivity screen = startNext(LoginActivity.class);
        assertEquals(4, screen.getIntent().getIntExtra(LoginActivity.EXTRA_TYPE, 0));
        // The limit screen, type 4, hides the first input, and its button kills the app's own
        // process.
        assertEquals(View.GONE, screen.findViewById(R.id.jq_first_input).getVisibility());
        screen.findViewById(R.id.jq_submit).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void userJobsNeedALogin() throws Exception {
        launch();
        // Each of these page requests needs a logged-in user, so with nobody logged in each one
        // shows the login-first toast.
        String[] urls = {"api://switchAccount", "api://pay?amount=6", "api://setExtData?serverId=1"};
        for (String url : urls) {
            ShadowToast.reset();
            open(url);
            assertEquals(url, text(R.string.please_login_first), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        JqGame.contactService(content.get());
        JqGame.getVerificationCode(PHONE);
        JqGame.bindPhone(PHONE, "123456", new Recorder<>());
        JqGame.logout();
        // The four direct JqGame calls after the reset each show a toast, the last of them again
        // asking the user to log in, and none of them starts an activity.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(text(R.string.please_login_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
