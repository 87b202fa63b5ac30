/*
 * Keeps a process-wide set of account, device and popup values in memory, each backed by the
 * private SharedPreferences file named by SP_NAME. getInstance hands out the single lazily created
 * object, and init must run before the getters and setters because it opens the preferences and
 * loads the cached fields. Setters update the field and commit synchronously. Device getters
 * compute a value through DeviceUtil when the cached one is empty, then store it. The popup and
 * analytics helpers read and write arbitrary keys directly, with no in-memory copy.
 */
package com.zensatra.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CacheHelper {
    /**
     * Public and static, so callers can also read or replace the instance without going through
     * getInstance.
     */
    public static CacheHelper mInstance;
    /* 自动登录的账号 */
    private String account;
    /* 是否给自动登录打个标识 */
    private boolean isAutoLogin;
    /* 首次运行的标志 */
    private boolean isFirstRun;
    private Context mContext;
    /* 用于记录全局配置的SharePrefrences */
    private SharedPreferences mSharePrefernces;
    private static final String SP_NAME = "jzyx_cache";
    private String androidid;
    private static boolean isCacheInited;
    /* 手机的型号 */
    private String phoneModel;
    /* 屏幕尺寸 */
    private String screenSize;
    /* 手机的IMEI值 */
    private String imei;
    /* 唯一设备号 */
    private String deviceno;
    /* 系统版本 */
    private String sysOs;
    /* 用户平台Id */
    private String uid;
    /* 用户平台的token */
    private String userToken;
    private boolean isSwitched = false;
    /* 渠道id */
    private String cgid;
    /* 广告id */
    private String oaid;
    /* 广告key*/
    private String ggkey;

    /*当前view被隐藏时的时间戳*/
    private long hideViewTime;

    /**
     * Synchronized on the class so two threads calling at once cannot create two instances; the
     * object still needs init before use.
     */
    public synchronized static CacheHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CacheHelper();
        }
        return mInstance;
    }

    /**
     * Each call reopens the file and reloads every field, replacing in-memory values with stored
     * ones; strings default to empty, firstrun defaults to true and hide_time to 0.
     */
    public void init(Context ctx) {
        mContext = ctx;
        mSharePrefernces = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        imei = mSharePrefernces.getString("imei", "");
        oaid = mSharePrefernces.getString("oaid", "");
        androidid = mSharePrefernces.getString("androidId", "");
        phoneModel = mSharePrefernces.getString("phoneModel", "");
        screenSize = mSharePrefernces.getString("screenSize", "");
        sysOs = mSharePrefernces.getString("sysOs", "");
        account = mSharePrefernces.getString("account", "");
        uid = mSharePrefernces.getString("uid", "");
        userToken = mSharePrefernces.getString("token", "");
        deviceno = mSharePrefernces.getString("deviceno", "");
        isSwitched = mSharePrefernces.getBoolean("isSwitch", false);
        isAutoLogin = mSharePrefernces.getBoolean("isAutoLogin", false);
        hideViewTime = mSharePrefernces.getLong("hide_time", 0);
        cgid = mSharePrefernces.getString("cgid", "");
        isFirstRun = mSharePrefernces.getBoolean("firstrun", true);
        ggkey = mSharePrefernces.getString("ggkey", "");
        // Set only after every field is loaded; getIsInited reports this flag, which is static and
        // so stays true for the rest of the process.
        isCacheInited = true;
    }

    public String getCgid() {
        return cgid;
    }

    public void setCgid(String cgid) {
        this.cgid = cgid;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putString("cgid", this.cgid);
        // commit writes synchronously on the calling thread, so the value is on disk when the
        // setter returns.
        edit.commit();
    }
    public String getGgkey() {
        return ggkey;
    }

    public void setGgkey(String ggkey) {
        this.ggkey = ggkey;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putString("ggkey", this.ggkey);
        edit.commit();
    }
    public void setHideViewTime(long t){
        hideViewTime = t;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putLong("hide_time", this.hideViewTime);
        edit.commit();
    }

    public long getHideViewTime() {
        return hideViewTime;
    }

    public boolean getAnalyticeInterfaceOnoff(String analyticsTag, boolean defaultState){
        boolean state = defaultState;
        // The key is the tag with the prefix analyticsID_, so tag push reads analyticsID_push;
        // defaultState is returned while that key has never been set.
        state = mSharePrefernces.getBoolean("analyticsID_" + analyticsTag, state);
        return state;
    }

    public void setAnalyticeInterfaceOnoff(String analyticsTag, boolean state){
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putBoolean("analyticsID_" + analyticsTag, state);
        edit.commit();
    }

    public static boolean getIsInited() {
        return isCacheInited;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        // Write-once: after a non-empty oaid is cached, later calls are ignored, including ones
        // passing a different value.
        if (TextUtils.isEmpty(this.oaid)) {
            this.oaid = oaid;
            SharedPreferences.Editor edit = mSharePrefernces.edit();
            edit.putString("oaid", this.oaid);
            edit.commit();
        }
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putString("account", this.account);
        edit.commit();
    }

    public boolean isSwitched() {
        return isSwitched;
    }

    public void setSwitched(boolean switched) {
        isSwitched = switched;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putBoolean("isSwitch", this.isSwitched);
        edit.commit();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putString("uid", this.uid);
        edit.commit();
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putString("token", this.userToken);
        edit.commit();
    }

    public String getDeviceno() {
        return deviceno;
    }

    public void setDeviceno(String deviceno) {
        this.deviceno = deviceno;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putString("deviceno", this.deviceno);
        edit.commit();
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putBoolean("isAutoLogin", this.isAutoLogin);
        edit.commit();
    }

    public String getSysOs() {
        // An empty value after init means none was stored, so the OS string is fetched once and
        // persisted; later calls return the cached copy.
        if (TextUtils.isEmpty(sysOs)) {
            sysOs = DeviceUtil.getOS();
            SharedPreferences.Editor edit = mSharePrefernces.edit();
            edit.putString("sysOs", sysOs);
            edit.commit();
        }
        return sysOs;
    }


    public String getImei() {
        if (TextUtils.isEmpty(imei)) {
            // Uses mContext, which only init sets.
            imei = DeviceUtil.getDeviceNo(mContext);
            SharedPreferences.Editor edit = mSharePrefernces.edit();
            edit.putString("imei", imei);
            edit.commit();
        }
        return imei;
    }

    public String getAndroidid() {
        // Fetched only when the popup key getAndroidId holds the string true; with the default
        // false, an empty cached value stays empty.
        if (TextUtils.isEmpty(androidid) && TextUtils.equals("true", getPopupDate("getAndroidId", "false"))) {
            androidid = DeviceUtil.getAndroidId(mContext);
            SharedPreferences.Editor edit = mSharePrefernces.edit();
            edit.putString("androidId", androidid);
            edit.commit();
        }
        return androidid;
    }

    public String getPhoneModel() {
        if (TextUtils.isEmpty(phoneModel)) {
            phoneModel = DeviceUtil.getPhoneModel();
            SharedPreferences.Editor edit = mSharePrefernces.edit();
            edit.putString("phoneModel", phoneModel);
            edit.commit();
        }
        return phoneModel;
    }

    public String getScreenSize() {
        if (TextUtils.isEmpty(screenSize)) {
            // Stored as width*height, so DeviceUtil reporting 1080 and 2340 gives 1080*2340.
            screenSize = DeviceUtil.getScreenWidth(mContext) + "*" + DeviceUtil.getScreenHeight(mContext);
            SharedPreferences.Editor edit = mSharePrefernces.edit();
            edit.putString("screenSize", screenSize);
            edit.commit();
        }
        return screenSize;
    }

    /**
     * Stores any string under the caller's key; getAndroidid reads its switch through the matching
     * getter.
     */
    public void setPopupDate(String key, String date) {
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putString(key, date);
        edit.commit();
    }
    public String getPopupDate(String key, String defaultDate) {
        return mSharePrefernces.getString(key, defaultDate);
    }

    public void setPopupNum(String popupName, int popupNum) {
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putInt(popupName, popupNum);
        edit.commit();
    }

    /**
     * Shares its key space with setPopupNum, so both methods write the same stored count for one
     * popupName.
     */
    public void setInitPopupNum(String popupName, int popupNum) {
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putInt(popupName, popupNum);
        edit.commit();
    }

    /**
     * initCount is returned only while nothing has been stored under popupName.
     */
    public int getPopupNum(String popupName, int initCount) {
        return mSharePrefernces.getInt(popupName, initCount);
    }

    public int getInitPopupNum(String popupName, int initCount) {
        return mSharePrefernces.getInt(popupName, initCount);
    }

    /**
     * 设置是否首次运行App
     */
    public void setFirstRun(boolean firstRun) {
        isFirstRun = firstRun;
        SharedPreferences.Editor edit = mSharePrefernces.edit();
        edit.putBoolean("firstrun", this.isFirstRun);
        edit.commit();
    }

    /**
     * 获取是否首次运行App标志
     */
    public boolean isFirstRun() {
        return isFirstRun;
    }

    /**
     * Works before init by opening the file from ctx; apply queues the removal asynchronously, and
     * the in-memory field for that key, if any, keeps its old value.
     */
    public void removeSF(Context ctx, String key) {
        if (mSharePrefernces == null) {
            mSharePrefernces = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mSharePrefernces.edit().remove(key).apply();
    }
}
