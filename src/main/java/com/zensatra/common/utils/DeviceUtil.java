/*
 * Reads device and network facts from system services, Build and Settings.Secure. Most String
 * getters return "" rather than null when a value cannot be had, so callers can pass the result on
 * without a null check.
 */
package com.zensatra.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息。
 */
public class DeviceUtil {

    /** 运营商名称，取不到时为空串。 */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device with no telephony service gives a null manager, and that yields "" rather than
        // throwing.
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** IMEI，只在已授予 READ_PHONE_STATE 且系统允许读取时返回，否则为空串。 */
    @SuppressWarnings("deprecation")
    public static String getDeviceNo(Context context) {
        // Without READ_PHONE_STATE the method returns "" at once, before any TelephonyManager
        // call.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            // Android 10+ refuses the IMEI to ordinary apps.
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure can return null for ANDROID_ID, which is mapped to "".
        return id == null ? "" : id;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a network that is connected now counts. A connecting network, no active network or
        // a missing ConnectivityManager all give false.
        return info != null && info.isConnected();
    }
}
