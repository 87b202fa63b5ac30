/*
 * Walks the first start as a user would meet it and prints each step with show(): the launcher
 * screen, its privacy dialog loading the agreement page, the page answering "agreed", then the
 * splash and game activities. The notice dialog is answered by granting permissions and tapping
 * its positive button, after which the test waits for SDK init. It prints SDK callbacks, server
 * requests and calls into the game, and checks for exactly one device init request and that the
 * started game activity is MainActivity.mMainActivity.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.zensatra.sdk.classes.ToastClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import demo.gromore.GMSplashAdHolder;
import layaair.game.browser.ExportJavaFunction;
import standin.SdkServer;

/** README's start: the launcher on a first run, the privacy page answered, the splash ad, the game and the SDK's init. */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Activity launch = launch();
        show("screen " + launch.getClass().getSimpleName());
        Dialog privacy = ShadowDialog.getLatestDialog();
        WebView web = findWebView(privacy.getWindow().getDecorView());
        show("dialog " + privacy.getClass().getSimpleName() + " loads " + shadowOf(web).getLastLoadedUrl());
        // The privacy dialog's web view must load a page under the local server's
        // privacy/agreement_vendor path.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(SdkServer.start().baseUrl() + "privacy/agreement_vendor"));

        show("the privacy page answers: agreed (2)");
        ((ToastClass) page("initdlg")).callback("{\"statusCode\":\"200\",\"data\":\"2\"}");
        Activity splash = next(launch, GMSplashAdHolder.class);
        MainActivity game = next(splash, MainActivity.class);

        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        show("dialog: " + shadowOf(notice).getMessage());
        // Permissions are granted before the tap so the SDK sees them granted when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        show("the user taps " + notice.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " and grants the permissions");
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("SDK init", () -> logged("onInitSuccess"));
        settle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("myLog_JZSDKManager")) {
            show("SDK callback: " + item.msg);
        }
        for (SdkServer.Request r : SdkServer.requests) {
            show("server got: " + r);
        }
        // Exactly one device init request reaches the server on a first run.
        assertEquals(1, SdkServer.requestsTo("sdk/device/init").size());
        assertEquals(game, MainActivity.mMainActivity);
        for (String call : ExportJavaFunction.calls) {
            show("game received: " + call);
        }
    }

    static void show(String what) {
        // Each step goes to standard output prefixed "USER SEES", so the test's output reads as a
        // transcript of the start.
        System.out.println("USER SEES  " + what);
    }
}
