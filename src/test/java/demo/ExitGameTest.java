/*
 * Checks PlatformManager.exitGame. A "version" key is stored as the new game version, also written
 * to game_version.txt, and the activity finishes. A "ver" key changes nothing and leaves the game
 * running. Each later call overwrites the stored version.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import demo.game.PlatformManager;
import demo.game.VersionConfig;
import demo.utils.CommonUtils;

public class ExitGameTest extends AppTest {

    @Test
    public void exitStoresTheNewVersionAndClosesTheGame() {
        MainActivity game = game();
        assertEquals("1.0.0", VersionConfig.getNewGameVersion(game));
        PlatformManager.exitGame("{\"ver\":\"2.0.0\"}");
        assertFalse(game.isFinishing());
        assertEquals("1.0.0", VersionConfig.getNewGameVersion(game));

        // Only this key both finishes the activity and replaces the stored 1.0.0.
        PlatformManager.exitGame("{\"version\":\"1.0.7\"}");
        assertTrue(game.isFinishing());
        assertEquals("1.0.7", VersionConfig.getNewGameVersion(game));
        PlatformManager.exitGame("{\"version\":\"1.1.0\"}");
        assertEquals("1.1.0", VersionConfig.getNewGameVersion(game));
        assertEquals("{\"version\":\"1.1.0\"}", CommonUtils.readCacheData(game, "game_version.txt"));
    }
}
