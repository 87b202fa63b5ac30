/*
 * Wraps the Unicorn customer service library in a lazily created singleton. qyInit reads the app
 * key from manifest meta-data and initializes Unicorn with the application context. setQYUser and
 * logout call Unicorn directly. openServiceActivity remembers the last non-empty group id.
 */
package com.zensatra.sdk.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qiyukf.unicorn.api.Unicorn;

/**
 * 七鱼客服：初始化（appKey 取自 manifest meta-data QY_APP_KEY）、用户绑定、打开客服页、登出。
 */
public class CustomeServiceManager {

    private static final String TITLE = "在线客服";
    private static CustomeServiceManager mInstance;
    /**
     * 最近一次打开客服时使用的客服组
     */
    private String mGroupId = "";

    public static synchronized CustomeServiceManager getInstance() {
        if (mInstance == null) {
            mInstance = new CustomeServiceManager();
        }
        return mInstance;
    }

    public void qyInit(Context context) {
        String appKey = null;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // If the meta-data bundle or the key is missing, appKey stays null, and null is still
            // passed to Unicorn.init.
            appKey = meta == null ? null : meta.getString("QY_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Unicorn.init(context.getApplicationContext(), appKey);
    }

    public void setQYUser(Context context, String uid) {
        Unicorn.setUser(uid);
    }

    public void openServiceActivity(Context context, String groupId) {
        // A null or empty groupId reuses the previous group. Before any group is set, that is the
        // empty string.
        if (!TextUtils.isEmpty(groupId)) {
            mGroupId = groupId;
        }
        Unicorn.openServiceActivity(context, TITLE, mGroupId);
    }

    public String getServiceGroupId() {
        return mGroupId;
    }

    public void logout() {
        Unicorn.logout();
    }
}
