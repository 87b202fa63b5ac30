// Stand-in for the TapTap login SDK (a sign-in service, not rebuilt): a sign-in authorises a
// local profile made from the client id and the device, and reports success on the main thread.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TapLoginHelper {

    private static final String TAG = "TapLoginHelper";

    private static Context appContext;
    private static String clientId;
    private static LoginSdkConfig config;
    private static TapLoginResultCallback callback;
    private static Profile currentProfile;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static void init(Context context, String clientId) {
        init(context, clientId, new LoginSdkConfig());
    }

    public static void init(Context context, String clientId, LoginSdkConfig config) {
        appContext = context.getApplicationContext();
        TapLoginHelper.clientId = clientId;
        TapLoginHelper.config = config;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        TapLoginHelper.callback = callback;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void logout() {
        currentProfile = null;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        final TapLoginResultCallback target = callback;
        final AccountGlobalError error;
        final AccessToken token;
        if (appContext == null || clientId == null || clientId.isEmpty()) {
            error = new AccountGlobalError("TapLoginHelper is not initialised with a client id");
            token = null;
        } else {
            String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String unionid = uuid("device:" + device);
            String openid = uuid(clientId + ":" + device);
            currentProfile = new Profile("TapUser_" + openid.substring(0, 8), "", openid, unionid);
            token = new AccessToken(uuid(openid + ":" + System.currentTimeMillis()));
            error = null;
            Log.d(TAG, "authorised " + openid + " region " + config.regionType);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (error != null) {
                    target.onLoginError(error);
                } else {
                    target.onLoginSuccess(token);
                }
            }
        });
    }

    private static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
