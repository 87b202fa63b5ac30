package demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import demo.game.PlatformManager;
import demo.gromore.GMSplashAdHolder;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;
import standin.SdkServer;

/** Runs the app under Robolectric against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {

    static {
        SdkServer.start().setSystemProperties();
    }

    @Before
    public void freshServer() {
        SdkServer.reset();
        ConchJNI.scripts.clear();
        ExportJavaFunction.calls.clear();
        PlatformManager.version_status = 2; // a debug build: SDKLog prints the callbacks the game gets from the SDK
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every HTTP request in flight is answered and its callback has run. */
    protected static void settle() {
        do {
            await("HTTP answers", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("jzyx-http")));
            shadowOf(Looper.getMainLooper()).idle();
        } while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("jzyx-http")));
    }

    /** A late answer must not land in the next test. */
    @After
    public void allAnswered() {
        settle();
    }

    /** Starts the manifest's launcher as the user would; on a first run it shows the privacy dialog. */
    protected static LaunchActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await("launch screen", () -> ShadowDialog.getLatestDialog() != null || shadowOf(launch).peekNextStartedActivity() != null);
        return launch;
    }

    /** The game as a returning user starts it: privacy agreed and permissions granted on an earlier run, the SDK inited. */
    protected static MainActivity game() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        app.getSharedPreferences("jzgame", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
        app.getSharedPreferences("jzyx_cache", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
        MainActivity game = next(next(launch(), GMSplashAdHolder.class), MainActivity.class);
        await("SDK init", () -> logged("onInitSuccess") && !SdkServer.requestsTo("sdk/popups").isEmpty());
        return game;
    }

    /** Follows the screen that {@code from} starts, checking which one it is. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        await(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        System.out.println("USER SEES  screen " + screen.getSimpleName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The JS interface object a shown web dialog's page talks to. */
    protected static Object page(String name) {
        WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        return shadowOf(web).getJavascriptInterface(name);
    }

    protected static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
