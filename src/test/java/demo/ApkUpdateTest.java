/*
 * Tests PlatformManager.downloadApk against the local SdkServer. The JSON request's url is fetched
 * into external storage under the package name, and each stage is reported to the game as a
 * "downloadApk|stage|value" entry in ExportJavaFunction.calls. When install permission is missing,
 * a dialog asks for it and nothing is fetched until its positive button is pressed. After a
 * successful download, an ACTION_VIEW install intent for the saved file is started. An unreachable
 * host or a request without a name ends with "failed|0".
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import demo.game.PlatformManager;
import layaair.game.browser.ExportJavaFunction;
import standin.SdkServer;

public class ApkUpdateTest extends AppTest {

    /**
     * Builds the JSON that downloadApk takes. The size query sets the length of the served file,
     * so apk("v2", 1200000) yields a 1,200,000-byte v2.apk.
     */
    private static String apk(String name, int size) {
        return "{\"url\":\"" + SdkServer.start().baseUrl() + "download/" + name + ".apk?size=" + size + "\",\"name\":\"" + name + "\"}";
    }

    /**
     * Waits for the given stage: "complete|0" waits for the entry "downloadApk|complete|0".
     */
    private static void awaitAnswer(String answer) {
        await(answer, () -> ExportJavaFunction.calls.contains("downloadApk|" + answer));
    }

    @Test
    public void downloadsWithProgressAndOpensTheInstaller() {
        MainActivity game = game();
        // Granting install permission up front means no permission dialog is shown.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        PlatformManager.downloadApk(apk("v2", 1200000));
        awaitAnswer("complete|0");

        // A copy is taken so every index below reads the same fixed snapshot.
        List<String> calls = new ArrayList<>(ExportJavaFunction.calls);
        assertEquals("downloadApk|start|0", calls.get(0));
        // The report opens with start at 0 and ends with loading at 100, install_success and
        // complete, in that order.
        assertEquals("downloadApk|loading|100", calls.get(calls.size() - 3));
        assertEquals(List.of("downloadApk|install_success|0", "downloadApk|complete|0"), calls.subList(calls.size() - 2, calls.size()));
        File file = new File(Environment.getExternalStorageDirectory(), game.getPackageName() + "/v2.apk");
        assertEquals(1200000, file.length());
        // Exactly one request is made, so the file is fetched once.
        assertEquals(1, SdkServer.requestsTo("download/v2.apk").size());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
    }

    @Test
    public void installPermissionIsAskedForAndFailuresAreReported() {
        MainActivity game = game();
        PlatformManager.downloadApk(apk("v3", 4000));
        // Without permission, running the looper only shows the dialog: no entry is recorded and
        // no request reaches the server.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("必须授权才能安装APK"));
        assertTrue(ExportJavaFunction.calls.isEmpty() && SdkServer.requestsTo("download/v3.apk").isEmpty());

        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once permission is granted, the positive button starts the download, which then
        // completes.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitAnswer("complete|0");
        List<String> started = new ArrayList<>();
        // Every started activity is drained so the check does not depend on where the settings
        // screen falls among the started intents.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) started.add(i.getAction() + " " + i.getDataString());
        assertTrue(started.toString(), started.contains(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + " package:" + game.getPackageName()));

        ExportJavaFunction.calls.clear();
        // Nothing listens on port 1 of loopback, so the connection fails. start is still reported
        // first, then failed|0.
        PlatformManager.downloadApk("{\"url\":\"http://127.0.0.1:1/v4.apk\",\"name\":\"v4\"}");
        awaitAnswer("failed|0");
        assertEquals("downloadApk|start|0", ExportJavaFunction.calls.get(0));
        ExportJavaFunction.calls.clear();
        // With no name in the JSON, the only entry recorded is failed|0; no start is reported.
        PlatformManager.downloadApk("{\"url\":\"" + SdkServer.start().baseUrl() + "download/v5.apk\"}");
        awaitAnswer("failed|0");
        assertEquals(1, ExportJavaFunction.calls.size());
    }
}
