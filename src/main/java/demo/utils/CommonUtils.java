/*
 * Static utilities shared by the SDK managers: fastjson conversion, package info with fallback
 * values, channel lookup, a connectivity check, launching another app, an encrypted
 * request/response envelope and single-line cache files under the app's cache directory. The
 * envelope methods pair up: getNetEncryptData wraps plaintext as JSON with "traceid" and "data",
 * and getNetDecryptData unwraps a response that carries "code", "traceid" and "data". Most
 * failures are logged and replaced with a fallback value instead of being thrown.
 */
package demo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.qq.e.R;

import demo.utils.encrypt.AESUtils;
import demo.utils.encrypt.RSAUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommonUtils {

    /**
     * Request codes for permission, install and phone-state requests; they must stay distinct so
     * result handlers can tell the requests apart.
     */
    public static int Code_PERMISSION = 1001;
    public static int Code_INSTALLPACKAGES = 1002;
    public static int Code_READ_PHONE_STATE = 1021;

    public static Map jsonStrToObject(String str){
        // Text that is a JSON array or scalar, rather than an object, makes this cast throw
        // ClassCastException.
        return (Map) JSON.parse(str);
    }

    // Object转json字符串
    public static String ObjectTojsonStr(Map obj){
        return JSON.toJSONString(obj);
    }


    // Date转时间戳
    public static int getSecondTimestampTwo(Date date){
        if (null == date) {
            return 0;
        }
        // Truncates milliseconds to whole seconds, e.g. getTime() of 1500 gives "1" and then 1; a
        // null date gives 0.
        String timestamp = String.valueOf(date.getTime()/1000);
        return Integer.valueOf(timestamp);
    }

    //判断表示类型
    public static String getType(Object o){
        // o must be non-null; the result has the form "class java.lang.String".
        return o.getClass().toString();
    }

    //获取渠道应用的名称
    public static String getAppName(Context context) {
        String appName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is a literal string rather than a resource;
            // getString(0) then throws, and the catch falls back to app_name.
            int labelRes = packageInfo.applicationInfo.labelRes;

            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getAppName error " + e);
            appName = context.getString(R.string.app_name);
        }

        return appName;
    }

    //获取渠道应用的版本名
    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getAppVersionName error " + e);
            // The package-info failure paths fall back to "1.0.0" here and to 1 in
            // getAppVersionCode.
            versionName = "1.0.0";
        }
        return versionName;
    }

    //获取渠道应用的版本号
    public static int getAppVersionCode(Context context) {
        int versionCode;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getAppVersionCode error " + e);
            versionCode = 1;
        }
        return versionCode;
    }


    // 获取渠道名
    public static String getAppChannel(Context mContext){

        String channel;
        try {
            // A missing channel resource is caught, and the method returns "".
            channel = mContext.getString(com.zensatra.jdbys.R.string.channel);
        } catch (Exception e){
            Log.e(TAG, "getAppChannel error " + e);
            channel = "";
        }

        return channel;
    }

    private static final String TAG = "CommonUtils";

    /**
     * 判断设备是否有网络连接
     *
     */
    public static boolean networkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Below API 23 this uses the older NetworkInfo type; from API 23 it checks the active
            // network's transports. In both branches only Wi-Fi and cellular count, so Ethernet or
            // other transports return false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
                return false;
            }else {
                // getActiveNetwork returns null when there is no default network, so the result is
                // false.
                final Network n = connectivityManager.getActiveNetwork();
                if (n != null) {
                    final NetworkCapabilities nc = connectivityManager
                            .getNetworkCapabilities(n);
                    if (nc != null) {
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return true;
                        }
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 跳转到其它app
     * @param pkg  pkg
     */
    public static void jumpApp(Activity act, String pkg){
        PackageManager packageManager = act.getPackageManager();
        // The intent is null when the package is not installed or has no launchable activity, and
        // then nothing happens.
        Intent intent = packageManager.getLaunchIntentForPackage(pkg);
        if (intent != null) {
            intent.putExtra("type", "xxx");
            // FLAG_ACTIVITY_NEW_TASK starts the target app in its own task rather than on top of
            // this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        }
    }

    public static String getNetEncryptData(String plaintext){
        String key = "";
        return netEncrypt(key, plaintext);
    }

    public static String getNetDecryptData(String data){
        String result = "null";
        try{
            Map resultMap = jsonStrToObject(data);
            // Decryption runs only when "code" parses to 0. Any other code, or any exception,
            // leaves the literal string "null" rather than Java null.
            if(resultMap != null && resultMap.get("code") != null && Integer.parseInt(resultMap.get("code").toString()) == 0){
                result = netDecrypt(
                        (String)(resultMap.get("traceid")),
                        (String)(resultMap.get("data"))
                );
            }

            Log.d(TAG, "getNetDecryptData data: " + result);
        }catch (Exception e){
            Log.e(TAG, "getNetDecryptData: " +  e);
        }
        return result;
    }

    public static Map getServerData(String result) {

        try {
            Map serverResult = jsonStrToObject(result);
            // A missing "code" throws NullPointerException, which is caught, so the method always
            // returns a map and never null.
            String codeStr = serverResult.get("code").toString();
            int code = Integer.parseInt(codeStr);
            if (code == 0) {
                // A "data" value that is not a JSON object throws ClassCastException here and also
                // ends with an empty map.
                Map serverData = (Map) serverResult.get("data");
                if (serverData == null){
                    // 返回空对象
                    serverData = new HashMap();
                }
                return serverData;
            }
        } catch (Exception e) {
            Log.e(TAG, "getServerData  Exception: " + e);
        }
        return new HashMap();
    }

    private static String netEncrypt(String key, String plaintext){
        try {
            // A random UUID string is made on each call and used as the AES key for the payload.
            // Only its RSA-encrypted form travels, as "traceid", so the receiving side must
            // RSA-decrypt "traceid" before it can AES-decrypt "data".
            UUID uuid = UUID.randomUUID();
            String id = uuid.toString();
            String ciphertext = AESUtils.encrypt(id, plaintext);
            String traceid = RSAUtils.encrypt(id);

            Map map = new HashMap();
            map.put("traceid", traceid);
            map.put("data", ciphertext);

            return ObjectTojsonStr(map);
        }catch (Exception e){
            Log.e("netEncrypt", "error => " + e);
        }
        // Any failure returns the string "null", which callers receive as ordinary text.
        return "null";
    }

    private static String netDecrypt(String traceid,String data){
        try{
            // This reverses netEncrypt: RSA recovers the id, then the id AES-decrypts the payload.
            String id = RSAUtils.decrypt(traceid);
            return AESUtils.decrypt(id, data);
        }catch (Exception e){
            Log.e("netDecrypt", "error => " + e);
        }
        return "null";
    }




    public static void saveCacheData(Context mContext, String fileName, String data) {
        try {
            File cacheFile = new File(mContext.getCacheDir(), fileName);
            if (!cacheFile.exists()) {
                Log.d(TAG, "saveCacheData: file " + cacheFile.exists() + " path: " + cacheFile.getPath());
                cacheFile.createNewFile();
            }
            // FileWriter without append mode replaces the file's contents on every save.
            try (FileWriter fileWriter = new FileWriter(cacheFile)) {
                fileWriter.write(data);
            }

            Log.d(TAG, "saveCacheData fileName: " + fileName + " data: " + data);
        } catch (IOException e) {
            Log.e(TAG, "saveCacheData fileName: " + fileName + " data: " + data + " e: " + e);
        }
    }

    public static String readCacheData(Context mContext, String fileName) {
        try {
            File cacheFile = new File(mContext.getCacheDir(), fileName);
            if (!cacheFile.exists()) {

                // A missing file is created empty, so the first read of a new name returns null
                // from readLine.
                cacheFile.createNewFile();
            }

            FileReader fileReader = new FileReader(cacheFile);
            String data;
            try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                // Only the first line is returned, so saved data that contains line breaks comes
                // back cut short.
                data = bufferedReader.readLine();
            }
            Log.d(TAG, "readCacheData data: " + data);
            return data;
        } catch (IOException e) {
            Log.e(TAG, "readCacheData fileName: " + fileName + " e:" + e);
            // On an I/O error the method returns null instead of throwing.
            return null;
        }
    }
}
