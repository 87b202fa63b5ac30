/*
 * Drives the game's ad entry points under Robolectric and checks what each one shows. The splash
 * runs at start. Banner and native ads add a view to a container and remove it again.
 * Interstitials log a close, and full videos report an answer that is recorded in
 * ExportJavaFunction.calls. Failure is forced through the "gromore.fail" system property, which
 * each test clears in a finally block so it cannot reach later tests in the same JVM. Work that
 * PlatformManager posts to the main looper is run with idle() before each assert, and full-video
 * answers are awaited by counting the recorded calls.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.zensatra.jdbys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import demo.game.PlatformManager;
import demo.game.SDKConfig;
import demo.gromore.GMInterstitialFullAdHolder;
import layaair.game.browser.ExportJavaFunction;

public class AdsTest extends AppTest {

    /**
     * Runs the tasks already queued on the main looper, so views added or removed by posted work
     * exist before the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The answers argument is the total number of entries expected so far, not the count for this
     * call, because calls builds up through a test and is cleared only before each test. For
     * example, the second full video in a test passes 2.
     */
    private static void fullVideo(int answers) {
        PlatformManager.showFullVideoAd("{}");
        await("showFullVideoAd answer", () -> ExportJavaFunction.calls.size() >= answers);
    }

    @Test
    public void splashThenBannerNativeInterstitialAndFullVideo() {
        MainActivity game = game();
        assertTrue(logged("load splash ad success"));
        // After the looper runs, the roleid of this roletype 3 payload ("r9") becomes
        // PlatformManager.userID.
        PlatformManager.submitExtraData("{\"roletype\":3,\"roleid\":\"r9\",\"rolename\":\"Hero\",\"rolelevel\":1,\"sid\":\"s1\",\"sname\":\"S1\",\"time\":\"1\"}");
        idle();
        assertEquals("r9", PlatformManager.userID);

        ViewGroup banner = game.findViewById(R.id.banner_container);
        PlatformManager.showBannerAd("{}");
        idle();
        assertEquals(1, banner.getChildCount());
        PlatformManager.hideBannerAd("{}");
        idle();
        assertEquals(0, banner.getChildCount());

        ViewGroup content = game.findViewById(android.R.id.content);
        // The existing children are counted first so the check only needs exactly one added view,
        // whatever the game already put in the content view.
        int views = content.getChildCount();
        PlatformManager.showNativeAd("{}");
        idle();
        assertEquals(views + 1, content.getChildCount());
        PlatformManager.hideNativeAd("{}");
        idle();
        assertEquals(views, content.getChildCount());

        PlatformManager.showInteractionAd("{}");
        idle();
        assertTrue(logged("onInterstitialClosed"));

        // The first answer is awaited and the looper idled before the second show, so the list
        // ends with exactly two successes.
        fullVideo(1);
        idle();
        fullVideo(2);
        assertEquals(List.of("showFullVideoAd|success", "showFullVideoAd|success"), ExportJavaFunction.calls);
    }

    @Test
    public void failedLoadsStillStartTheGameAndShowNothing() {
        // With "no fill" set, ad loads report an error, as the splash error log shows. The game is
        // still reached because game() only returns once MainActivity has started.
        System.setProperty("gromore.fail", "no fill");
        try {
            MainActivity game = game();
            assertTrue(logged("load splash ad error"));
            // A splash show after a failed load must show nothing: no "showAd success" log
            // appears.
            PlatformManager.showSplashAd();
            idle();
            PlatformManager.showBannerAd("{}");
            PlatformManager.showNativeAd("{}");
            PlatformManager.showInteractionAd("{}");
            // A failed full video answers "failed" exactly once, which is the only entry the list
            // holds here.
            PlatformManager.showFullVideoAd("{}");
            idle();
            assertEquals(0, ((ViewGroup) game.findViewById(R.id.banner_container)).getChildCount());
            assertFalse(logged("showAd success") || logged("onInterstitialClosed"));
            assertEquals(List.of("showFullVideoAd|failed"), ExportJavaFunction.calls);
        } finally {
            System.clearProperty("gromore.fail");
        }
        // Once the property is cleared, removing the active network makes the next full video
        // answer "noNet" (the second entry). With version_status set to 4, the same network state
        // yields "success" as the third entry.
        ConnectivityManager cm = (ConnectivityManager) MainActivity.mMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        fullVideo(2);
        PlatformManager.version_status = 4;
        fullVideo(3);
        assertEquals(List.of("showFullVideoAd|failed", "showFullVideoAd|noNet", "showFullVideoAd|success"), ExportJavaFunction.calls);
    }

    @Test
    public void splashLoadTimeoutStillStartsTheGame() {
        // "timeout" makes the splash load time out; game() returning shows that the game still
        // starts afterwards.
        System.setProperty("gromore.fail", "timeout");
        try {
            game();
            assertTrue(logged("onAdLoadTimeout"));
        } finally {
            System.clearProperty("gromore.fail");
        }
    }

    /**
     * Unlike logged(), which only reports whether a line exists, this counts every close line.
     * ShadowLog keeps the whole test's logs, so the count is cumulative.
     */
    private static long closes() {
        return ShadowLog.getLogs().stream().filter(l -> String.valueOf(l.msg).contains("onInterstitialClosed")).count();
    }

    @Test
    public void eachGroupShowsItsOwnAdsOneAfterAnother() {
        // The static id arrays are swapped for two-entry groups and restored in finally, so later
        // tests see the configured ids again.
        String[] bannerIds = SDKConfig.gm_bannerId, fullIds = SDKConfig.gm_interstitialFullId;
        SDKConfig.gm_bannerId = new String[]{"banner-a", "banner-b"};
        SDKConfig.gm_interstitialFullId = new String[]{"interstitial-full-a", "interstitial-full-b"};
        try {
            MainActivity game = game();
            PlatformManager.showSplashAd();
            // Preloading logs a groupId line for each id in the interstitial group, so both
            // entries are loaded.
            GMInterstitialFullAdHolder.preloadAd();
            idle();
            assertTrue(logged("groupId: interstitial-full-a") && logged("groupId: interstitial-full-b"));

            ViewGroup banner = game.findViewById(R.id.banner_container);
            PlatformManager.showBannerAd("{}");
            idle();
            // After the close button removes the banner, a second show puts exactly one banner
            // back.
            banner.getChildAt(0).performClick(); // the banner's close button
            idle();
            assertEquals(0, banner.getChildCount());
            PlatformManager.showBannerAd("{}");
            idle();
            assertEquals(1, banner.getChildCount());
        } finally {
            SDKConfig.gm_bannerId = bannerIds;
            SDKConfig.gm_interstitialFullId = fullIds;
        }

        // Two full videos requested back to back, with no wait between them, both answer success.
        PlatformManager.showFullVideoAd("{}");
        PlatformManager.showFullVideoAd("{}");
        await("two full videos", () -> ExportJavaFunction.calls.size() >= 2);
        assertEquals(List.of("showFullVideoAd|success", "showFullVideoAd|success"), ExportJavaFunction.calls);

        // Two interstitials queued before a single idle still close twice. Three more, shown one
        // at a time, bring the running count to 5 (2 + 3).
        PlatformManager.showInteractionAd("{}");
        PlatformManager.showInteractionAd("{}");
        idle();
        assertEquals(2, closes());
        for (int i = 0; i < 3; i++) {
            PlatformManager.showInteractionAd("{}");
            idle();
        }
        assertEquals(5, closes());

        ViewGroup content = MainActivity.mMainActivity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // The sequence is: show, then hide and show again before idling, then a third show. The
        // content still gains only one view, so repeated shows do not stack, and one hide removes
        // it.
        PlatformManager.showNativeAd("{}");
        idle();
        PlatformManager.hideNativeAd("{}");
        PlatformManager.showNativeAd("{}");
        idle();
        PlatformManager.showNativeAd("{}");
        idle();
        assertEquals(views + 1, content.getChildCount());
        PlatformManager.hideNativeAd("{}");
        idle();
        assertEquals(views, content.getChildCount());
    }
}
