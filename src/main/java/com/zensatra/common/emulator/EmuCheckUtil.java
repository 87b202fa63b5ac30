/*
 * Reports whether the device looks like an emulator by matching android.os.Build fields against
 * fixed prefixes, substrings and exact values, where any single match returns true. The startsWith
 * and contains helpers treat a null Build field as no match, so an absent value never throws.
 */
package com.zensatra.common.emulator;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器检测：根据 android.os.Build 中的常见模拟器特征判断。
 */
public class EmuCheckUtil {

    public static boolean mayOnEmulator(Context context) {
        // BRAND and DEVICE are the only combined test: a generic brand alone does not count, and
        // both must start with "generic".
        return startsWith(Build.FINGERPRINT, "generic")
                || startsWith(Build.FINGERPRINT, "unknown")
                || contains(Build.MODEL, "google_sdk")
                || contains(Build.MODEL, "Emulator")
                || contains(Build.MODEL, "Android SDK built for")
                || contains(Build.MANUFACTURER, "Genymotion")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || contains(Build.HARDWARE, "vbox86")
                || (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic"))
                || "sdk".equals(Build.PRODUCT)
                || "google_sdk".equals(Build.PRODUCT)
                || startsWith(Build.PRODUCT, "sdk_")
                || contains(Build.PRODUCT, "vbox86p");
    }

    private static boolean startsWith(String s, String prefix) {
        return s != null && s.startsWith(prefix);
    }

    private static boolean contains(String s, String part) {
        return s != null && s.contains(part);
    }
}
