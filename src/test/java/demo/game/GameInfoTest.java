/*
 * Checks what the game reads from PlatformManager on a 360x640dp xhdpi screen. initData() returns
 * JSON with name, version, channel and status flags; onPause sends no script before initData and
 * one after. systemInfo answers through ExportJavaFunction with the pixel size, and checkLogin
 * adds no answer and no server request.
 */
package demo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import demo.AppTest;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import standin.SdkServer;

public class GameInfoTest extends AppTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void gameGetsItsDataAndScreenSize() {
        game();
        PlatformManager.onPause();
        // Before initData, onPause sends no script to the game.
        assertTrue(ConchJNI.scripts.isEmpty());
        // The request count is taken here so the final check can show checkLogin sent nothing.
        int requests = SdkServer.requests.size();

        JSONObject data = JSON.parseObject(PlatformManager.initData());
        assertEquals("九州大冒险", data.getString("app_name"));
        assertEquals("1.0.0", data.getString("app_version_name"));
        assertEquals(1, data.getIntValue("app_version_code"));
        assertEquals("jzyx", data.getString("channel"));
        assertEquals(2, data.getIntValue("version_status"));
        assertEquals(0, data.getIntValue("log_status"));
        assertEquals(1, data.getIntValue("alert_status"));
        PlatformManager.onPause();
        // After initData, the same call sends exactly one script.
        assertEquals("[PlatformManager.onPause()]", ConchJNI.scripts.toString());

        PlatformManager.systemInfo("{}");
        // systemInfo answers at once with a single call.
        assertEquals(1, ExportJavaFunction.calls.size());
        String call = ExportJavaFunction.calls.get(0);
        assertTrue(call, call.startsWith("systemInfo|"));
        JSONObject info = JSON.parseObject(call.substring("systemInfo|".length()));
        assertEquals("android", info.getString("deviceType"));
        assertEquals(720, info.getIntValue("screenWidth"));
        assertEquals(1280, info.getIntValue("screenHeight"));

        PlatformManager.checkLogin();
        // No new call and no new request after checkLogin.
        assertEquals(1, ExportJavaFunction.calls.size());
        assertEquals(requests, SdkServer.requests.size());
    }
}
