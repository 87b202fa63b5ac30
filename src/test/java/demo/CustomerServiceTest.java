/*
 * Covers the customer-service chat opened by JZYXSDK.jumpService() and from the float menu's
 * service tab. Messages passed to Unicorn.receive before the chat opens appear in the chat dialog
 * joined by newlines. Their count is shown as the unread number on the tab, in the menu page's URL
 * and by the page object. The chat opens only while a user is logged in. After it is dismissed and
 * delayed work has run, the URL's unread count drops to 0 and the tab shows the server's count.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.qiyukf.unicorn.api.Unicorn;
import com.zensatra.sdk.classes.PopDialogClass;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import demo.game.PlatformManager;

/** Job 11: customer service through jumpService() and the menu's service tab; the unread count. */
public class CustomerServiceTest extends LoggedInBase {

    @Test
    public void jumpServiceOpensTheChatForLoggedInUsersOnly() throws Exception {
        game = game();
        JZYXSDK.jumpService();
        idle();
        // Before login, jumpService leaves no chat dialog showing.
        assertFalse("not logged in: no chat", ShadowDialog.getLatestDialog() instanceof AlertDialog);

        PlatformManager.login();
        answerLoginPage();
        Unicorn.receive("hello");
        Unicorn.receive("how can we help?");
        JZYXSDK.jumpService();
        idle();
        AlertDialog chat = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        assertEquals("在线客服", shadowOf(chat).getTitle().toString());
        assertEquals("hello\nhow can we help?", shadowOf(chat).getMessage().toString());

        chat.dismiss();
        JZYXSDK.logout();
        JZYXSDK.jumpService();
        idle();
        // After logout, the latest dialog is the dismissed chat, so no new chat opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serviceTabShowsUnreadCountAndOpensTheChat() throws Exception {
        View ball = login();
        Unicorn.receive("m1");
        Unicorn.receive("m2");
        Dialog menu = tap(ball);
        assertEquals("客服:2 个人:", tabs(menu));
        // The two received messages appear as unread_num 2 in the page URL.
        assertEquals("2", Uri.parse(url(menu)).getQueryParameter("unread_num"));
        PopDialogClass page = (PopDialogClass) page("android");
        assertEquals(2, page.getUnreadMessage());

        // The groupid passed by the page reaches the chat, as the log line shows.
        page.getCustomerService("{\"groupid\":\"g7\"}");
        idle();
        AlertDialog chat = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("m1\nm2", shadowOf(chat).getMessage().toString());
        assertTrue(logged("group g7"));
        chat.dismiss();
        // Idling for three seconds runs the delayed refresh after the chat is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("read: the server's count again", "客服:1 个人:", tabs(menu));
        assertEquals("0", Uri.parse(url(menu)).getQueryParameter("unread_num"));
    }
}
