/*
 * Runs the splash screen that a game's launch activity extends. On the first run it shows a web
 * privacy dialog and waits for an answer; on later runs it goes straight to the permission step.
 * Every branch of the permission step ends in splashEnd, which then calls the subclass's gotoGame.
 * The "firstrun" flag in the "jzgame" preferences decides which path onCreate takes, and the
 * dialog listener writes that flag back. CacheHelper holds two string flags: "getAndroidId", set
 * from the dialog answer, and "getPermission", set when the splash ends.
 */
package com.zensatra.sdk.open;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zensatra.common.utils.AppUtils;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.FileUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.sdk.classes.ToastClass;
import com.zensatra.sdk.core.DialogListener;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.helper.OAIDSDKHelper;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.widget.CenterWebViewDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class SplashActivity extends Activity {

    public static final String TAG = "SplashActivity";
    /**
     * Set once splashEnd has run, so a later permission check (for example from onActivityResult)
     * does not start the game a second time.
     */
    private boolean isStartGame;
    /**
     * Shown only on the first run; the answers its listener receives drive the first-run flag and
     * the next step.
     */
    private CenterWebViewDialog privacyDialog;
    private String[] permissions;
    /**
     * Built lazily by showTipDialog and reused on later calls; onDestroy dismisses it and clears
     * the reference.
     */
    private AlertDialog tipDialog;

    public SplashActivity() {
        // These are the three permissions checked by checkPermission; getPermissionHint maps the
        // same codes to display names.
        permissions = new String[]{
                permission.READ_PHONE_STATE,
                permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before any content is set. Together with the
        // fullscreen flag, the splash shows neither a title bar nor a status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Analytics, the OAID helper and CacheHelper are set up before the first-run branch
        // because both branches read or write CacheHelper flags. The OAID library is preloaded
        // only if it is not already loaded.
        AnalyticsManager.getInstance(this);
        if (!OAIDSDKHelper.isLibraryLoaded()) {
            OAIDSDKHelper.preLoad(this);
        }

        CacheHelper.getInstance().init(this);

        SharedPreferences settings = getSharedPreferences("jzgame", Context.MODE_PRIVATE);
        AnalyticsManager.SplashOnCreate(this, null);
        // Defaults to true, so a fresh install shows the privacy dialog; only the "false" and "2"
        // answers set it to false.
        boolean isFirstRun = settings.getBoolean("firstrun", true);
        if (isFirstRun) {
            final SharedPreferences.Editor editor = settings.edit();

            String url = JZAPI.API_NEW_PRIVACY;
            // Appends a ctype query taken from the "data" meta-info JSON. If reading or parsing
            // fails, the stack trace is printed and the bare URL is used. A missing ctype key
            // makes optString return an empty value, which gives a URL ending in "?ctype=".
            try {
                String jsonString = FileUtil.getMetaInfStr(this, "data");
                JSONObject jsonObject = new JSONObject(jsonString);
                String ctype = jsonObject.optString("ctype");
                url = url + "?ctype=" + ctype;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, url);
            privacyDialog = CenterWebViewDialog.newInstance(this, url, ToastClass.getInstance(this), "initdlg", CenterWebViewDialog.DIALOG_TYPE2);
            privacyDialog.setListener(new DialogListener() {
                @Override
                public void onSuccess(String res) {
                    // The "true" and "false" answers only store the flag. "1" shows the tip dialog
                    // and leaves the privacy dialog up. "2" stores false, closes the dialog and
                    // moves on to the permission step.
                    switch (res) {
                        case "true": {
                            // commit writes synchronously, so the flag is already on disk when
                            // this callback returns.
                            editor.putBoolean("firstrun", true).commit();
                            break;
                        }
                        case "false": {
                            editor.putBoolean("firstrun", false).commit();
                            break;
                        }
                        case "1": {
                            showTipDialog();
                            CacheHelper.getInstance().setPopupDate("getAndroidId", "false");
                            break;
                        }
                        case "2": {
                            editor.putBoolean("firstrun", false).commit();
                            privacyDialog.dismiss();
                            checkPermission();
                            // Records "true" here and "false" on answer "1"; the code that reads
                            // this flag lives elsewhere.
                            CacheHelper.getInstance().setPopupDate("getAndroidId", "true");
                            break;
                        }
                    }
                }

                @Override
                public void onFail(String msg) {
                    // Failing or cancelling the privacy dialog ends the whole process, not just
                    // this activity.
                    SplashActivity.this.exit();
                }

                @Override
                public void onCancel(String msg) {
                    SplashActivity.this.exit();
                }

            });
        } else {
            checkPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.SplashResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.SplashPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1024 re-runs the permission step. The isStartGame guard in splashEnd keeps
        // the game from being started twice.
        if (requestCode == 1024) {
            checkPermission();
        }
    }

    private void checkPermission() {
        // Every branch calls splashEnd, so the game starts whether or not the permissions are
        // granted. hasPermission, isMandatory and the "getPermission" flag only decide which
        // branch does it, and the first branch returns early.
        if (!JZYXSDK.hasPermission(this, permissions)) {
            if (!AppUtils.isMandatory(this) && TextUtils.equals("true", CacheHelper.getInstance().getPopupDate("getPermission", "false"))) {
                splashEnd();
                return;
            }
            splashEnd();
        } else {
            splashEnd();
        }
    }

    private void showTipDialog() {
        // The dialog is created on the first call only, so repeated "1" answers reuse one instance
        // instead of stacking dialogs.
        if (tipDialog == null) {
            tipDialog = new AlertDialog.Builder(this, InflaterUtils.getIdByName(this, "style", "JZDialog"))
                    .setTitle("系统提醒")
                    .setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            // Consuming the back key, together with setCancelable(false), means
                            // the dialog can only be closed with one of its two buttons.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                            return false;
                        }
                    })
                    .setMessage("如您不同意，很遗憾我们将无法为您提供服务。\n您可详细阅读《星河用户协议和隐私政策》。")
                    .setNeutralButton("残忍离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The neutral (leave) button ends the process outright.
                            System.exit(0);
                        }
                    })
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The continue button only closes this tip; the privacy dialog was not
                            // dismissed on answer "1", so it is still showing.
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
        }
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed so the dialog window does not outlive the
        // activity.
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Builds a message naming the permission groups in permissionCodes. Storage codes map to one
     * name and phone state to another; unknown codes are skipped and repeats collapse. For
     * example, [WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE] gives two names
     * joined by "、" plus a trailing space, which are formatted into the "common_permission" string
     * resource. Null, empty or all-unknown input returns the fixed fallback text.
     */
    protected String getPermissionHint(Context ctx, List<String> permissionCodes) {
        if (permissionCodes == null || permissionCodes.isEmpty()) {
            return "获取权限失败，请手动授予权限";
        }
        List<String> permissionNames = new ArrayList<String>();
        for (String permissionCode : permissionCodes) {
            String hint = null;
            switch (permissionCode) {
                case permission.READ_EXTERNAL_STORAGE:
                case permission.WRITE_EXTERNAL_STORAGE:
                    hint = "存储权限";
                    break;
                case permission.READ_PHONE_STATE:
                    hint = "电话权限";
                    break;
            }
            if (hint != null && !permissionNames.contains(hint)) {
                permissionNames.add(hint);
            }
        }

        if (!permissionNames.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String permissionName : permissionNames) {
                if (sb.length() == 0) {
                    sb.append(permissionName);
                } else {
                    sb.append("、");
                    sb.append(permissionName);
                }
            }
            sb.append(" ");
            return ctx.getString(InflaterUtils.getIdByName(this, "string", "common_permission"), sb.toString());
        }
        return "获取权限失败，请手动授予权限";
    }

    private void preInit() {
        // Passes an empty parameter map.
        AnalyticsManager.PreInit(this, new HashMap<String, Object>());
    }

    /**
     * privacyDialog is only cleared, not dismissed; finish is followed by System.exit(0), so the
     * process ends at once.
     */
    private void exit() {
        if (privacyDialog != null) {
            privacyDialog = null;
        }
        finish();
        System.exit(0);
    }

    private void splashEnd() {
        // Guards the hand-off so it runs at most once per activity instance.
        if (!isStartGame) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Storing "true" here lets checkPermission take its early-return branch on later
            // launches when the app is not mandatory.
            CacheHelper.getInstance().setPopupDate("getPermission", "true");
            preInit();
            gotoGame();
            isStartGame = true;
        }
    }

    /**
     * Implemented by the subclass to start the game; splashEnd calls it at most once per instance.
     */
    public abstract void gotoGame();

}
