package demo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.SdkServer;

public class GameStartTest extends AppTest {

    @Test
    public void returningUserGoesStraightToTheGame() {
        MainActivity game = game();
        assertEquals(game, MainActivity.mMainActivity);
        assertEquals(1, SdkServer.requestsTo("sdk/device/init").size());
    }
}
