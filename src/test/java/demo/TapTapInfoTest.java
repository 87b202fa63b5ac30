/*
 * Tests TapTap info delivered to the game's listener, which records each answer in got as "ok " or
 * "fail " plus the text. After login the SDK fetches sdk/personal/getTapInfo for the user. A
 * getTapInfo call from the menu page with a client_id posts setTapInfo, passes the same data to
 * the listener and reloads the page once. Without a listener nothing is requested, without a
 * client_id the listener gets a failure, and a refused setTapInfo gives the listener nothing.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.zensatra.sdk.classes.PopDialogClass;
import com.zensatra.sdk.open.JZYXSDK;
import com.zensatra.sdk.open.TapInfoCallBack;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.SdkServer;

/** Job 12: TapTap info for the game's listener, fetched after login and authorised from the menu page. */
public class TapTapInfoTest extends LoggedInBase {

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> got = new ArrayList<>();

    private void listen() {
        JZYXSDK.addTapTapListener(new TapInfoCallBack() {
            @Override
            public void authSuccess(String response) {
                got.add("ok " + response);
            }

            @Override
            public void authFail(String error) {
                got.add("fail " + error);
            }
        });
    }

    @Test
    public void infoAfterLoginAndAuthorisationFromMenu() throws Exception {
        listen();
        Dialog menu = tap(login());
        assertEquals("u1", SdkServer.requestsTo("sdk/personal/getTapInfo").get(0).params.get("uid"));
        // Login alone fetches but delivers nothing to the listener.
        assertTrue("nothing stored yet", got.isEmpty());

        ((PopDialogClass) page("android")).getTapInfo("{\"client_id\":\"cid1\"}");
        settle();
        SdkServer.Request set = SdkServer.requestsTo("sdk/personal/setTapInfo").get(0);
        assertEquals("u1", set.params.get("uid"));
        assertTrue(set.params.get("data").contains("\"openid\""));
        // The listener got exactly one success, carrying the same data string the server received.
        assertEquals("[ok " + set.params.get("data") + "]", got.toString());
        WebView web = findWebView(menu.getWindow().getDecorView());
        // After authorising, the menu page's web view is reloaded once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        menu.cancel();
        JZYXSDK.logout();
        login();
        // Logging in again fetches the info a second time, and this time the stored data reaches
        // the listener.
        assertEquals(2, SdkServer.requestsTo("sdk/personal/getTapInfo").size());
        assertEquals("ok " + set.params.get("data"), got.get(1));
    }

    @Test
    public void noListenerNoClientIdOrServerRefusal() throws Exception {
        tap(login());
        PopDialogClass page = (PopDialogClass) page("android");
        page.getTapInfo("{\"client_id\":\"cid1\"}");
        settle();
        // Without a listener, neither the fetch nor the store request is sent.
        assertTrue(SdkServer.requestsTo("sdk/personal/getTapInfo").isEmpty());
        assertTrue(SdkServer.requestsTo("sdk/personal/setTapInfo").isEmpty());

        listen();
        // An empty object has no client_id, so the listener gets one failure and nothing is
        // stored.
        page.getTapInfo("{}");
        settle();
        assertEquals(1, got.size());
        assertTrue(got.get(0).startsWith("fail "));

        // The server now refuses setTapInfo with status 500: the request is sent once but got
        // stays at one entry.
        SdkServer.setTapStatus = 500;
        page.getTapInfo("{\"client_id\":\"cid1\"}");
        settle();
        assertEquals(1, SdkServer.requestsTo("sdk/personal/setTapInfo").size());
        assertEquals(1, got.size());
    }
}
