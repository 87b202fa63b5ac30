/*
 * Tests the game's rewarded-video path, where PlatformManager.showVideoAd answers the game through
 * ExportJavaFunction.calls as "showVideoAd|" followed by JSON. show() waits for one new entry,
 * runs the main looper and returns that entry. A ready ad answers success with ecpm, platform and
 * ad-slot info; a failing load answers failed, no network answers noNet, and version_status 4
 * answers a fixed success with ecpm 100.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import demo.game.PlatformManager;
import demo.gromore.GMAdManager;
import layaair.game.browser.ExportJavaFunction;

public class RewardVideoTest extends AppTest {

    private static String show(String name) {
        // The size before the call is the index of this call's answer, read back by get(n).
        int n = ExportJavaFunction.calls.size();
        PlatformManager.showVideoAd(name);
        await("showVideoAd answer", () -> ExportJavaFunction.calls.size() > n);
        shadowOf(Looper.getMainLooper()).idle();
        return ExportJavaFunction.calls.get(n);
    }

    @Test
    public void readyAdsPayTheRewardWithEcpm() {
        game();
        PlatformManager.showSplashAd();
        shadowOf(Looper.getMainLooper()).idle();
        show("coin");
        show("box");
        List<String> calls = ExportJavaFunction.calls;
        assertEquals(2, calls.size());
        for (String call : calls) {
            assertTrue(call, call.startsWith("showVideoAd|"));
            // Strips the "showVideoAd|" prefix to parse the reward JSON.
            JSONObject reward = JSONObject.parseObject(call.substring("showVideoAd|".length()));
            assertEquals("success", reward.getString("type"));
            assertEquals("1.0", reward.getString("ecpm"));
            assertEquals("穿山甲", reward.getString("ad_platform"));
            assertTrue(reward.getString("info").contains("广告位ID：" + GMAdManager.rewardId()));
        }
        // The name of the last video shown, "box", stays in rewardVideoName.
        assertEquals("box", GMAdManager.rewardVideoName);
    }

    @Test
    public void notReadyFailsNoNetworkAndReviewBuildsSkipTheAd() {
        // The failure switch covers only the first load and is cleared in finally so it cannot
        // leak into later tests.
        System.setProperty("gromore.fail", "no fill");
        try {
            game();
            PlatformManager.showSplashAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("showVideoAd|{\"type\":\"failed\"}", show("coin"));
        } finally {
            System.clearProperty("gromore.fail");
        }
        // One more call still answers failed; the call after it succeeds.
        assertEquals("showVideoAd|{\"type\":\"failed\"}", show("coin"));
        assertTrue(show("coin").contains("\"type\":\"success\""));

        ConnectivityManager cm = (ConnectivityManager) MainActivity.mMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the answer is noNet.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("showVideoAd|{\"type\":\"noNet\"}", show("coin"));
        // This static is not reset here; TestApp restores it when the next test starts the
        // application.
        PlatformManager.version_status = 4;
        assertEquals("showVideoAd|{\"type\":\"success\",\"ecpm\":\"100\"}", show("coin"));
    }
}
