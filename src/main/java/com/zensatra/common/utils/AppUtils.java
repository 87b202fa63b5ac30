/*
 * Offers static helpers that close down the app and read a flag from packaged data. exitApp asks
 * getActivitiesByApplication for every Activity the process has recorded, finishes each one, then
 * ends the process. getActivitiesByApplication walks private framework fields by reflection, going
 * from the Application to its loaded-package object, then to the activity thread and its map of
 * activity records. isMandatory parses a JSON string obtained through FileUtil and turns its
 * agreement entry into a boolean.
 */
package com.zensatra.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AppUtils {
    /**
     * 退出App
     */
    public static void exitApp(Application application) {
        List<Activity> list = getActivitiesByApplication(application);
        // A null list means the reflective lookup failed; the process still exits below.
        if (list != null && !list.isEmpty()) {
            for (Activity a : list) {
                a.finish();
            }
        }
        // Exit status 0 ends the process even if some activities could not be found or finished.
        System.exit(0);
    }

    /**
     * 通过反射读取ActivityThread中记录的Activity，失败时返回null
     */
    public static List<Activity> getActivitiesByApplication(Application application) {
        List<Activity> list = new ArrayList<>();
        try {
            Field loadedApkField = Application.class.getDeclaredField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(application);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            //找到mActivities字段
            Field mActivitiesField = activityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(activityThread);
            // Only a Map value is walked; any other type leaves the list empty rather than null.
            if (mActivities instanceof Map) {
                Map<Object, Object> arrayMap = (Map<Object, Object>) mActivities;
                for (Map.Entry<Object, Object> entry : arrayMap.entrySet()) {
                    Object value = entry.getValue();
                    Class<?> activityRecordClass = value.getClass();
                    // A missing field or failed cast on any record throws and is caught below, so
                    // one bad record makes the whole call return null.
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(value);
                    list.add(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    public static boolean isMandatory(Context context) {
        // Starts as true, so a missing or empty string, malformed JSON or any other agreement
        // value all give true; only agreement equal to "force" gives false.
        boolean mandatory = true;
        try {
            String result = FileUtil.getMetaInfStr(context, "data");
            if(!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                if(json.has("agreement") && TextUtils.equals("force",json.optString("agreement"))){
                    mandatory = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mandatory;
    }
}
