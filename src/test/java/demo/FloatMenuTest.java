/*
 * Exercises the floating ball shown after an SDK login and the menu dialog it opens. The tests use
 * the LoggedInBase helpers plus SdkServer's request log and its settable answers: isShowRed,
 * redDotMenus, hideDay, fpages and bindingStatus. Tapping the ball hides it and opens a menu whose
 * tabs carry red-dot counts and whose web page URL carries the user's data; closing the menu
 * brings the ball back. The page's JS interface object from page("android") drives red dots,
 * account switching, analytics events and account binding. The binding result comes back through
 * the activity result.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zensatra.common.widget.HiddenAreaView;
import com.zensatra.sdk.classes.PopDialogClass;
import com.zensatra.sdk.classes.WXAuthClass;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import demo.game.PlatformManager;
import layaair.game.browser.ExportJavaFunction;
import standin.SdkServer;

/** Job 7: the floating ball after login and its menu dialog. */
public class FloatMenuTest extends LoggedInBase {

    @Test
    public void ballAfterLoginOpensMenuTabsWithRedDots() throws Exception {
        View ball = login();
        // The ball sits in the activity's content view, and its dot shows once red dots have been
        // requested for uid u1.
        assertEquals(game.findViewById(android.R.id.content), ball.getParent());
        assertTrue(ball.isShown());
        assertEquals(View.VISIBLE, dot(ball).getVisibility());
        assertEquals("u1", SdkServer.requestsTo("sdk/reddot").get(0).params.get("uid"));

        Dialog menu = tap(ball);
        // Opening the menu hides the ball. The service tab shows 1 and the personal tab shows no
        // count.
        assertFalse(ball.isShown());
        assertEquals("客服:1 个人:", tabs(menu));
        Uri page = Uri.parse(url(menu));
        assertEquals(SdkServer.start().baseUrl() + "sdk/personal/customer", page.toString().split("\\?")[0]);
        // The uid, username, unread count and new_ver parameters are joined into one string so one
        // assert checks all four.
        assertEquals("u1 n1 0 3", page.getQueryParameter("uid") + " " + page.getQueryParameter("username") + " "
                + page.getQueryParameter("unread_num") + " " + page.getQueryParameter("new_ver"));
        // Switching to the second tab loads the personal index page, which has no unread_num
        // parameter. By this point the awaken_float analytics event has been sent.
        tab(menu, 1).performClick();
        page = Uri.parse(url(menu));
        assertTrue(page.getPath().endsWith("sdk/personal/index"));
        assertEquals("u1", page.getQueryParameter("uid"));
        assertNull(page.getQueryParameter("unread_num"));
        assertTrue(sent("analytics", "awaken_float"));

        menu.cancel();
        idle();
        assertTrue(ball.isShown());
        // Cancelling the menu brings back the ball and its dot.
        assertEquals(View.VISIBLE, dot(ball).getVisibility());
    }

    @Test
    public void pageReducesAndRefreshesRedDots() throws Exception {
        // With isShowRed at 0 the ball's dot starts hidden, but the counts from redDotMenus still
        // fill the tabs (service 5).
        SdkServer.isShowRed = 0;
        SdkServer.redDotMenus = "[{\"menu\":\"service\",\"red_num\":5},{\"menu\":\"personal\",\"red_num\":0}]";
        View ball = login();
        assertEquals(View.INVISIBLE, dot(ball).getVisibility());
        Dialog menu = tap(ball);
        assertEquals("客服:5 个人:", tabs(menu));
        PopDialogClass page = (PopDialogClass) page("android");
        // Reducing by 2 takes service from 5 to 3, and showRedDot sets personal to 4. Reducing by
        // 3 more brings service to 0, which shows as an empty count.
        page.reduceRedDot("{\"menu\":\"service\",\"reduce_num\":2}");
        page.showRedDot("{\"menu\":\"personal\",\"red_num\":4}");
        idle();
        assertEquals("客服:3 个人:4", tabs(menu));
        page.reduceRedDot("{\"menu\":\"service\",\"reduce_num\":3}");
        idle();
        assertEquals("客服: 个人:4", tabs(menu));
        menu.cancel();
        idle();
        // The dot comes back after closing because personal still counts 4.
        assertEquals(View.VISIBLE, dot(ball).getVisibility());

        // Calls on the page object fetched from the first menu still update the reopened menu's
        // tabs. With both counts at 0, closing leaves the dot hidden.
        menu = tap(ball);
        page.showRedDot("{\"menu\":\"service\",\"red_num\":0}");
        page.showRedDot("{\"menu\":\"personal\",\"red_num\":0}");
        idle();
        assertEquals("客服: 个人:", tabs(menu));
        menu.cancel();
        idle();
        assertEquals(View.INVISIBLE, dot(ball).getVisibility());
    }

    @Test
    public void gameLoginKeepsTheBallOff() throws Exception {
        // Logging in through PlatformManager still reports onLoginSuccess to the game, but it
        // creates no float layout and requests no red dots.
        game = game();
        PlatformManager.login();
        answerLoginPage();
        assertTrue(ExportJavaFunction.calls.toString().contains("onLoginSuccess"));
        assertNull(FloatViewManager.getInstance(game).getJzFloatLayout());
        assertTrue(SdkServer.requestsTo("sdk/reddot").isEmpty());
    }

    @Test
    public void switchAccountFromMenu() throws Exception {
        View ball = login();
        Dialog menu = tap(ball);
        // quickLogin requests are counted now to show that the next login makes none.
        int quick = SdkServer.requestsTo("auth/quickLogin").size();
        ((PopDialogClass) page("android")).callback("{\"statusCode\":\"202\",\"data\":\"switch\"}");
        settle();
        assertFalse(menu.isShowing());
        assertFalse(JZYXSDK.isLogin());
        assertTrue(logged("onLogout 登出成功"));
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals(15f, ball.getY(), 0.5f);

        // The next login shows the login page rather than logging in automatically with
        // quickLogin.
        JZYXSDK.login();
        settle();
        assertNotNull("the login page, no auto-login", page("login"));
        assertEquals(quick, SdkServer.requestsTo("auth/quickLogin").size());
    }

    @Test
    public void kbiEventFromMenuPage() throws Exception {
        tap(login());
        PopDialogClass page = (PopDialogClass) page("android");
        // statusCode 210 sends its data as an analytics event name. Empty data sends nothing, so
        // the request count stays the same.
        page.callback("{\"statusCode\":\"210\",\"data\":\"gift_open\"}");
        settle();
        assertTrue(sent("analytics", "gift_open"));
        int sent = SdkServer.requestsTo("analytics").size();
        page.callback("{\"statusCode\":\"210\",\"data\":\"\"}");
        settle();
        assertEquals(sent, SdkServer.requestsTo("analytics").size());
    }

    @Test
    public void bindingResultFromWeChat() throws Exception {
        Dialog menu = tap(login());
        ((WXAuthClass) page("android")).auth("{\"appId\":\"wxBind\",\"appSecret\":\"s\"}");
        idle();
        ShadowActivity.IntentForResult wx = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(100, wx.requestCode);
        assertEquals("com.zensatra.jdbys.wxapi.WXEntryActivity", wx.intent.getComponent().getClassName());
        assertEquals("wxBind", wx.intent.getStringExtra("appId"));
        WebView web = findWebView(menu.getWindow().getDecorView());

        // A result code of 200 with a code extra sends auth/binding with that code and uid u1. On
        // success the page evaluates script containing the success text and reloads once.
        shadowOf(game).receiveResult(wx.intent, 200, new Intent().putExtra("code", "C1"));
        settle();
        SdkServer.Request bind = SdkServer.requestsTo("auth/binding").get(0);
        assertEquals("C1 u1", bind.params.get("code") + " " + bind.params.get("uid"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("绑定成功"));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // With the server answering 500, the failure text is evaluated and no second reload
        // happens. A cancelled result sends no binding request, so the total stays at 2.
        SdkServer.bindingStatus = 500;
        shadowOf(game).receiveResult(wx.intent, 200, new Intent().putExtra("code", "C2"));
        settle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("绑定失败"));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(game).receiveResult(wx.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(2, SdkServer.requestsTo("auth/binding").size());
    }

    @Test
    public void dragToCornerHidesBallOnlyAfterHideDay() throws Exception {
        // hide_time is set two days back. A hideDay of 864000 seconds (ten days) is longer than
        // that, so dragging to the corner brings no prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("jzyx_cache", 0).edit()
                .putLong("hide_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        SdkServer.hideDay = "864000";
        View ball = login();
        dragToCorner(ball);
        assertFalse("no hide prompt before hide_day", ShadowDialog.getLatestDialog() instanceof AlertDialog);

        JZYXSDK.logout();
        // After logging in again, a hideDay of 86400 seconds (one day) is shorter than the two
        // days, so the drag shows the hide prompt.
        SdkServer.hideDay = "86400";
        ball = login();
        assertTrue(ball.isShown());
        dragToCorner(ball);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("点击确认隐藏，我将在下次游戏时回归", shadowOf(prompt).getMessage().toString());
        // The negative button confirms hiding, and the ball goes GONE.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void defaultMenuWhenInitSendsNoPages() throws Exception {
        // When init returns no pages, the default menu puts personal first and service second with
        // a count of 1, and the page opens on the h5 host with the uid.
        SdkServer.fpages = "";
        Dialog menu = tap(login());
        assertEquals("个人: 客服:1", tabs(menu));
        assertTrue(url(menu).startsWith("https://h5.sdkhost.example/sdk/personal/index?"));
        assertEquals("u1", Uri.parse(url(menu)).getQueryParameter("uid"));
    }

    @Test
    public void cornerAreaKeepsItsSizeOnRedraw() throws Exception {
        login();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The corner area is the last child of the decor view. Drawing it twice must give the same
        // arc oval, so redrawing keeps its size.
        View area = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(area instanceof HiddenAreaView);
        RectF[] arcs = new RectF[2];
        for (int i = 0; i < 2; i++) {
            Canvas canvas = new Canvas();
            area.draw(canvas);
            arcs[i] = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnArc(0).oval;
        }
        assertEquals(arcs[0], arcs[1]);
    }

    private static void dragToCorner(View ball) {
        // Presses 24 px inside the ball's top-left corner. await keeps the looper running through
        // more than 250 ms of real time so a long press registers, then the ball is moved to (310,
        // 460) and released there.
        float x = ball.getX() + 24, y = ball.getY() + 24;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        long down = System.currentTimeMillis();
        await("a long press", () -> System.currentTimeMillis() - down > 250);
        touch(ball, MotionEvent.ACTION_MOVE, 310, 460);
        idle();
        touch(ball, MotionEvent.ACTION_UP, 310, 460);
        idle();
    }

    private static View dot(View ball) {
        // The dot is the second child of the ball's first child.
        return ((ViewGroup) ((ViewGroup) ball).getChildAt(0)).getChildAt(1);
    }

    private static ViewGroup tab(Dialog menu, int i) {
        return (ViewGroup) find(menu.getWindow().getDecorView()).getChildAt(i);
    }

    /**
     * True only if some request to path carries this event_name together with uid u1.
     */
    private static boolean sent(String path, String eventName) {
        for (SdkServer.Request r : SdkServer.requestsTo(path)) {
            if (eventName.equals(r.params.get("event_name")) && "u1".equals(r.params.get("uid"))) {
                return true;
            }
        }
        return false;
    }
}
