/*
 * Gathers device identifiers into public static fields: init keeps the activity and fills
 * androidId, oaid and mac, while updateImeiAndOaid can later add the IMEI. The nested MacInfo
 * picks a MAC source by API level and falls back to a second source when the first returns
 * nothing. The activity sits in a static field, so init must run before updateImeiAndOaid, which
 * reads it.
 */
package demo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class DevicesUtils {
    private static String TAG = "DevicesUtil";
    /**
     * imei is set only by updateImeiAndOaid, so it stays empty after init alone.
     */
    public static String imei = "";
    public static String androidId = "";
    public static String oaid = "";
    public static String mac = "";

    private static Activity mActivity;

    //初始化
    public static void init(Activity act) {
        // Assigned first because the lookups below and any later updateImeiAndOaid call read this
        // field.
        mActivity = act;
        androidId = getAndroidId(mActivity);
        oaid = getOaid();
        mac = MacInfo.getMac(mActivity);
        Log.d(TAG, " androidId: " + androidId + " oaid: " + oaid + " mac: " + mac);

    }

    /**
     * Acts only when READ_PHONE_STATE is granted; otherwise it logs and the callback is never
     * called. Below API 29 (Q) it also reads the IMEI, catching a NullPointerException from that
     * read; from Q on only oaid is refreshed. success is then called with no arguments.
     */
    private static void updateImeiAndOaid(CallBack callback) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            int apilevel = Build.VERSION.SDK_INT;
            String oaids = getOaid();
            if (apilevel < Build.VERSION_CODES.Q) {
                try {
                    imei = telephonyManager.getDeviceId();
                    oaid = oaids;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                oaid = oaids;
            }
            callback.success();
            Log.d(TAG, "imei: " + imei + " oaids: " + oaid);
        } else {
            Log.d(TAG, "无电话权限");
        }
    }


    public static void checkPhonePermission(CallBack callback) {

    }

    /**
     * Maps a null ANDROID_ID to an empty string so callers never get null.
     */
    private static String getAndroidId(Context context) {

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        } else {
            return "";
        }

    }

    private static String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        } else {
            return "";
        }
    }

    private static String getOaid() {
        String oaid = "";

        return oaid;
    }


    /**
     * 通过多种方式来获取MAC地址
     */
    private static class MacInfo {
        private static String TAG = "MacInfo";


        /**
         * 获取mac
         */
        public static String getMac(Context cxt) {
            // Below M (23) it asks WifiManager; on exactly M it tries the network interfaces, then
            // the sysfs files; above M it tries the interfaces, then WifiManager. A null context
            // or a null final result gives an empty string, never null.
            if (cxt == null) {
                return "";
            }
            String strMac = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                strMac = getMacBySystemInterface(cxt);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                strMac = getMacByJavaAPI();
                if (TextUtils.isEmpty(strMac)) {
                    strMac = getMacShell();
                }
            } else {
                strMac = getMacByJavaAPI();
                if (TextUtils.isEmpty(strMac)) {
                    strMac = getMacBySystemInterface(cxt);
                }
            }
            if (strMac == null) {
                return "";
            }
            return strMac;
        }


        /**
         * Uses the application context, and returns empty only when the WifiManager service is
         * null.
         */
        private static String getMacBySystemInterface(Context context) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                return wifi.getConnectionInfo().getMacAddress();
            }
            return "";
        }

        /**
         * Uses the first interface named wlan0 or eth0. If that interface has no address, the scan
         * stops there and null is returned; null is also returned when nothing matches or any
         * exception occurs.
         */
        public static String getMacByJavaAPI() {
            String strMacAddr = null;
            try {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nwi = en.nextElement();
                    if ("wlan0".equals(nwi.getName()) || "eth0".equals(nwi.getName())) {
                        byte[] buf = nwi.getHardwareAddress();
                        if (buf == null || buf.length == 0) {
                            break;
                        }
                        StringBuilder sb = new StringBuilder();
                        // %02X prints a negative byte as its unsigned value, so bytes 0x0A and
                        // 0xFF give "0A:FF:", which the steps below turn into "0a:ff".
                        for (int i = 0; i < buf.length; i++) {
                            sb.append(String.format("%02X:", buf[i]));
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        strMacAddr = sb.toString();
                        strMacAddr = strMacAddr.toLowerCase(Locale.getDefault());
                        break;
                    }
                }
            } catch (Exception e) {
            }
            return strMacAddr;
        }

        /**
         * Returns the first line of the first readable file in this order, or null if every read
         * fails.
         */
        public static String getMacShell() {
            try {
                String[] strArr = new String[]{"/sys/class/net/wlan0/address", "/sys/class/net/eth0/address", "/sys/devices/virtual/net/wlan0/address"};
                for (int i = 0; i < strArr.length; i++) {
                    try {
                        String macStr = readMac(strArr[i]);
                        if (macStr != null) {
                            return macStr;
                        }
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        /**
         * Returns the first line, or null on any error; each close has its own try so one failing
         * close does not skip the other.
         */
        private static String readMac(String file) {
            FileReader fr = null;
            BufferedReader in = null;
            String result = null;
            try {
                fr = new FileReader(file);
                in = new BufferedReader(new FileReader(file), 1024);
                result = in.readLine();
            } catch (Exception e) {
            } finally {
                try {
                    if (fr != null) {
                        fr.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
            return result;
        }
    }

    /**
     * success is varargs so updateImeiAndOaid can call it with no values; failed defaults to doing
     * nothing, so implementers may override only success.
     */
    public interface CallBack {
        void success(String... s);

        default void failed(String error) {
            //失败回调
        }
    }
}
