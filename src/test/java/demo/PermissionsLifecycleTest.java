/*
 * Three separate checks on the SDK running inside the game. Runtime permissions are asked for
 * through JZYXSDK and answered as the system would answer them. An OAID cached in preferences must
 * reach the game and the device-init request. The activity lifecycle must reach the game's
 * scripts, the floating ball and AppLog.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.open.IPermissionListener;
import com.zensatra.sdk.open.JZYXSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import demo.game.PlatformManager;
import layaair.game.browser.ConchJNI;
import standin.SdkServer;

public class PermissionsLifecycleTest extends AppTest {

    @Test
    public void permissionsAskedAndAnswered() {
        MainActivity game = game();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Neither permission is held at the start.
        assertFalse(JZYXSDK.hasPermission(game, asked));
        List<String> answers = new ArrayList<>();
        // Records each callback in order, so the result can be checked as one string.
        IPermissionListener listener = new IPermissionListener() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                answers.add("granted " + granted + " " + isAll);
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                answers.add("denied " + denied);
            }
        };
        JZYXSDK.getPermission(game, asked, listener);
        // The request runs through a fragment tagged jzyx_permission_request, which starts the
        // system's permission activity for a result.
        await("system asked", () -> game.getFragmentManager().findFragmentByTag("jzyx_permission_request") != null);
        Intent system = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(asked), Arrays.asList(system.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        // the user allows the camera and refuses the microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(game).receiveResult(system, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        // One result calls both methods: granted first, with isAll false because only one of the
        // two was allowed, then denied.
        assertEquals("[granted [android.permission.CAMERA] false, denied [android.permission.RECORD_AUDIO]]", answers.toString());
        await("request removed", () -> game.getFragmentManager().findFragmentByTag("jzyx_permission_request") == null);
        // held permissions answer at once without asking
        assertTrue(JZYXSDK.hasPermission(game, new String[]{Manifest.permission.CAMERA}));
        answers.clear();
        JZYXSDK.getPermission(game, new String[]{Manifest.permission.CAMERA}, listener);
        // Already-held permissions are answered before getPermission returns, with isAll true
        // because everything asked for was held.
        assertEquals("[granted [android.permission.CAMERA] true]", answers.toString());
    }

    @Test
    public void cachedOaidIsSentAndGiven() {
        // Written before game() so that the SDK finds the OAID when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("jzyx_cache", Context.MODE_PRIVATE).edit()
                .putString("oaid", "oaid-7").commit();
        game();
        assertEquals("oaid-7", JZYXSDK.getOaid());
        // The first device-init request carries the cached OAID.
        assertEquals("oaid-7", SdkServer.requestsTo("sdk/device/init").get(0).params.get("oaid"));
    }

    @Test
    public void lifecycleReachesPluginsBallAndGame() {
        MainActivity game = game();
        game.onPause();
        // A pause before initData and login reaches no script.
        assertTrue(ConchJNI.scripts.isEmpty());
        PlatformManager.initData();
        LoginTest.loginByPage(JZYXSDK::login, "u1");
        View ball = FloatViewManager.getInstance(game).getJzFloatLayout();
        await("ball", () -> ball != null && ball.getVisibility() == View.VISIBLE);
        // Cleared so that only the pause and resume below are counted.
        AppLog.events.clear();
        game.onPause();
        // Pausing hides the ball at once, and resuming shows it again after the main looper runs.
        assertEquals(View.GONE, ball.getVisibility());
        game.onResume();
        await("ball back", () -> ball.getVisibility() == View.VISIBLE);
        // Exactly one onPause and one onResume reach the game's scripts, since the first pause
        // sent none.
        assertEquals("[PlatformManager.onPause(), PlatformManager.onResume()]", ConchJNI.scripts.toString());
        assertEquals(2, AppLog.events.size());
        assertTrue(AppLog.events.get(0).contains("\"event\":\"pause\""));
        assertTrue(AppLog.events.get(1).contains("\"event\":\"resume\""));
    }
}
