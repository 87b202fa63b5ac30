/*
 * Checks that starting the game sets up UMConfigure and registers a crash callback. The callback
 * field and UMConfigure's app key, channel, init flag and debug log are cleared first, so any
 * value found afterwards must have come from game(). The test then expects the configured app key,
 * channel "jzyx", the init flag, debug logging on, and a callback that returns "crash".
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;

import org.junit.Test;

import java.lang.reflect.Field;

public class UmengTest extends AppTest {

    @Test
    public void gameStartInitsUmengAndRegistersTheCrashCallback() throws Exception {
        // The callback is held in a private static field, reached through reflection.
        Field callback = UMCrash.class.getDeclaredField("mUMCrashCallback");
        callback.setAccessible(true);
        callback.set(null, null);
        UMConfigure.sAppkey = null;
        UMConfigure.sChannel = null;
        UMConfigure.isInit = false;
        // Logging starts off, so isDebugLog() returning true shows game() turned it on.
        UMConfigure.setLogEnabled(false);
        game();
        assertEquals("YOUR_UMENG_APPKEY", UMConfigure.sAppkey);
        assertEquals("jzyx", UMConfigure.sChannel);
        assertTrue(UMConfigure.isInit);
        assertTrue(UMConfigure.isDebugLog());
        assertEquals("crash", ((UMCrashCallback) callback.get(null)).onCallback());
    }
}
