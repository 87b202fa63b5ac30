/*
 * Fetches the OAID through MdidSdkHelper. preLoad loads the library and stores the result in a
 * static flag, which isLibraryLoaded reads. init requests the OAID and passes it to the
 * AppIdsUpdater given to the constructor.
 */
package com.zensatra.sdk.helper;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

/**
 * 通过手机厂商的 OAID 服务获取 OAID，结果交给 AppIdsUpdater。
 */
public class OAIDSDKHelper {

    /**
     * Static, so one load serves every instance. It stays false until preLoad runs.
     */
    private static boolean isLoaded = false;
    private final AppIdsUpdater mAppIdsUpdater;

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    public OAIDSDKHelper(AppIdsUpdater appIdsUpdater) {
        mAppIdsUpdater = appIdsUpdater;
    }

    /**
     * 预加载 OAID 服务库
     */
    public static void preLoad(Context context) {
        isLoaded = MdidSdkHelper.loadLibrary(context);
    }

    public static boolean isLibraryLoaded() {
        return isLoaded;
    }

    /**
     * 请求 OAID；返回 MdidSdkHelper.RESULT_OK 表示已取得并回调 onIdsValid，其他值表示设备不支持
     */
    public int init(Context context) {
        return MdidSdkHelper.requestOaid(context, new MdidSdkHelper.OaidCallback() {
            @Override
            public void onOaid(String oaid) {
                mAppIdsUpdater.onIdsValid(oaid);
            }
        });
    }
}
