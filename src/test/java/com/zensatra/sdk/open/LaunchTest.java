/*
 * Tests the launch flow and shares three helpers with the other SDK tests: packing channel data
 * into the app's APK, opening a named SharedPreferences file, and catching System.exit. A first
 * run shows the privacy page, and its answers decide whether the game starts, the dialog stays
 * open, or the app exits. Later runs skip it and start the game after the permission step. The
 * permission hint text is built from the denied groups.
 */
package com.zensatra.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zensatra.sdk.classes.ToastClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import demo.AppTest;
import demo.LaunchActivity;
import demo.MainActivity;
import demo.gromore.GMSplashAdHolder;
import standin.SdkServer;

public class LaunchTest extends AppTest {

    /** Packs META-INF/data into the file the app reads as its own APK. */
    public static void channelData(String json) throws Exception {
        // The temp file is removed when the JVM ends. It holds one entry written as UTF-8.
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/data"));
            zip.write(json.getBytes("UTF-8"));
        }
        // Pointing sourceDir at the file makes the app read it as its own APK.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the action with System.exit refused; returns the exit status asked for, or null if none. */
    static Integer exitStatus(Runnable action) {
        // A one-element array lets the anonymous manager record the status.
        final Integer[] status = {null};
        // checkPermission is overridden to allow everything, so only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                // The thrown exception stops the exit and is swallowed below, so the test keeps
                // running.
                status[0] = s;
                throw new SecurityException("exit " + s);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the refused exit
        } finally {
            // Removing the manager in finally keeps later tests free of it, even when the action
            // fails in another way.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    private ToastClass privacyPage;

    private LaunchActivity firstRun() {
        LaunchActivity launch = launch();
        privacyPage = (ToastClass) page("initdlg");
        return launch;
    }

    private void answer(String data) {
        // null becomes {"statusCode":"500"} with no data. "2" becomes
        // {"statusCode":"200","data":"2"}.
        privacyPage.callback("{\"statusCode\":\"" + (data == null ? "500\"}" : "200\",\"data\":\"" + data + "\"}"));
    }

    /**
     * First run with channel data and a cached cgid 300. The privacy URL carries both. Agreeing
     * leads to the game, and the init request includes the Android ID.
     */
    @Test
    public void firstRunAgreedPrivacyGoesToGameAndInitSendsAndroidId() throws Exception {
        channelData("{\"ctype\":\"tt01\"}");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        prefs("jzyx_cache").edit().putString("cgid", "300").commit(); // a channel id cached on an earlier run
        LaunchActivity launch = firstRun();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals(SdkServer.start().baseUrl() + "privacy/agreement_vendor?ctype=tt01&cgid=300",
                shadowOf(findWebView(privacy.getWindow().getDecorView())).getLastLoadedUrl());

        // Answer 2 agrees: the dialog closes, firstrun is stored false, and the splash and game
        // start.
        answer("2");
        assertFalse(privacy.isShowing());
        assertFalse(prefs("jzgame").getBoolean("firstrun", true));
        next(next(launch, GMSplashAdHolder.class), MainActivity.class);
        assertTrue(launch.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("init", () -> logged("onInitSuccess"));
        assertEquals("a1b2c3d4e5f60718", SdkServer.requestsTo("sdk/device/init").get(0).params.get("androidid"));
    }

    @Test
    public void privacyAnswersBeforeAgreeingKeepTheDialog() {
        LaunchActivity launch = firstRun();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // true and false answers only store firstrun. 7 is ignored and the same dialog stays.
        answer("true");
        assertTrue(prefs("jzgame").getBoolean("firstrun", false));
        answer("false");
        assertFalse(prefs("jzgame").getBoolean("firstrun", true));
        answer("7");
        assertSame(privacy, ShadowDialog.getLatestDialog());

        // Answer 1 shows the tip dialog and stores getAndroidId as false. A second 1 adds no
        // dialog.
        answer("1");
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(tip).getMessage().toString().contains("星河用户协议和隐私政策"));
        assertEquals("false", prefs("jzyx_cache").getString("getAndroidId", ""));
        int shown = ShadowDialog.getShownDialogs().size();
        answer("1");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(tip.isShowing());
        // Closing the tip returns to the privacy dialog, and no activity has been started.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("tip closed", () -> !tip.isShowing());
        assertTrue(privacy.isShowing());
        assertNull(shadowOf(launch).peekNextStartedActivity());

        answer("2");
        next(launch, GMSplashAdHolder.class);
    }

    @Test
    public void leavingOrCancellingThePrivacyPageExits() {
        LaunchActivity launch = firstRun();
        // Both ways out end with status 0. The tip's neutral button does not finish the activity.
        // A 500 answer finishes it, never stores firstrun and starts nothing.
        answer("1");
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Integer.valueOf(0), exitStatus(() -> {
            tip.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }));
        assertFalse(launch.isFinishing());

        assertEquals(Integer.valueOf(0), exitStatus(() -> answer(null)));
        assertTrue(launch.isFinishing());
        assertFalse(prefs("jzgame").contains("firstrun"));
        assertNull(shadowOf(launch).peekNextStartedActivity());
    }

    @Test
    public void laterRunWithoutPermissionsStartsGameOnce() {
        // A later run shows no dialog and stores getPermission as true.
        prefs("jzgame").edit().putBoolean("firstrun", false).commit();
        LaunchActivity launch = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("true", prefs("jzyx_cache").getString("getPermission", ""));
        // A single result delivery starts GMSplashAdHolder. The empty peek shows nothing else was
        // started.
        launch.onActivityResult(1024, 0, null);
        assertEquals(GMSplashAdHolder.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(launch).peekNextStartedActivity());
    }

    @Test
    public void permissionHintNamesEachDeniedGroupOnce() {
        prefs("jzgame").edit().putBoolean("firstrun", false).commit();
        LaunchActivity launch = launch();
        // Two storage permissions and one phone permission are denied. Each group is named once,
        // storage first and then phone.
        String all = launch.getPermissionHint(launch, Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE));
        assertEquals("获取存储权限、电话权限 失败，请手动授予权限", all);
        assertEquals("获取电话权限 失败，请手动授予权限", launch.getPermissionHint(launch, Collections.singletonList(Manifest.permission.READ_PHONE_STATE)));
        // null, an empty list, or only a permission outside these groups all give the generic
        // hint.
        for (java.util.List<String> none : Arrays.asList(null, Collections.<String>emptyList(), Collections.singletonList(Manifest.permission.CAMERA))) {
            assertEquals("获取权限失败，请手动授予权限", launch.getPermissionHint(launch, none));
        }
    }
}
