// Stand-in for the phone makers' OAID service (the MSA device-identifier SDK, a device service, not rebuilt).
// Plain behaviour: the OAID is a UUID derived from the device's ANDROID_ID; the device counts as
// unsupported when ANDROID_ID is empty or the system property oaid.supported=false is set.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class MdidSdkHelper {

    public static final int RESULT_OK = 0;
    public static final int RESULT_UNSUPPORTED = 1;

    public interface OaidCallback {
        void onOaid(String oaid);
    }

    private MdidSdkHelper() {
    }

    /** Nothing native to load in the stand-in. */
    public static boolean loadLibrary(Context context) {
        return true;
    }

    /** Answers synchronously: calls back with the OAID and returns RESULT_OK, or returns RESULT_UNSUPPORTED without a call. */
    public static int requestOaid(Context context, OaidCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ("false".equals(System.getProperty("oaid.supported")) || TextUtils.isEmpty(androidId)) {
            return RESULT_UNSUPPORTED;
        }
        callback.onOaid(UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString());
        return RESULT_OK;
    }
}
