/*
 * Checks the heartbeat that the SDK schedules after a login. Each heartbeat shows up as a start of
 * TimeService. services() counts those starts and drains them from Robolectric's started-service
 * queue. run() then executes the last start the way Android would and checks how many user/xt
 * requests SdkServer has recorded. The tests move time with idle(), so the gaps between starts and
 * the effects of role data and logout can be asserted in seconds.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.zensatra.sdk.Service.TimeService;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import demo.game.PlatformManager;
import standin.SdkServer;

/** Job 9: heartbeats after login. TimeService is instrumented so that its clock is Robolectric's (set to a real date), which idleFor moves. */
@Config(instrumentedPackages = "com.zensatra.sdk.Service")
public class HeartBeatTest extends LoggedInBase {

    /**
     * Intent of the most recent TimeService start that services() found. run() builds its service
     * from it, so services() must have counted at least one start first.
     */
    private Intent started;

    @Test
    public void heartbeatsAfterLogin() throws Exception {
        SystemClock.setCurrentTimeMillis(1735689600000L);
        play();
        assertEquals(1, services());
        run(1);
        SdkServer.Request xt = SdkServer.requestsTo("user/xt").get(0);
        assertEquals("u1|t1|YOUR_GAME_ID|1", String.join("|", xt.params.get("uid"), xt.params.get("token"), xt.params.get("gid"), xt.params.get("status")));
        await("xt popup request", () -> SdkServer.requestsTo("sdk/popups").stream().anyMatch(r -> "xt".equals(r.params.get("event_name"))));
        // Sixty seconds later a second start comes, yet running it leaves the server at one
        // heartbeat.
        idle(60);
        assertEquals(1, services());
        run(1);
        // A further 130 seconds brings two starts, and running the last of them makes the second
        // heartbeat.
        idle(130);
        assertEquals(2, services());
        run(2);
    }

    @Test
    public void roleDataDelaysTheNextBeatAndLogoutStopsThem() throws Exception {
        play();
        assertEquals(1, services());
        idle(40);
        PlatformManager.submitExtraData("{\"roletype\":3,\"roleid\":\"r1\",\"rolename\":\"Hero\",\"rolelevel\":1,\"sid\":\"s1\",\"sname\":\"One\",\"time\":1}");
        await("role data", () -> logged("submi success"));
        // In heartbeatsAfterLogin a start came within 60 seconds of login. Here, after role data,
        // none has come by 95 seconds and one comes by 105.
        idle(55);
        assertEquals(0, services());
        idle(10);
        assertEquals(1, services());
        JZYXSDK.logout();
        idle(600);
        assertEquals(0, services());
        // No start in this test was run until now. Zero therefore shows that the service started
        // after the role data sends no heartbeat once the user has logged out.
        run(0);
    }

    private void play() throws Exception {
        game = game();
        PlatformManager.login();
        answerLoginPage();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** How many times the heartbeat started TimeService since the last look. */
    private int services() {
        // The main looper is idled first so that starts posted to it happen before the queue is
        // read. Reading consumes each intent, which makes counts per look and discards other
        // services' starts.
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(TimeService.class.getName())) {
                started = i;
                n++;
            }
        }
        return n;
    }

    /** Runs the service as Android would; afterwards the server has had {@code beats} heartbeats. */
    private void run(int beats) {
        // startCommand(0, 1) passes no flags and start id 1. The service is expected to stop
        // itself, and the request count it is checked against is cumulative for the whole test.
        TimeService service = Robolectric.buildService(TimeService.class, started).create().startCommand(0, 1).get();
        await("service run", () -> shadowOf(service).isStoppedBySelf());
        settle();
        assertEquals(beats, SdkServer.requestsTo("user/xt").size());
    }
}
