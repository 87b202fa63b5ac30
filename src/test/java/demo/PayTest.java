/*
 * Drives the game's payments. PlatformManager.pay opens the CenterWebViewDialog fragment with the
 * pay page, and the test answers through the page's "ipaynow" JavaScript interface.
 * IpaynowPlugin.answerCode sets the payment plugin's reply. Outcomes are read in two places: the
 * game's "pay|true" or "pay|false" in ExportJavaFunction.calls, and the SDK's onPay and onLogin
 * log lines as sdk() trims them.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.zensatra.sdk.classes.XzzfPayClass;
import com.zensatra.sdk.open.LaunchTest;
import com.zensatra.sdk.widget.CenterWebViewDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import demo.game.PlatformManager;
import layaair.game.browser.ExportJavaFunction;
import standin.SdkServer;

/** Jobs 4 and 15: the game's payments through the pay page and iPaynow, and the checks before them. */
public class PayTest extends LoggedInBase {

    @Test
    public void twoPaymentsAnswerTheGame() throws Exception {
        play();
        String url = pay(600, "Knight");
        assertTrue(url, url.startsWith(SdkServer.start().baseUrl() + "s/p?"));
        for (String p : new String[]{"money=600", "rname=Knight", "uid=u1", "token=t1", "pid=p600", "sid=s1", "extend=ext"}) {
            assertTrue(p, url.contains(p));
        }
        // The data is JSON embedded as a string in the callback, so its quotes are escaped once
        // for JSON and again for Java. With answerCode not yet set by this test, the game hears
        // pay|false.
        page(200, "{\\\"tn\\\":\\\"tn%3D1\\\",\\\"mhtOrderNo\\\":\\\"M1\\\"}", "pay|false");
        IpaynowPlugin.answerCode = "00";
        pay(1200, "Knight");
        page(200, "{\\\"tn\\\":\\\"tn2\\\",\\\"mhtOrderNo\\\":\\\"M2\\\"}", "pay|true");
        // Index 0 is the login's entry, so the two payments are entries 1 and 2.
        assertEquals(Arrays.asList("onPayCancel", "onPaySuccess"), sdk().subList(1, 3));
        assertNull(payDialog());
        // The popup request names the order from the page's mhtOrderNo, which is M2 for the second
        // payment.
        await("pay popup request", () -> SdkServer.requestsTo("sdk/popups").stream()
                .anyMatch(r -> "pay".equals(r.params.get("event_name")) && "M2".equals(r.params.get("order_id"))));
    }

    @Test
    public void pageAndBillingOutcomes() throws Exception {
        play();
        // Columns are the plugin code, page status, page data, expected SDK callback, and whether
        // the pay dialog is gone afterwards. With plugin code 02, statuses 201, 301 and 500 give
        // success, cancel and fail. With 200 and a tn, code 03 fails and 01 cancels. An empty tn
        // fails yet leaves the dialog open.
        Object[][] cases = {
                {"02", 201, "{}", "onPaySuccess", true},
                {"02", 301, "{}", "onPayCancel", true},
                {"02", 500, "{}", "onPayFail", true},
                {"03", 200, "{\\\"tn\\\":\\\"t3\\\"}", "onPayFail", true},
                {"01", 200, "{\\\"tn\\\":\\\"t4\\\"}", "onPayCancel", true},
                {"00", 200, "{\\\"tn\\\":\\\"\\\"}", "onPayFail", false},
        };
        for (Object[] c : cases) {
            IpaynowPlugin.answerCode = (String) c[0];
            pay(100, "Mage");
            page((Integer) c[1], (String) c[2], c[3].equals("onPaySuccess") ? "pay|true" : "pay|false");
            // A failing row names itself by status and code, for example "500 02".
            assertEquals(c[1] + " " + c[0], c[3], last(sdk()));
            assertEquals(c[4], payDialog() == null);
        }
        // dialog_attr 1: a paid order leaves the page open and the game waits for the page's 201
        pay(100, "Mage");
        int calls = ExportJavaFunction.calls.size();
        // The plugin code is still 00 from the last row. With dialog_attr 1 the SDK logs success
        // without answering the game and keeps the page visible.
        jsPage().callback("{\"statusCode\":\"200\",\"data\":\"{\\\"tn\\\":\\\"t5\\\",\\\"dialog_attr\\\":1}\"}");
        await("paid", () -> logged("pay success now sumit analytics"));
        assertEquals(calls, ExportJavaFunction.calls.size());
        assertTrue(payDialog().isVisible());
        page(201, "{}", "pay|true");
        assertNull(payDialog());
        pay(100, "Mage");
        // Cancelling the dialog counts as backing out and gives onPayCancel and pay|false.
        payDialog().getDialog().cancel();
        await("backed out", () -> payDialog() == null);
        assertEquals("onPayCancel", last(sdk()));
        assertEquals("pay|false", last(ExportJavaFunction.calls));
    }

    @Test
    public void pluginErrorFailsThePayment() throws Exception {
        play();
        pay(100, "Mage");
        jsPage().onPluginError(new IllegalStateException("plugin broke"));
        await("pay answer", () -> "pay|false".equals(last(ExportJavaFunction.calls)));
        assertEquals("onPayFail", last(sdk()));
        assertNull(payDialog());
    }

    @Test
    public void refusedPayments() throws Exception {
        game = game();
        // Before login the payment is refused silently, with no dialog and no call to the game.
        pay(600, "Knight", false);
        assertTrue(ExportJavaFunction.calls.isEmpty());
        PlatformManager.login();
        answerLoginPage();
        // Zero money and an empty role name are each refused with onPayFail, which lands after the
        // login entry.
        pay(0, "Knight", false);
        pay(600, "", false);
        assertEquals(Arrays.asList("onPayFail", "onPayFail"), sdk().subList(1, 3));
        assertEquals("pay|false", last(ExportJavaFunction.calls));
    }

    @Test
    public void unreadableChannelDataStillPays() throws Exception {
        // With malformed channel data the pay URL carries an empty ctype, either in the middle or
        // at the end.
        LaunchTest.channelData("{ctype");
        play();
        String url = pay(600, "Knight");
        assertTrue(url, url.contains("ctype=&") || url.endsWith("ctype="));
        page(200, "{\\\"tn\\\":\\\"tn1\\\"}", "pay|false");
    }

    private void play() throws Exception {
        game = game();
        PlatformManager.login();
        answerLoginPage();
    }

    private String pay(int money, String role) {
        return pay(money, role, true);
    }

    private String pay(int money, String role, boolean opens) {
        int calls = ExportJavaFunction.calls.size();
        // productId is p plus the amount, so 600 gives p600, which the pay URL shows as pid=p600.
        PlatformManager.pay("{\"productId\":\"p" + money + "\",\"goods_money\":" + money + ",\"goods_name\":\"gems\",\"server_id\":\"s1\","
                + "\"server_name\":\"One\",\"role_id\":\"r1\",\"role_name\":\"" + role + "\",\"extension\":\"ext\"}");
        // Idles once so that the refused case can be checked without waiting.
        shadowOf(Looper.getMainLooper()).idle();
        if (!opens) {
            assertNull(payDialog());
            return null;
        }
        await("pay page", () -> payDialog() != null && payDialog().isVisible());
        // Opening the page alone must not answer the game.
        assertEquals(calls, ExportJavaFunction.calls.size());
        return url(payDialog().getDialog());
    }

    private void page(int status, String data, String answer) {
        int calls = ExportJavaFunction.calls.size();
        // status and data are spliced into the callback JSON as they are, so data must arrive
        // already escaped for a JSON string.
        jsPage().callback("{\"statusCode\":\"" + status + "\",\"data\":\"" + data + "\"}");
        await("pay answer", () -> ExportJavaFunction.calls.size() > calls);
        assertEquals(answer, last(ExportJavaFunction.calls));
    }

    private XzzfPayClass jsPage() {
        // Needs the pay dialog open. The page's bridge is the JavaScript interface registered
        // under ipaynow.
        return (XzzfPayClass) shadowOf(findWebView(payDialog().getView())).getJavascriptInterface("ipaynow");
    }

    private CenterWebViewDialog payDialog() {
        // Looked up by tag, so it returns null once the fragment has been removed.
        Fragment f = game.getFragmentManager().findFragmentByTag("CenterWebViewDialog");
        return (CenterWebViewDialog) f;
    }

    private static List<String> sdk() {
        List<String> all = ShadowLog.getLogsForTag("myLog_JZSDKManager").stream().map(i -> i.msg).collect(Collectors.toList());
        // Keeps only onPay and onLogin lines and cuts each one to its first word, so "onLoginFail
        // 登录失败，msg: refused" becomes onLoginFail.
        all.removeIf(m -> !m.startsWith("onPay") && !m.startsWith("onLogin"));
        all.replaceAll(m -> m.split(" ")[0]);
        return all;
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
