/*
 * Base for tests that need a logged-in user. It opens the game and logs in, either through
 * JZYXSDK.login() or through the game's own path followed by answerLoginPage(). It also offers
 * helpers to tap the floating ball, read the menu's tabs and read the URL its web view loaded. The
 * login page is answered with user u1 and token t1, the values that the heartbeat and pay tests
 * later find in their requests.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatra.common.widget.tab.JTabLayout;
import com.zensatra.sdk.classes.LoginClass;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.JZYXSDK;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** The game running with a user logged in (user u1), its floating ball and menu. */
abstract class LoggedInBase extends AppTest {

    /**
     * Shared with subclasses, which set it in their own setup. login() creates one only when none
     * exists yet.
     */
    MainActivity game;

    /** The game running and a user logged in through the SDK's own login (JZYXSDK.login(): ball on). */
    View login() throws Exception {
        if (game == null) {
            game = game();
        }
        JZYXSDK.login();
        answerLoginPage();
        return FloatViewManager.getInstance(game).getJzFloatLayout();
    }

    void answerLoginPage() throws Exception {
        settle();
        // When no dialog is shown, as when the login needs no page, the answer step is skipped and
        // only the wait for isLogin remains.
        Object page = ShadowDialog.getLatestDialog() == null ? null : page("login");
        if (page != null) {
            // The user is a JSON string placed inside the data field, so the page's answer is JSON
            // within JSON.
            String user = "{\"method\":\"login\",\"uid\":\"u1\",\"token\":\"t1\",\"username\":\"n1\"}";
            ((LoginClass) page).callback(new JSONObject().put("statusCode", "200").put("data", user).toString());
        }
        await("login", () -> JZYXSDK.isLogin());
        settle();
    }

    /** Taps the ball (again if the first touch was too slow to count as a tap) until the menu shows. */
    static Dialog tap(View ball) {
        await("the menu", () -> {
            // Each attempt sends a down and an up at (24, 24) in the ball's own coordinates, both
            // stamped at time 0, then idles so the menu can appear.
            touch(ball, MotionEvent.ACTION_DOWN, 24, 24);
            touch(ball, MotionEvent.ACTION_UP, 24, 24);
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && page("android") != null;
        });
        settle();
        return ShadowDialog.getLatestDialog();
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Each tab as title:badge, e.g. "客服:1 个人:". */
    static String tabs(Dialog menu) {
        StringBuilder s = new StringBuilder();
        JTabLayout bar = find(menu.getWindow().getDecorView());
        // Each tab item is read as a box whose second child is the badge, with the title as the
        // item's second child. A badge that is not visible adds nothing after the colon.
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) bar.getChildAt(i);
            TextView badge = (TextView) ((ViewGroup) item.getChildAt(0)).getChildAt(1);
            s.append(i > 0 ? " " : "").append(((TextView) item.getChildAt(1)).getText()).append(':')
                    .append(badge.getVisibility() == View.VISIBLE ? badge.getText() : "");
        }
        return s.toString();
    }

    static JTabLayout find(View v) {
        if (v instanceof JTabLayout) {
            return (JTabLayout) v;
        }
        // Depth-first search that returns the first JTabLayout met. A leaf that is not a ViewGroup
        // fails the loop test at once and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            JTabLayout t = find(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static String url(Dialog menu) {
        return shadowOf(findWebView(menu.getWindow().getDecorView())).getLastLoadedUrl();
    }

    static void idle() {
        // Runs only the tasks already due. Unlike idleFor, it does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
