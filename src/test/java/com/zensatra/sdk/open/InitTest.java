/*
 * Robolectric tests for SDK init, driven from launch through the splash holder to MainActivity. On
 * a first run init waits until the permission notice is answered. The tests then check the
 * parameters of the single sdk/device/init request and what gets cached in jzyx_cache. Server
 * answers set through SdkServer fields (tips, ischeck, initStatus, popups) steer the outcome. That
 * outcome is read back from the onInitSuccess or onInitFail log line and from any dialog shown.
 */
package com.zensatra.sdk.open;

import static com.zensatra.sdk.open.LaunchTest.channelData;
import static com.zensatra.sdk.open.LaunchTest.exitStatus;
import static com.zensatra.sdk.open.LaunchTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zensatra.sdk.classes.ToastClass;
import com.zensatra.sdk.core.JZCore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.UUID;

import demo.AppTest;
import demo.LaunchActivity;
import demo.MainActivity;
import demo.gromore.GMSplashAdHolder;
import standin.SdkServer;

public class InitTest extends AppTest {

    /**
     * The three permissions the notice asks for; the tests grant or answer all of them at once.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** A later launch (privacy agreed); with noticeSeen the SDK's permission notice was answered on an earlier run too. */
    private static MainActivity start(boolean noticeSeen) {
        // A false firstrun in jzgame means the privacy step was already agreed, so no privacy
        // dialog appears.
        prefs("jzgame").edit().putBoolean("firstrun", false).commit();
        if (noticeSeen) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
            // Without noticeSeen, neither the permissions nor this flag are set, so the notice is
            // shown in MainActivity.
            prefs("jzyx_cache").edit().putBoolean("firstrun", false).commit();
        }
        return next(next(launch(), GMSplashAdHolder.class), MainActivity.class);
    }

    /** Taps the notice's button, then answers the system's permission request. */
    private static void acceptNotice(MainActivity game, boolean grant) {
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(notice).getMessage().toString().contains("“通话权限\"读取设备唯一标识"));
        // Nothing has been sent yet: init waits for the notice.
        assertTrue(SdkServer.requestsTo("sdk/device/init").isEmpty());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs and the permission request is
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(game).getNextStartedActivityForResult().intent;
        // The request is seen as the platform's permission activity, started for a result, and is
        // answered through receiveResult below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        int r = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The app-level grant matches the result array, so later permission checks give the same
        // answer.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        }
        shadowOf(game).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{r, r, r}));
    }

    private static Map<String, String> initSent() {
        return SdkServer.requestsTo("sdk/device/init").get(0).params;
    }

    private static String result() {
        // Waits for either outcome, then sorts it. "other" means a success line that does not
        // match the plain message exactly. For example, a success that also carries an oaid gives
        // "other".
        await("init result", () -> logged("onInitSuccess") || logged("onInitFail"));
        return logged("onInitSuccess 初始化成功：{\"msg\":\"success\"}") ? "success" : logged("onInitFail 初始化失败！msg: ") ? "fail" : "other";
    }

    @Test
    public void firstRunNoticeThenInitSendsChannelAndDeviceData() throws Exception {
        // Channel data with every field. ctype, ts and os arrive as ctype, pk_ts and type, and
        // cgid and ggkey are cached. ggid, ggkey and sdkver do not replace gid, gkey or sdk_ver.
        channelData("{\"ctype\":\"tt01\",\"sdkver\":\"1.1.8\",\"ts\":\"1700000000\",\"os\":\"wdandroid\",\"cgid\":\"200\","
                + "\"ggid\":\"100\",\"ggkey\":\"gk9\",\"advert_data\":{\"appid\":\"1001\",\"channel_name\":\"tt\"}}");
        ShadowBuild.setModel("JZ-P1");
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setNetworkOperatorName("中国移动");
        SdkServer.ischeck = 1; // checked on a real device: no refusal
        MainActivity game = start(false);
        acceptNotice(game, true);
        assertEquals("success", result());
        Map<String, String> sent = initSent();
        // gid and gkey come from the game's own config. screenSize matches Robolectric's default
        // 320 by 470 display.
        String[][] expected = {{"gid", "YOUR_GAME_ID"}, {"gkey", "YOUR_GAME_KEY"}, {"ctype", "tt01"}, {"pk_ts", "1700000000"},
                {"type", "wdandroid"}, {"ver", "1"}, {"sdk_ver", "1.1.9.26"}, {"imei", "860000000000001"}, {"phoneModel", "JZ-P1"},
                {"operator", "中国移动"}, {"screenSize", "320*470"}, {"sysOs", "Android " + Build.VERSION.RELEASE}, {"deviceno", ""}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], sent.get(e[0]));
        }
        assertFalse(sent.containsKey("oaid"));
        assertFalse(prefs("jzyx_cache").getBoolean("firstrun", true));
        assertEquals("200", prefs("jzyx_cache").getString("cgid", null));
        assertEquals("gk9", prefs("jzyx_cache").getString("ggkey", null));
        // After init a deviceno starting with JZ is cached.
        assertTrue(prefs("jzyx_cache").getString("deviceno", "").startsWith("JZ"));
    }

    @Test
    public void withoutChannelDataAndWithPermissionsDeniedInitUsesDefaults() {
        MainActivity game = start(false);
        acceptNotice(game, false);
        assertEquals("success", result());
        Map<String, String> sent = initSent();
        assertEquals("own", sent.get("ctype"));
        assertEquals("0", sent.get("pk_ts"));
        assertEquals("", sent.get("imei"));
        assertEquals("", prefs("jzyx_cache").getString("cgid", null));
        assertEquals(1, SdkServer.requestsTo("sdk/device/init").size());
    }

    /** Below API 32 with no OAID cached the device's OAID service is asked; it races a one-second fallback. */
    private static String oaidInit(String androidId) {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 30 puts the run below API 32, so the OAID path is taken. The finally block restores
        // the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
            start(true);
            String result = result();
            // 1.3 seconds passes the one-second fallback with some margin. Checking afterwards
            // that there is still one init request shows the fallback did not send a second one.
            long fallback = System.currentTimeMillis() + 1300;
            await("fallback timer", () -> System.currentTimeMillis() > fallback);
            assertEquals(1, SdkServer.requestsTo("sdk/device/init").size());
            return result;
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void oaidFromTheDeviceIsSentAndReturned() {
        // The OAID expected from the device is a name-based UUID built from "oaid:" plus the
        // Android ID.
        String oaid = UUID.nameUUIDFromBytes("oaid:a1b2c3d4e5f60718".getBytes()).toString();
        // "other", because the success message also carries the oaid.
        assertEquals("other", oaidInit("a1b2c3d4e5f60718"));
        assertTrue(logged("onInitSuccess 初始化成功：{\"oaid\":\"" + oaid + "\",\"msg\":\"success\"}"));
        assertEquals(oaid, initSent().get("oaid"));
        assertEquals(oaid, prefs("jzyx_cache").getString("oaid", ""));
    }

    @Test
    public void withoutAnOaidInitGoesOnAfterTheFallback() {
        // With no OAID from the device, init waits out the fallback and then sends the request
        // without the key.
        assertEquals("success", oaidInit(""));
        assertFalse(initSent().containsKey("oaid"));
    }

    @Test
    public void aSecondInitWithoutAnOaidAnswersToo() {
        assertEquals("success", oaidInit(""));
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            // Runs init again on the same core with the listener JZYXSDK stored. The wait counts
            // onInit lines under the manager's tag until there are two.
            JZCore.getInstance().init(ReflectionHelpers.getStaticField(JZYXSDK.class, "mlistener"));
            await("second init result", () -> ShadowLog.getLogsForTag("myLog_JZSDKManager").stream()
                    .filter(l -> l.msg.startsWith("onInit")).count() == 2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(2, SdkServer.requestsTo("sdk/device/init").size());
    }

    @Test
    public void unreadableChannelDataStillInitsAndShowsPopups() throws Exception {
        // Not valid JSON, so channel fields are unreadable. Init still succeeds, and ctype is sent
        // empty.
        channelData("{ctype");
        String page = SdkServer.start().baseUrl() + "pop/i";
        // One popup, shown on init, that points at a page on the server. The loaded URL must be
        // that page with a query string appended.
        SdkServer.popups = "[{\"is_show\":true,\"times\":\"0\",\"template_id\":\"9\",\"url\":\"" + page + "\",\"event_name\":\"init\"}]";
        start(true);
        assertEquals("success", result());
        assertEquals("", initSent().get("ctype"));
        await("init popup", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> findWebView(d.getWindow().getDecorView()) != null
                && shadowOf(findWebView(d.getWindow().getDecorView())).getLastLoadedUrl().startsWith(page + "?")));
        assertEquals("", SdkServer.requestsTo("sdk/popups").get(0).params.get("ctype"));
    }

    /** A returning user's init answered with these tips; gives the tip dialog shown, if any. */
    private static Dialog tips(String tips, String outcome) {
        // start(true) skips the notice, so the server's tips value alone decides the dialog. The
        // URL must name the configured game and ctype own, since no channel data is packed.
        SdkServer.tips = tips;
        start(true);
        assertEquals(outcome, result());
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != null) {
            String url = shadowOf(findWebView(shown.getWindow().getDecorView())).getLastLoadedUrl();
            assertTrue(url, url.startsWith(SdkServer.start().baseUrl() + "sdk/tips?"));
            assertTrue(url, url.contains("gid=YOUR_GAME_ID") && url.contains("ctype=own"));
        }
        return shown;
    }

    @Test
    public void tipsOneShowsAClosableTipAndSucceeds() {
        // Tips 1: a dialog that can be cancelled, and init succeeds.
        assertTrue(shadowOf(tips("1", "success")).isCancelable());
    }

    @Test
    public void tipsFourShowsATipThatCannotBeClosedAndSucceeds() {
        // Tips 4: a dialog that cannot be cancelled, and init still succeeds.
        assertFalse(shadowOf(tips("4", "success")).isCancelable());
    }

    @Test
    public void tipsFiveSucceedsWithoutATip() {
        assertNull(tips("5", "success"));
    }

    private static void answerTip(String statusCode, String data) {
        ToastClass page = (ToastClass) page("initdlg");
        // Answers the tip page in the same envelope form the page uses. Idling afterwards lets any
        // posted exit run.
        page.callback("{\"statusCode\":\"" + statusCode + "\",\"data\":\"" + data + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean wentHome() {
        // Reads and consumes the next started activity and checks that it is the home screen
        // intent.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return home != null && Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME);
    }

    @Test
    public void tipsTwoFailsInitAndAnyAnswerExitsTheGame() {
        // Tips 2 fails init. An answer with empty data leaves the game running, and data 2 exits
        // it to the home screen.
        assertNotNull(tips("2", "fail"));
        assertTrue(logged("onInitFail 初始化失败！msg: strong tips,init fail"));
        answerTip("200", "");
        assertFalse(logged("onExitSuccess"));
        answerTip("200", "2");
        assertTrue(logged("onExitSuccess"));
        assertTrue(wentHome());
    }

    @Test
    public void tipsThreeFailsInitAndOnlyAnswerOneExits() {
        // Tips 3 fails init as well. Data 2 under status 200 does not exit, and status 201 does.
        assertNotNull(tips("3", "fail"));
        assertTrue(logged("onInitFail 初始化失败！msg: strong tips,init fail"));
        answerTip("200", "2");
        assertFalse(logged("onExitSuccess"));
        answerTip("201", "");
        assertTrue(logged("onExitSuccess"));
        assertTrue(wentHome());
    }

    @Test
    public void initCheckedOnAnEmulatorIsRefused() {
        // Marks the device as an emulator; with ischeck 1 the server asks for the check.
        ShadowBuild.setHardware("ranchu");
        SdkServer.ischeck = 1;
        MainActivity game = start(true);
        assertEquals("fail", result());
        assertTrue(logged("onInitFail 初始化失败！msg: not support simulator"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog emu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到当前设备为模拟器，暂不支持在模拟器上运行游戏", shadowOf(emu).getMessage().toString());
        // The dialog's negative button ends the process with status 0, which exitStatus catches.
        // The game activity is also finishing.
        assertEquals(Integer.valueOf(0), exitStatus(() -> {
            emu.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(game.isFinishing());
    }

    @Test
    public void initWithoutCallbackSendsNothingAndRefusedInitFails() {
        prefs("jzgame").edit().putBoolean("firstrun", false).commit();
        LaunchActivity launch = launch();
        // Calling init from LaunchActivity with its own ids shows no dialog. The later request
        // still carries YOUR_GAME_ID, not g1, so this call sent nothing.
        JZYXSDK.init(launch, "g1", "k1", true);
        assertNull(ShadowDialog.getLatestDialog());
        // The init request fails with HTTP 500; the fail message carries false.
        SdkServer.initStatus = 500;
        next(next(launch, GMSplashAdHolder.class), MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("fail", result());
        assertTrue(logged("onInitFail 初始化失败！msg: false"));
        assertEquals("YOUR_GAME_ID", initSent().get("gid"));
        assertEquals(1, SdkServer.requestsTo("sdk/device/init").size());
    }
}
