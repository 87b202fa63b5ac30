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

import java.util.List;

import demo.game.PlatformManager;
import layaair.game.browser.ExportJavaFunction;

public class AdsTest extends AppTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fullVideo(int answers) {
        PlatformManager.showFullVideoAd("{}");
        await("showFullVideoAd answer", () -> ExportJavaFunction.calls.size() >= answers);
    }

    @Test
    public void splashThenBannerNativeInterstitialAndFullVideo() {
        MainActivity game = game();
        assertTrue(logged("load splash ad success"));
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

        fullVideo(1);
        idle();
        fullVideo(2);
        assertEquals(List.of("showFullVideoAd|success", "showFullVideoAd|success"), ExportJavaFunction.calls);
    }

    @Test
    public void failedLoadsStillStartTheGameAndShowNothing() {
        System.setProperty("gromore.fail", "no fill");
        try {
            MainActivity game = game();
            assertTrue(logged("load splash ad error"));
            PlatformManager.showSplashAd();
            idle();
            PlatformManager.showBannerAd("{}");
            PlatformManager.showNativeAd("{}");
            PlatformManager.showInteractionAd("{}");
            PlatformManager.showFullVideoAd("{}");
            idle();
            assertEquals(0, ((ViewGroup) game.findViewById(R.id.banner_container)).getChildCount());
            assertFalse(logged("showAd success") || logged("onInterstitialClosed"));
            assertTrue(ExportJavaFunction.calls.isEmpty());
        } finally {
            System.clearProperty("gromore.fail");
        }
        ConnectivityManager cm = (ConnectivityManager) MainActivity.mMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        fullVideo(1);
        PlatformManager.version_status = 4;
        fullVideo(2);
        assertEquals(List.of("showFullVideoAd|noNet", "showFullVideoAd|success"), ExportJavaFunction.calls);
    }
}
