/*
 * Tests the SDK's operations popups against a local server whose popups list each test sets, then
 * count shown web dialogs by page path. play() opens the game and logs in through the login page.
 * request() sends one popup request of a given type, waits for a new "data:" line in the
 * PopupManager log and runs the main looper so the answer's dialogs appear. shown() counts those
 * dialogs and item() builds one popup entry as JSON. Daily templates are moved to the next day by
 * rewriting their "date"+template entry in the jzyx_cache preferences.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zensatra.sdk.classes.ActiveDialogClass;
import com.zensatra.sdk.manager.PopupManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import demo.game.PlatformManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.SdkServer;

/** Job 8: operations popups from the popups address, their count/day/switch rules and the page's redirects. */
public class PopupTest extends LoggedInBase {

    @Test
    public void loginShowsTheOperationsPopups() throws Exception {
        String base = SdkServer.start().baseUrl();
        // The second entry carries the redirect "from=login", which the next assertions expect
        // appended to its page URL after "&".
        SdkServer.popups = "[" + item("login", "31", "0", 0, "pop/a", "") + "," + item("login", "32", "0", 0, "pop/b", "from=login") + "]";
        play();
        await("two popups", () -> shown("pop/") == 2);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String url = url(d);
            if (url.contains("pop/")) {
                // && binds tighter than ||, so a pop/a URL only needs the prefix while a pop/b URL
                // must also end with "&from=login".
                assertTrue(url, url.startsWith(base + "pop/a?") || url.startsWith(base + "pop/b?") && url.endsWith("&from=login"));
                for (String p : new String[]{"uid=u1", "token=t1", "gid=YOUR_GAME_ID", "ctype=own", "username=n1"}) {
                    assertTrue(url, url.contains(p));
                }
                // item() sets size_x to "50", and each popup window is expected at half the
                // display width in pixels.
                assertEquals(game.getResources().getDisplayMetrics().widthPixels / 2, d.getWindow().getAttributes().width);
            }
        }
    }

    @Test
    public void countDayAndSwitchRules() throws Exception {
        SdkServer.tipStatus = "101111";
        play();
        // Template 24 shows once (times "1", ways 1); its date literal becomes a %s placeholder so
        // each phase can give the server a different date through String.format.
        String daily = item("levelup", "24", "1", 1, "pop/daily", "").replace("\"date\":\"2024-05-01\"", "\"date\":\"%s\"");
        // Template 21 allows two showings, 22 has times "0" and ways 0, 23 has is_show false, and
        // 25 has no url but a content field pointing at pop/content.
        String others = item("levelup", "21", "2", 0, "pop/two", "") + "," + item("levelup", "22", "0", 0, "pop/any", "") + ","
                + item("levelup", "23", "0", 0, "pop/hidden", "").replace("\"is_show\":true", "\"is_show\":false") + ","
                + item("levelup", "25", "0", 0, "", "").replace("\"content\":\"\"", "\"content\":\"" + SdkServer.start().baseUrl() + "pop/content\"");
        SdkServer.popups = "[" + others + "," + String.format(daily, "2024-05-01") + "]";
        // Three levelup (type 3) requests, each waited for and settled before the next.
        for (int i = 0; i < 3; i++) {
            request(3);
        }
        // Expected after three requests: pop/two stops at its limit of 2, pop/any and pop/content
        // show every time (3), the hidden entry never shows, and the daily one shows once.
        assertEquals("2 3 0 1 3", shown("pop/two") + " " + shown("pop/any") + " " + shown("pop/hidden") + " " + shown("pop/daily") + " " + shown("pop/content"));
        // The server's date moves forward and the stored day for template 24 moves back, so one
        // more request shows pop/any a fourth time and pop/daily a second time while pop/two stays
        // at 2.
        SdkServer.popups = "[" + others + "," + String.format(daily, "2024-05-02") + "]";
        yesterday("24");
        request(3);
        assertEquals("2 4 2", shown("pop/two") + " " + shown("pop/any") + " " + shown("pop/daily"));
        // A type 2 request must not produce a log line containing event_name=pay.
        PopupManager.getInstance().requestActiveData(game, 2);
        assertFalse(logged("event_name=pay"));
    }

    @Test
    public void dailyPopupsComeBackOnTheNextDayEach() throws Exception {
        play();
        SdkServer.popups = "[" + item("levelup", "26", "1", 1, "pop/d26", "") + "," + item("levelup", "27", "1", 1, "pop/d27", "") + "]";
        request(3);
        // A second request on the same day shows neither daily template again.
        request(3);
        assertEquals("1 1", shown("pop/d26") + " " + shown("pop/d27"));
        yesterday("26");
        yesterday("27");
        // With both stored days moved back, each daily template comes back once on the next
        // request.
        request(3);
        assertEquals("2 2", shown("pop/d26") + " " + shown("pop/d27"));
    }

    /** The day a daily template was last counted becomes yesterday, as on the next day. */
    private void yesterday(String template) {
        // Yesterday is now minus 86,400,000 ms (24 hours), formatted in the default time zone as
        // yyyy-MM-dd.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // commit() writes synchronously, so the next request already reads the earlier day.
        game.getSharedPreferences("jzyx_cache", Context.MODE_PRIVATE).edit().putString("date" + template, day).commit();
    }

    @Test
    public void pageRedirects() throws Exception {
        String base = SdkServer.start().baseUrl();
        SdkServer.popups = "[" + item("login", "41", "0", 0, "pop/r", "") + "]";
        play();
        // Registers a launcher activity for package com.example.other so the package-launch
        // redirect has something to resolve.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.other";
        other.activityInfo.name = "com.example.other.Main";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other"), other);
        // Each case holds a status code, the redirect's data JSON, and the expected "action
        // data-or-package" of the activity started, or null when none is: 503 views a URL, 504
        // launches the package, 502 and 501 start nothing.
        String[][] cases = {
                {"503", "{\"url\":\"" + base + "news\"}", Intent.ACTION_VIEW + " " + base + "news"},
                {"504", "{\"apk\":\"com.example.other\"}", Intent.ACTION_MAIN + " com.example.other"},
                {"502", "{\"tap_name\":\"service\"}", null},
                {"501", "{}", null},
        };
        for (String[] c : cases) {
            await("popup", () -> popup() != null && popup().isVisible());
            // The popup's web view exposes its JavaScript interface under the name "android", and
            // it is an ActiveDialogClass.
            ActiveDialogClass js = (ActiveDialogClass) shadowOf(findWebView(popup().getView())).getJavascriptInterface("android");
            js.redirect("{\"statusCode\":\"" + c[0] + "\",\"data\":" + c[1] + "}");
            shadowOf(Looper.getMainLooper()).idle();
            // Every redirect code closes the popup.
            assertNull(c[0], popup());
            Intent started = shadowOf(game).getNextStartedActivity();
            // The started intent is described by its data URI when it has one, otherwise by its
            // component's package name.
            assertEquals(c[0], c[2], started == null ? null : started.getAction() + " "
                    + (started.getData() != null ? started.getData() : started.getComponent().getPackageName()));
            // No PopWebViewDialog is left open either, including after the 502 case that names a
            // tab.
            assertNull(game.getFragmentManager().findFragmentByTag("PopWebViewDialog"));
            PopupManager.getInstance().requestActiveData(game, 4);
        }
    }

    @Test
    public void laterGameScreenAndDownloads() throws Exception {
        SdkServer.popups = "[" + item("login", "41", "0", 0, "pop/r", "") + "]";
        play();
        await("popup", () -> popup() != null && popup().isVisible());
        // With activity checks on, starting an intent that resolves to no activity throws instead
        // of being only recorded.
        shadowOf(game.getApplication()).checkActivities(true);
        // Hands the page an APK download with a content length of 1 byte.
        shadowOf(findWebView(popup().getView())).getDownloadListener()
                .onDownloadStart(SdkServer.start().baseUrl() + "game.apk", "", "", "application/vnd.android.package-archive", 1L);
        ((ActiveDialogClass) shadowOf(findWebView(popup().getView())).getJavascriptInterface("android")).redirect("{\"statusCode\":\"501\",\"data\":{}}");
        idle();
        assertNull(popup());
        // A new game screen replaces the old one; the type 4 request must then show the popup on
        // the new screen.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupManager.getInstance().requestActiveData(game, 4);
        await("popup on the new screen", () -> popup() != null && popup().isVisible());
        ((ActiveDialogClass) shadowOf(findWebView(popup().getView())).getJavascriptInterface("android")).redirect("{\"statusCode\":\"501\",\"data\":{}}");
        idle();
        assertNull(popup());
    }

    private void play() throws Exception {
        game = game();
        PlatformManager.login();
        answerLoginPage();
    }

    private DialogFragment popup() {
        // Null when no fragment carries PopupManager.POPUP_DIALOG_MARK as its tag.
        return (DialogFragment) game.getFragmentManager().findFragmentByTag(PopupManager.POPUP_DIALOG_MARK);
    }

    private void request(int type) {
        // The count is taken before the request so the await below only passes on this request's
        // answer.
        int answers = answers();
        PopupManager.getInstance().requestActiveData(game, type);
        await("popups answer", () -> answers() > answers);
        // Runs the main looper so dialogs posted by the answer are shown before anything is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int answers() {
        // Counts log lines under the tag PopupManager that begin with "data:", one per server
        // answer.
        return (int) ShadowLog.getLogsForTag("PopupManager").stream().filter(m -> m.msg.startsWith("data:")).count();
    }

    private static int shown(String page) {
        // Shown dialogs stay in Robolectric's list, so counts add up over the whole test; dialogs
        // without a web view are left out.
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> findWebView(d.getWindow().getDecorView()) != null && url(d).contains(page)).count();
    }

    private static String item(String event, String template, String times, int ways, String page, String redirect) {
        // An empty page gives an empty url, as template 25 uses together with content.
        String url = page.isEmpty() ? "" : SdkServer.start().baseUrl() + page;
        // Tests edit is_show, content and date by exact string replacement, so these literals must
        // stay exactly as written here.
        return "{\"is_show\":true,\"times\":\"" + times + "\",\"times_ways\":" + ways + ",\"date\":\"2024-05-01\",\"template_id\":\"" + template
                + "\",\"size_x\":\"50\",\"size_y\":\"60\",\"url\":\"" + url + "\",\"content\":\"\",\"redirect\":\"" + redirect + "\",\"cancelable\":true,\"event_name\":\"" + event + "\"}";
    }
}
