/*
 * Tests how the SDK logs a player in and what the game hears back. It covers the login page opened
 * by PlatformManager.login, auto-login from cached credentials through auth/quickLogin, WeChat
 * authorisation through WXEntryActivity, and code login through auth/ar. The game's answers are
 * read from ExportJavaFunction.calls as "login|" plus a JSON object. The server side is read from
 * SdkServer's recorded requests and from the status fields the tests set on it. The helpers are
 * static so other tests can reuse the page login.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zensatra.jdbys.wxapi.WXEntryActivity;
import com.zensatra.sdk.classes.LoginClass;
import com.zensatra.sdk.open.JZYXSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import demo.game.PlatformManager;
import layaair.game.browser.ExportJavaFunction;
import standin.SdkServer;

public class LoginTest extends AppTest {

    /** Lets the answers to this test's requests arrive here rather than in the next test. */
    /** The login page's answer: statusCode and, as a JSON string, the user it logged in. */
    static String answer(String uid, String token) {
        try {
            // username is derived from the uid, so u1 gives name_u1. The token is left out
            // entirely when it is null, which is how the missing-token case is built.
            JSONObject user = new JSONObject().put("method", "login").put("uid", uid).put("username", "name_" + uid);
            if (token != null) {
                user.put("token", token);
            }
            // The user object is serialised first and stored as a string in data, matching the
            // page's own JSON-within-JSON answer.
            return new JSONObject().put("statusCode", "200").put("data", user.toString()).toString();
        } catch (JSONException e) {
            // JSONException is checked, and wrapping it lets callers such as Runnable lambdas use
            // this method without a throws clause.
            throw new AssertionError(e);
        }
    }

    /** Waits for a new web dialog to show and returns the URL it loads. */
    static String webDialog(Dialog before) {
        // The dialog is compared by identity with the one seen before the login started, so a page
        // still showing from an earlier step does not count.
        await("web dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Logs in the way the game does, the login page answering with this user; returns the page's URL. */
    static String loginByPage(Runnable login, String uid) {
        Dialog before = ShadowDialog.getLatestDialog();
        // Counted before the login so that the wait below ends on this login's answer, not an
        // earlier one.
        int calls = ExportJavaFunction.calls.size();
        login.run();
        String url = webDialog(before);
        // The page's path is s/a under the server's base URL, and the assertion message shows the
        // URL that failed.
        assertTrue(url, url.startsWith(SdkServer.start().baseUrl() + "s/a?"));
        ((LoginClass) page("login")).callback(answer(uid, "tok_" + uid));
        await("login answer", () -> ExportJavaFunction.calls.size() > calls);
        return url;
    }

    static String lastCall() {
        // Throws if the game has not been called yet, so callers wait for a call first.
        return ExportJavaFunction.calls.get(ExportJavaFunction.calls.size() - 1);
    }

    private static void cacheUser(String uid, String token) {
        // commit() writes synchronously, so the cached user is in place before game() starts the
        // SDK. The account is acc_ plus the uid, so u3 gives acc_u3, which the welcome toast
        // shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("jzyx_cache", Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putString("token", token).putString("account", "acc_" + uid)
                .putBoolean("isAutoLogin", true).commit();
    }

    @Test
    public void loginPageLogsTheGameIn() {
        game();
        assertFalse(JZYXSDK.isLogin());
        String url = loginByPage(PlatformManager::login, "u1");
        assertEquals("login|{\"uid\":\"u1\",\"type\":\"onLoginSuccess\",\"token\":\"tok_u1\"}", lastCall());
        assertTrue(JZYXSDK.isLogin());
        assertTrue(url, url.contains("gid=YOUR_GAME_ID") && url.contains("ctype=own") && url.contains("deviceid="));
        // Once it has answered, the login page is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the new user is asked whether it may auto-login next time
        await("auto-login check", () -> SdkServer.requestsTo("auth/quickLogin").size() == 1);
        assertEquals("u1", SdkServer.requestsTo("auth/quickLogin").get(0).params.get("uid"));
        assertEquals("tok_u1", SdkServer.requestsTo("auth/quickLogin").get(0).params.get("access_token"));
    }

    @Test
    public void loginPageCancelFailAndWrongConfiguration() {
        game();
        // Three page answers in turn: 301 is a cancel, a 200 user without a token fails, and 500
        // fails with its data as the message.
        Runnable[] pageAnswers = {
                () -> ((LoginClass) page("login")).callback("{\"statusCode\":\"301\",\"data\":\"\"}"),
                () -> ((LoginClass) page("login")).callback(answer("u2", null)),
                () -> ((LoginClass) page("login")).callback("{\"statusCode\":\"500\",\"data\":\"refused\"}"),
        };
        for (Runnable pageAnswer : pageAnswers) {
            // Taken on each pass so that webDialog waits for this pass's page and the await waits
            // for this pass's answer.
            Dialog before = ShadowDialog.getLatestDialog();
            int calls = ExportJavaFunction.calls.size();
            PlatformManager.login();
            webDialog(before);
            pageAnswer.run();
            await("login answer", () -> ExportJavaFunction.calls.size() > calls);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertTrue(logged("onLoginFail 登录失败，msg: refused"));
        // a code login on a build without WeChat login
        JZYXSDK.login("abc");
        assertTrue(logged("onLoginFail 登录失败，msg: fail,configuration error"));
        // Four answers in order: the cancel, the two failing pages, then the code login's failure.
        // None of them sent an auth/ar request.
        assertEquals("[login|{\"type\":\"onLoginCancel\"}, login|{\"type\":\"onLoginFail\"}, login|{\"type\":\"onLoginFail\"}, "
                + "login|{\"type\":\"onLoginFail\"}]", ExportJavaFunction.calls.toString());
        assertFalse(JZYXSDK.isLogin());
        assertTrue(SdkServer.requestsTo("auth/ar").isEmpty());
    }

    @Test
    public void cachedUserAutoLogsIn() {
        cacheUser("u3", "t3");
        game();
        PlatformManager.login();
        // No page is answered because the cached user logs in by itself, so the test only waits
        // for the first game call.
        await("auto-login", () -> !ExportJavaFunction.calls.isEmpty());
        assertEquals("login|{\"uid\":\"u3\",\"type\":\"onLoginSuccess\",\"token\":\"t3\"}", lastCall());
        List<SdkServer.Request> sent = SdkServer.requestsTo("auth/quickLogin");
        assertEquals(1, sent.size());
        assertEquals("t3", sent.get(0).params.get("access_token"));
        assertEquals("acc_u3,欢迎进入游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(JZYXSDK.isLogin());
    }

    @Test
    public void autoLoginRefusedFailsOrFallsBackToThePage() {
        cacheUser("u4", "t4");
        game();
        // With 500 from quickLogin the cached auto-login fails outright.
        SdkServer.quickLoginStatus = 500;
        PlatformManager.login();
        await("auto-login fail", () -> !ExportJavaFunction.calls.isEmpty());
        assertEquals("login|{\"type\":\"onLoginFail\"}", lastCall());

        // With 300 the login falls back to the page. Afterwards isAutoLogin reads false even with
        // true as the default, so the cached flag was overwritten with false rather than removed.
        SdkServer.quickLoginStatus = 300;
        loginByPage(PlatformManager::login, "u5");
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("jzyx_cache", Context.MODE_PRIVATE).getBoolean("isAutoLogin", true));
        assertTrue(lastCall().contains("\"uid\":\"u5\""));
    }

    /** WeChat's answer to the app, sent the way WeChat sends it (its SDK's message channel). */
    private static Intent weChatAnswers(int errCode, String code) {
        // Builds the response as the WeChat SDK would, serialises it into a Bundle and sends it
        // through MMessageActV2 to this app's package. The activity that the send starts is
        // returned so a test can launch it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=wx0000standin";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void weChatAuthorisesThroughWXEntryActivity() {
        // gtype is set to wxandroid and WeChat's package is installed in the shadow package
        // manager, and with both in place the login goes to WXEntryActivity instead of the page.
        SdkServer.gtype = "wxandroid";
        MainActivity game = game();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // the user refuses in WeChat, then logs in again and agrees
        for (int errCode : new int[]{-4, 0}) {
            PlatformManager.login();
            // Peeks first so the wait does not consume the request. The get on the next line then
            // takes it.
            await("WeChat asked", () -> shadowOf(game).peekNextStartedActivityForResult().requestCode == 200);
            ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
            assertEquals(WXEntryActivity.class.getName(), asked.intent.getComponent().getClassName());
            assertEquals("wx0000standin", asked.intent.getStringExtra("appId"));
            assertEquals("standin-secret", asked.intent.getStringExtra("appSecret"));
            // setup() runs the entry activity, which launches WeChat asking for the
            // snsapi_userinfo scope.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, asked.intent).setup().get();
            Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
            assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
            // A second WXEntryActivity receives WeChat's answer and the first one must finish. Its
            // result is then handed to the game by hand through callOnActivityResult.
            Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(errCode, "abc" + errCode)).setup();
            assertTrue(entry.isFinishing());
            shadowOf(game).callOnActivityResult(asked.requestCode, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        }
        await("WeChat login", () -> !ExportJavaFunction.calls.isEmpty());
        // Only the agreeing pass, with code abc0, reached auth/ar. The refusal, whose code was
        // abc-4, sent nothing.
        assertEquals(1, SdkServer.requestsTo("auth/ar").size());
        SdkServer.Request ar = SdkServer.requestsTo("auth/ar").get(0);
        assertEquals("{\"code\":\"abc0\"}", ar.params.get("params"));
        assertEquals("1", ar.params.get("plat"));
        assertTrue(lastCall(), lastCall().matches("login\\|\\{\"uid\":\"wx\\w{10}\",\"type\":\"onLoginSuccess\",\"token\":\"\\w{32}\"}"));
        assertTrue(JZYXSDK.isLogin());
    }

    @Test
    public void codeLogin() {
        SdkServer.gtype = "wxandroid";
        game();
        // An empty code is only logged. auth/ar ends with three requests, for c1 to c3, so it sent
        // no request.
        JZYXSDK.login("");
        assertTrue(logged("wxCode is null"));
        JZYXSDK.login("c1");
        await("code login", () -> ExportJavaFunction.calls.size() == 1);
        assertTrue(lastCall().contains("onLoginSuccess"));

        // With triAuthStatus at 500, code c2 still reaches auth/ar but the login ends in
        // onLoginFail.
        SdkServer.triAuthStatus = 500;
        JZYXSDK.login("c2");
        await("refused code login", () -> ExportJavaFunction.calls.size() == 2);
        assertEquals("login|{\"type\":\"onLoginFail\"}", lastCall());

        // an account under the anti-addiction rules finishes its login on the addiction page
        SdkServer.triAuthStatus = 200;
        // With addictUrl set, login c3 opens exactly that URL in a web dialog, and answering that
        // page like the login page logs in u6.
        SdkServer.addictUrl = SdkServer.start().baseUrl() + "addict?uid=x";
        Dialog before = ShadowDialog.getLatestDialog();
        JZYXSDK.login("c3");
        assertEquals(SdkServer.addictUrl, webDialog(before));
        ((LoginClass) page("login")).callback(answer("u6", "t6"));
        await("addict page login", () -> ExportJavaFunction.calls.size() == 3);
        assertTrue(lastCall().contains("\"uid\":\"u6\""));
        List<SdkServer.Request> sent = SdkServer.requestsTo("auth/ar");
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            // Pass i carries code c(i+1), so i = 0 expects {"code":"c1"}.
            assertEquals("{\"code\":\"c" + (i + 1) + "\"}", sent.get(i).params.get("params"));
        }
    }
}
