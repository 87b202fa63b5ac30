/*
 * Tests the three ways a session ends: account switch, logout and exit through the dialog. Each
 * test starts from loggedIn(), which logs in through the page and waits for the float ball and the
 * stored auto-login flag. After each ending the user is logged out, the ball is GONE and
 * heartbeatRuns() finds no TimeService start. A switch stores isSwitch so the next login shows the
 * page without auth/quickLogin, while a logout keeps auto-login so the next login sends exactly
 * one quick login.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.zensatra.sdk.Service.TimeService;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.SdkServer;

public class SwitchLogoutExitTest extends AppTest {

    /** A user logged in through the login page, the ball shown, the auto-login answer stored. */
    private static MainActivity loggedIn(String uid) {
        MainActivity game = game();
        LoginTest.loginByPage(JZYXSDK::login, uid);
        // Both must hold before the test acts: the visible ball and isAutoLogin stored in
        // jzyx_cache.
        await("ball and auto-login", () -> ball() == View.VISIBLE && prefs().getBoolean("isAutoLogin", false));
        return game;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("jzyx_cache", Context.MODE_PRIVATE);
    }

    private static int ball() {
        FloatViewManager m = FloatViewManager.getInstance(null);
        // A manager without a float layout counts as GONE.
        return m.getJzFloatLayout() == null ? View.GONE : m.getJzFloatLayout().getVisibility();
    }

    /** True when the heartbeat asks TimeService to run again within two minutes. */
    private static boolean heartbeatRuns() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier starts so only a service started within the next two minutes is seen.
        shadowOf(app).clearStartedServices();
        // Advances the main looper's clock by two minutes, running any heartbeat posted in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Intent started = shadowOf(app).getNextStartedService();
        // Only a start of TimeService counts; any other service gives false.
        return started != null && TimeService.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void switchAccountLogsOutAndTheNextLoginShowsThePage() {
        loggedIn("u1");
        JZYXSDK.switchLogin();
        assertTrue(logged("onSwitchSuccess"));
        assertFalse(JZYXSDK.isLogin());
        assertEquals(View.GONE, ball());
        assertFalse(heartbeatRuns());
        // Default false, so true means the flag was actually stored.
        assertTrue(prefs().getBoolean("isSwitch", false));
        // the cached user may auto-login, but after a switch the page asks for the account
        int quick = SdkServer.requestsTo("auth/quickLogin").size();
        LoginTest.loginByPage(JZYXSDK::login, "u2");
        assertTrue(LoginTest.lastCall().contains("\"uid\":\"u2\""));
        // An unchanged quickLogin count shows the login went through the page.
        assertEquals(quick, SdkServer.requestsTo("auth/quickLogin").size());
        // Default true, so false means the flag was stored as false after the page login.
        assertFalse(prefs().getBoolean("isSwitch", true));
    }

    @Test
    public void logoutStopsTheHeartbeatAndKeepsAutoLogin() {
        loggedIn("u3");
        // Checked while logged in, so the false result after logout comes from the logout.
        assertTrue(heartbeatRuns());
        JZYXSDK.logout();
        assertTrue(logged("onLogoutSuccess"));
        assertFalse(JZYXSDK.isLogin());
        assertEquals(View.GONE, ball());
        assertFalse(heartbeatRuns());
        int quick = SdkServer.requestsTo("auth/quickLogin").size();
        JZYXSDK.login();
        await("auto-login", () -> JZYXSDK.isLogin());
        // Exactly one quick login follows, and it logs the same user back in.
        assertEquals(quick + 1, SdkServer.requestsTo("auth/quickLogin").size());
        assertTrue(LoginTest.lastCall().contains("\"uid\":\"u3\""));
    }

    @Test
    public void exitDialogCancelThenExit() {
        MainActivity game = loggedIn("u4");
        // Clears earlier starts so the null check below only sees what the cancelled dialog
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        JZYXSDK.gameExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
        // The negative button cancels: the user stays logged in and no activity is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("cancel", () -> logged("onExitCancel"));
        assertTrue(JZYXSDK.isLogin());
        assertNull(shadowOf(game).getNextStartedActivity());

        JZYXSDK.gameExit();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button exits and sends the home screen intent checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("exit", () -> logged("onExitSuccess"));
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(JZYXSDK.isLogin());
        assertEquals(View.GONE, ball());
        assertFalse(heartbeatRuns());
    }
}
