/*
 * Robolectric tests for the analytics plugin path, checked through three recorded outputs.
 * AppLog.events holds each plugin event as JSON text. SdkServer keeps the log/report requests,
 * split by their action parameter, and the analytics gate requests. ShadowLog keeps the log lines
 * that show when a server answer was handled. The channel data packed into the APK configures the
 * toutiao plugin. The server flags analyticsSubmit and analyticsOnoff decide what happens to KBI
 * events and payments after the gate answers.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.zensatra.sdk.classes.LoginClass;
import com.zensatra.sdk.classes.XzzfPayClass;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.plugin.PluginCenter;
import com.zensatra.sdk.plugin.PluginError;
import com.zensatra.sdk.plugin.PluginExecutor;
import com.zensatra.sdk.plugin.toutiao.TouTiaoAdvert;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import demo.AppTest;
import demo.MainActivity;
import demo.game.PlatformManager;
import layaair.game.browser.ExportJavaFunction;
import standin.SdkServer;

public class AnalyticsPluginsTest extends AppTest {

    /** A channel package: META-INF/data carries TouTiao's advert_data. */
    private static void channelApk() throws Exception {
        // App id 481516 and channel ttads set here are the values the init event is checked
        // against later.
        LaunchTest.channelData("{\"ctype\":\"tt01\",\"advert_data\":{\"appid\":\"481516\",\"channel_name\":\"ttads\"}}");
        // Clearing this makes index 0 of every events() list belong to the test that follows.
        AppLog.events.clear();
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(text, e);
        }
    }

    /**
     * Works on a snapshot of AppLog.events, so entries added during the scan do not disturb it.
     * Each entry is parsed and kept when its "event" field equals the name, in recorded order.
     */
    private static List<JSONObject> events(String name) {
        List<JSONObject> list = new ArrayList<>();
        for (String e : new ArrayList<>(AppLog.events)) {
            if (json(e).optString("event").equals(name)) list.add(json(e));
        }
        return list;
    }

    /**
     * Returns the parsed "data" parameter of each log/report request whose action matches, in
     * request order. Because equals is called on the argument, a request with no action never
     * matches.
     */
    private static List<JSONObject> reports(String action) {
        List<JSONObject> list = new ArrayList<>();
        for (SdkServer.Request r : SdkServer.requestsTo("log/report")) {
            if (action.equals(r.params.get("action"))) list.add(json(r.params.get("data")));
        }
        return list;
    }

    /**
     * Counts captured log lines that contain the text; lines with a null message are skipped.
     */
    private static int count(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg != null && item.msg.contains(text)) n++;
        return n;
    }

    /**
     * The number of gate requests sent so far. Tests compare it before and after a call to see
     * whether the call asked the server.
     */
    private static int asked() {
        return SdkServer.requestsTo("analytics").size();
    }

    /**
     * Puts data inside a statusCode 200 envelope as a quoted string. For example, {"a":1} becomes
     * {"statusCode":"200","data":"{\"a\":1}"}.
     */
    private static String answer(String data) {
        return "{\"statusCode\":\"200\",\"data\":" + JSONObject.quote(data) + "}";
    }

    private static void login() {
        // The call count is read before login, so a second login in the same test waits for a new
        // bridge call and not an old one.
        int n = ExportJavaFunction.calls.size();
        PlatformManager.login();
        await("login", () -> ExportJavaFunction.calls.size() > n);
    }

    private static void pay(int price, String order) {
        Dialog before = ShadowDialog.getLatestDialog();
        int n = reports("pay").size();
        // pay(30, "M1") sends productId p30 and goods_money 30. The other order fields are fixed
        // for every call.
        PlatformManager.pay("{\"productId\":\"p" + price + "\",\"goods_money\":" + price + ",\"goods_name\":\"Gems\",\"server_id\":\"s1\","
                + "\"server_name\":\"S1\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"extension\":\"x\"}");
        // Comparing with the dialog shown before the call makes the second pay wait for its own
        // page, not for the first one's.
        await("pay page", () -> ShadowDialog.getLatestDialog() != before);
        ((XzzfPayClass) page("ipaynow")).callback(answer("{\"tn\":\"tn" + price + "\",\"mhtOrderNo\":\"" + order + "\"}"));
        await("pay report", () -> reports("pay").size() > n);
    }

    /** Runs one gated call and waits for the server's answer to be handled. */
    private static void gated(String reply, Runnable call) {
        // The reply is a log prefix written when the answer is handled. Counting it before the
        // call means an older line with the same text cannot end the wait.
        int n = count(reply);
        call.run();
        await(reply, () -> count(reply) > n);
    }

    private static HashMap<String, Object> kbi(String name) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("event_name", name);
        return m;
    }

    /**
     * A null order is stored as an explicit null under mhtOrderNo.
     */
    private static HashMap<String, Object> payment(int amount, String order) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("Amount", amount);
        m.put("mhtOrderNo", order);
        return m;
    }

    /**
     * Full session: launch with channel data, auto-login from cache, role creation and level-up,
     * two payments, logout and a second login. Each step must appear both as a plugin event and,
     * where sent, as a server report.
     */
    @Test
    public void gameEventsReachTouTiaoAndTheReportUrl() throws Exception {
        channelApk();
        // A cached auto-login user u100; the create_gamerole event below must carry this id as
        // user_unique_id.
        RuntimeEnvironment.getApplication().getSharedPreferences("jzyx_cache", Context.MODE_PRIVATE).edit()
                .putString("uid", "u100").putString("token", "t100").putBoolean("isAutoLogin", true).commit();
        IpaynowPlugin.answerCode = "00";
        game();
        assertTrue(PluginCenter.pluginWithName("toutiao") instanceof TouTiaoAdvert);
        assertTrue(logged("ApplicationOnCreate"));
        JSONObject init = events("init").get(0);
        assertEquals("481516", init.getString("app_id"));
        assertEquals("ttads", init.getString("channel"));
        assertEquals("demo.LaunchActivity", events("resume").get(0).getJSONObject("params").getString("page"));
        assertTrue(events("start").get(0).getBoolean("started"));
        // The act report carries the ctype of the channel data, tt01.
        assertEquals("tt01", reports("act").get(0).getString("ctype"));

        login();
        // Role data is submitted twice, at level 1 and then at level 7. The update_level event
        // checked below carries 7.
        PlatformManager.submitExtraData("{\"roletype\":2,\"roleid\":\"r1\",\"rolename\":\"Hero\",\"rolelevel\":1,\"sid\":\"s1\",\"sname\":\"S1\",\"time\":\"1\"}");
        PlatformManager.submitExtraData("{\"roletype\":5,\"roleid\":\"r1\",\"rolename\":\"Hero\",\"rolelevel\":7,\"sid\":\"s1\",\"sname\":\"S1\",\"time\":\"2\"}");
        pay(30, "M1");
        pay(6, "M2");
        JZYXSDK.logout();
        login();

        assertEquals(2, events("log_in").size());
        // The log_in after logout has a JSON null user_unique_id, unlike the first one.
        assertTrue(events("log_in").get(1).isNull("user_unique_id"));
        JSONObject role = events("create_gamerole").get(0);
        assertEquals("u100", role.getString("user_unique_id"));
        assertEquals("r1", role.getJSONObject("params").getString("gamerole_id"));
        assertEquals(7, events("update_level").get(0).getJSONObject("params").getInt("level"));
        assertEquals(30, events("purchase").get(0).getJSONObject("params").getInt("currency_amount"));
        assertEquals(6, events("purchase").get(1).getJSONObject("params").getInt("currency_amount"));
        // Reports come in payment order: the first has money 30, and the second has order M2.
        assertEquals(30, reports("pay").get(0).getInt("money"));
        assertEquals("M2", reports("pay").get(1).getString("mhtOrderNo"));
        List<String> ids = new ArrayList<>();
        // Every gate request uses template 1. The interface ids are sorted so the check does not
        // depend on the order the requests went out.
        for (SdkServer.Request r : SdkServer.requestsTo("analytics")) {
            assertEquals("1", r.params.get("template_id"));
            ids.add(r.params.get("interface_id"));
        }
        ids.sort(null);
        assertEquals(List.of("2", "2", "3", "3"), ids);
        assertTrue(logged("payRequest: Amount: 30"));
    }

    /**
     * Exercises the gate in four states: nobody logged in, submit refused, submit allowed, and the
     * onoff switch off. Each state is checked through the gate request count, the reports and the
     * purchase events.
     */
    @Test
    public void registerAndTheServerGateForKbiAndPayments() throws Exception {
        channelApk();
        MainActivity game = game();
        // Nobody logged in: KBI and pay requests are dropped, a payment still reaches the plugin.
        AnalyticsManager.KBIEvent(game, kbi("lvl"));
        AnalyticsManager.payRequest(game, payment(12, null));
        AnalyticsManager.pay(game, payment(12, null));
        // None of the three calls sent a gate request.
        assertEquals(0, asked());
        assertEquals(12, events("purchase").get(0).getJSONObject("params").getInt("currency_amount"));

        PlatformManager.login();
        await("login page", () -> ShadowDialog.getLatestDialog() != null);
        LoginClass page = (LoginClass) page("login");
        // The page's analytics answer and its login callback both name method reg for user u7. The
        // register event and the reg report follow from these.
        page.analytics(answer("{\"uid\":\"u7\",\"method\":\"reg\"}"));
        page.callback(answer("{\"method\":\"reg\",\"uid\":\"u7\",\"token\":\"t7\",\"username\":\"n7\"}"));
        await("login", () -> logged("onLoginSuccess"));
        assertEquals("nomal", events("register").get(0).getJSONObject("params").getString("method"));
        assertEquals("u7", reports("reg").get(0).getString("uid"));

        // With submit refused, the KBI answer produces no abi_event report. The payment becomes a
        // pay_refuse report with template 1 instead of a purchase, so purchase stays at the single
        // event from the start.
        SdkServer.analyticsSubmit = false;
        gated("KBIEvent: json:", () -> AnalyticsManager.KBIEvent(game, kbi("lvl")));
        AnalyticsManager.pay(game, payment(6, "M6"));
        await("pay refusal", () -> reports("pay_refuse").size() == 1);
        assertEquals("M6", reports("pay_refuse").get(0).getString("mhtOrderNo"));
        assertEquals(1, reports("pay_refuse").get(0).getInt("template_id"));
        assertTrue(reports("abi_event").isEmpty());
        assertEquals(1, events("purchase").size());

        // With submit allowed, the same KBI call yields one abi_event report naming lvl.
        SdkServer.analyticsSubmit = true;
        gated("KBIEvent: json:", () -> AnalyticsManager.KBIEvent(game, kbi("lvl")));
        await("KBI report", () -> reports("abi_event").size() == 1);
        assertEquals("lvl", reports("abi_event").get(0).getString("event_name"));

        // With the switch off, one answered KBI call for lvl makes a repeat of lvl send no gate
        // request. A new name, boss, is still asked.
        SdkServer.analyticsOnoff = false;
        gated("KBIEvent: json:", () -> AnalyticsManager.KBIEvent(game, kbi("lvl")));
        int n = asked();
        AnalyticsManager.KBIEvent(game, kbi("lvl"));
        assertEquals(n, asked());
        gated("KBIEvent: json:", () -> AnalyticsManager.KBIEvent(game, kbi("boss")));
        gated("onActivityResult: json:", () -> AnalyticsManager.payRequest(game, payment(9, null)));
        n = asked();
        // payRequest acts the same way: after one answered call for amount 9, another sends
        // nothing.
        AnalyticsManager.payRequest(game, payment(9, null));
        assertEquals(n, asked());
        gated("onActivityResult: json:", () -> AnalyticsManager.pay(game, payment(9, "M9")));
        // M4 sends no gate request, so the count grows only by M9's one. The purchases are then
        // 12, 9 and 4, and index 2 holds 4.
        AnalyticsManager.pay(game, payment(4, "M4"));
        assertEquals(n + 1, asked());
        assertEquals(3, events("purchase").size());
        assertEquals(4, events("purchase").get(2).getJSONObject("params").getInt("currency_amount"));
        assertTrue(!logged("payRequest: Amount: 9"));
    }

    /**
     * Feeds PluginExecutor four bad calls and one good one. The four failures must arrive in call
     * order, each with its error code and the name of what was wrong. The good call must reach the
     * plugin.
     */
    @Test
    public void executorReportsMissingPluginsAndActions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No channel data here; only the log_in from the valid login call should be recorded.
        AppLog.events.clear();
        List<PluginError> errors = new ArrayList<>();
        PluginExecutor.executeCallback callback = new PluginExecutor.executeCallback() {
            @Override
            public void onExecutionSuccess(Object object) {
            }

            @Override
            public void onExecutionFailure(PluginError error) {
                errors.add(error);
            }
        };
        PluginExecutor.execute(app, "umeng", "init", new HashMap<>(), callback);
        PluginExecutor.execute(app, "toutiao", "fly", new HashMap<>(), callback);
        PluginExecutor.execute(app, "", "init", null, callback);
        PluginExecutor.execute(app, "toutiao", null, null, callback);
        // The only valid call: the toutiao plugin has a login action, so this adds no error.
        PluginExecutor.execute(app, "toutiao", "login", kbi("x"), callback);
        assertEquals(4, errors.size());
        int[] codes = {PluginError.CODE_PLUGIN_NOT_FOUND, PluginError.CODE_ACTION_NOT_FOUND,
                PluginError.CODE_REQUIRED_PARAMS_MISSED, PluginError.CODE_REQUIRED_PARAMS_MISSED};
        String[] contexts = {"umeng", "fly", "pluginName", "action"};
        for (int i = 0; i < 4; i++) {
            assertEquals(codes[i], errors.get(i).code);
            assertEquals(contexts[i], errors.get(i).context);
        }
        assertEquals(1, events("log_in").size());
        // Exactly one plugin lists KBIEvent under ANALYTICS, and no plugin lists an action named
        // fly.
        assertEquals(1, PluginCenter.pluginsWithAction(app, "KBIEvent", "ANALYTICS").size());
        assertTrue(PluginCenter.pluginsWithAction(app, "fly", "analytics").isEmpty());
    }

    @Test
    public void preInitFromTheApplicationAndLoadWithoutPluginData() throws Exception {
        channelApk();
        Context app = RuntimeEnvironment.getApplication();
        // PreInit is called directly with empty params and a null third argument, and still reads
        // the app id from the channel data.
        new TouTiaoAdvert().PreInit(app, new HashMap<>(), null);
        assertEquals("481516", events("init").get(0).getString("app_id"));

        // Resets the loaded flag so load runs again rather than returning early.
        ReflectionHelpers.setStaticField(PluginCenter.class, "sIsLoaded", false);
        PluginCenter.load(app, null, new ArrayList<>(Collections.singletonList("toutiao")));
        assertTrue(PluginCenter.pluginWithName("toutiao") instanceof TouTiaoAdvert);
        // Pausing every analytics plugin after the reload must not throw; nothing further is
        // asserted.
        AnalyticsManager.pauseAll(app);
    }
}
