/*
 * Application subclass that, at process start, turns logging on and preloads the device identifier
 * helper. It then gives the analytics manager a map whose "analytics_data" entry holds either the
 * decoded advert data or the literal string "null", and finally publishes itself as the static
 * instance.
 */
package com.zensatra.sdk.open;

import android.app.Application;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.helper.OAIDSDKHelper;
import com.zensatra.sdk.manager.AnalyticsManager;

import java.util.HashMap;

public class JZYXApplication extends Application {

    private static Application instance;

    public static Application getApplication() {
        return instance;
    }

    public static void setInstance(Application instance) {
        JZYXApplication.instance = instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 日志开关
        JLog.setLogOn(true);
        // 预先初始化一次
        OAIDSDKHelper.preLoad(this);

        // data 为空
        String advertData = "";
        HashMap<String, Object> hashMap = new HashMap<>();
        // 第三方初始化监听
        if (!TextUtils.isEmpty(advertData)) {
            String analyticsData = Utils.decodeToString(advertData);
            JZCore.getInstance().setAppContext(this);
            JZInfo.getInstance().setAppParams(analyticsData);
            hashMap.put("analytics_data", analyticsData);
            AnalyticsManager.getInstance(this);
            AnalyticsManager.ApplicationOnCreate(this, hashMap);
        } else {
            // With no advert data the key still gets the text "null", so both branches give the
            // analytics manager an analytics_data entry.
            hashMap.put("analytics_data", "null");
            AnalyticsManager.getInstance(this);
            AnalyticsManager.ApplicationOnCreate(this, hashMap);
        }
        // The instance is set last, so getApplication still returns null for anything called
        // during the steps above.
        setInstance(this);
    }
}
