/*
 * Static entry point the game calls. A callback must be registered with setSDKCallback before
 * init, login, switchLogin, pay, logout or gameExit, which otherwise log an error and return. On a
 * first run init shows a one-time permission notice, and both the grant and the denial path reach
 * splashEnd, which runs doInit once per process. doInit stores the game id and key, merges channel
 * settings from the META-INF data JSON and the plugin data into the shared info and cache
 * singletons, then starts the core with the callback. The other methods pass lifecycle events and
 * account, payment and role calls to the core singleton.
 */
package com.zensatra.sdk.open;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.permissions.OnPermission;
import com.zensatra.common.permissions.XXPermissions;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.FileUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.ChannelEntity;
import com.zensatra.sdk.entity.SDKEntity;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.TapTapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * sdk api
 *
 */

public class JZYXSDK {
    public final static String TAG = "JZYXSDK";
    /**
     * Context from the last init, or from hasPermission when none was stored yet; doInit hands it
     * to the core.
     */
    private static Context sContext;
    private static volatile JZYXSDK instance = null;
    /**
     * Single callback shared by every guarded call; it stays null until setSDKCallback runs.
     */
    private static SDKListener mlistener;
    // 第三方渠道id
    private static String mPluginChannel;
    // 是否已经开始游戏（是否已调用初始化方法）
    private static boolean isStartGame;
    /**
     * Convenience form with debug logging off.
     */
    public static void init(Context context,String gid, String gkey){
        init(context,gid,gkey,false);
    }

    /**
     * Precondition: setSDKCallback first, or nothing is initialised. On a first run context must
     * be an Activity, because it is cast for the permission request.
     */
    public static void init(final Context context,
                            final String gameId,
                            final String gameKey,
                            final boolean isDebug) {

        if (mlistener==null){
            JLog.e(TAG,"setSDKCallback pls");
            return;
        }

        sContext = context;
        // 设置日志开关
        JLog.setContext(context);
        // isDebug decides logging from here on and replaces any earlier JLog.setLogOn value.
        JLog.setLogOn(isDebug);
        // 需要申请的权限
        final String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        List<String> committedPermissionList = new ArrayList<>();

        // First run: the notice must be confirmed before permissions are requested; later runs go
        // straight to splashEnd.
        if(CacheHelper.getInstance().isFirstRun()){
            AlertDialog.Builder tipDialog = new AlertDialog.Builder(context, InflaterUtils.getIdByName(context, "style", "JZDialog"));
            // Not cancelable, so the positive button, which requests the permissions, is the only
            // way past the notice.
            tipDialog.setCancelable(false);
            String message="我们将申请<strong>“通话权限\"</strong>读取设备唯一标识用于保护账号安全," +
                    "和<strong>"+"\"存储权限\""+"</strong>帮助我们读取账号进行登录，并用于账号存储。";
            tipDialog.setMessage(Html.fromHtml(message));
            tipDialog.setPositiveButton("确定并申请权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //申请权限
                    getPermission((Activity) context, permissions, new IPermissionListener() {
                        @Override
                        public void hasPermission(List<String> grantedList, boolean isAll) {
                            // Startup goes on whether permissions are granted or denied; the
                            // request does not block init.
                            splashEnd(context,gameId,gameKey,isDebug);
                        }
                        @Override
                        public void noPermission(List<String> deniedList, boolean quick) {
                            splashEnd(context,gameId,gameKey,isDebug);
                        }
                    });
                }
            });
            tipDialog.show();

        }else {
            splashEnd(context,gameId,gameKey,isDebug);
        }
    }
    /**
     * isStartGame is static and never reset, so a second init in the same process does nothing.
     * The first-run flag is cleared after doInit, so later launches skip the notice.
     */
    private static void splashEnd(Context context,String gameId,String gameKey,boolean isDebug){
        if (!isStartGame){
            // 开始游戏
            doInit(context,gameId,gameKey,isDebug);
            CacheHelper.getInstance().setFirstRun(false);
            isStartGame=true;
        }
    }
    /**
     * Reads setup data and starts the core. Only the first gid and gkey are kept, because the SDK
     * entity is created only when none is set yet.
     */
    private static void doInit(Context context,String gameId,String gameKey,boolean isDebug){
        /**
         * json  meta-inf 读取并初始化数据
         */
        // 微端渠道号
        try {
            JZCore.getInstance().setContext(sContext);
            if (JZInfo.getInstance().getSdkInfo() == null) {
                SDKEntity sdkEntity = new SDKEntity();
                sdkEntity.setGid(gameId);
                sdkEntity.setGkey(gameKey);
                JZInfo.getInstance().setSdkInfo(sdkEntity);
            }

            //读取meta-inf data字段
            String metaInfData = FileUtil.getMetaInfStr(sContext, "data");
            //插件数据
            HashMap<String, String> pluginDataMap = AnalyticsManager.getData(sContext);
            // A non-empty plugin channel is kept in a static field and wins over the META-INF
            // ctype and over the "own" default below.
            if (pluginDataMap != null && !pluginDataMap.isEmpty() && !TextUtils.isEmpty(pluginDataMap.get("channel"))) {
                mPluginChannel = pluginDataMap.get("channel");
            }
            // With META-INF data present, the channel fields come from the JSON, and optString
            // gives "" for any missing key.
            if (!TextUtils.isEmpty(metaInfData)) {
                JSONObject returnData = new JSONObject(metaInfData);
                {
                    ChannelEntity entity = new ChannelEntity();
                    // 插件渠道优先级大于微端
                    if (TextUtils.isEmpty(mPluginChannel)) {
                        entity.setCtype(returnData.optString("ctype"));
                    } else {
                        entity.setCtype(mPluginChannel);
                    }
                    entity.setAdvertData(returnData.optString("advert_data"));
                    entity.setVer(returnData.optString("sdkver"));
                    entity.setTs(returnData.optString("ts"));
                    entity.setGos(returnData.optString("os"));
                    JZInfo.getInstance().setChannelInfo(entity);
                }
                {
                    // cgid is cached only when the key is present and differs from ggid. For
                    // example, ggid "10" with cgid "10" stores "", cgid "12" stores "12", and no
                    // cgid key stores "".
                    boolean isCgid = returnData.has("cgid");
                    // 存在字段
                    if (isCgid) {
                        String ggid = returnData.optString("ggid");
                        String cgid = returnData.optString("cgid");
                        if (TextUtils.equals(ggid, cgid)) {
                            CacheHelper.getInstance().setCgid("");
                        } else {
                            CacheHelper.getInstance().setCgid(returnData.optString("cgid"));
                        }
                    } else {
                        CacheHelper.getInstance().setCgid("");
                    }

                    CacheHelper.getInstance().setGgkey(returnData.optString("ggkey"));

                }
            } else {
                // Without META-INF data, fixed defaults fill the channel: ctype "own" unless a
                // plugin channel exists, version "1.1", ts "0", and empty cgid and ggkey.
                ChannelEntity entity = new ChannelEntity();
                if (TextUtils.isEmpty(mPluginChannel)) {
                    entity.setCtype("own");
                } else {
                    entity.setCtype(mPluginChannel);
                }
                entity.setAdvertData("");
                entity.setVer("1.1");
                entity.setTs("0");
                JZInfo.getInstance().setChannelInfo(entity);
                CacheHelper.getInstance().setCgid("");
                CacheHelper.getInstance().setGgkey("");
            }

        } catch (Exception e) {
            // A JSON failure is only logged; fields set before it keep their values.
            JLog.e(TAG, "Json fail: " + e.getMessage());
        }
        // Outside the try, so the core is started with the callback even after a parse failure,
        // possibly with partial channel info.
        JZCore.getInstance().init(mlistener);
    }

    /**
     * Call before init and the other guarded calls; the listener is held statically and replaced
     * on each call.
     */
    public static void setSDKCallback(SDKListener callback) {
        mlistener = callback;
    }

    public static void setSwitchLoginCallback(SwitchLoginCallback listener) {
        JZCore.getInstance().setSwitchLoginCallback(listener);
    }

    /**
     * Lifecycle forwarders: the context argument is ignored, and each call goes straight to the
     * matching core method.
     */
    public static void onPause(Context context) {
        JZCore.getInstance().onPause();
    }


    public static void onResume(Context context) {
        JZCore.getInstance().onResume();
    }

    public static void onDestroy(Context context) {
        JZCore.getInstance().onDestroy();
    }

    public static void onRestart(Context context) {
        JZCore.getInstance().onRestart();
    }

    public static void onStop(Context context) {
        JZCore.getInstance().onStop();
    }

    public static void onStart(Context context) {
        JZCore.getInstance().onStart();
    }

    public static void onNewIntent(Intent intent) {
        JZCore.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        JZCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        JZCore.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        JZCore.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    public static void onSaveInstanceState(Bundle outState) {
        JZCore.getInstance().onSaveInstanceState(outState);
    }

    /**
     * Passing false keeps the floating badge shown.
     */
    public static void login() {
        if (mlistener==null){
            JLog.e(TAG,"setSDKCallback pls");
            return;
        }
        // 默认显示
        JZCore.getInstance().login(mlistener, false);
    }

    /**
     * sdk登录
     * isCloseFloat 是否隐藏角标:false：不隐藏；true：隐藏
     */
    public static void login(boolean isCloseFloat) {
        if (mlistener==null){
            JLog.e(TAG,"setSDKCallback pls");
            return;
        }
        JZCore.getInstance().login(mlistener, isCloseFloat);
    }

    /**
     * Code-based login; a null or empty code is logged and dropped without reaching the core.
     */
    public static void login(String code){
        if (mlistener==null){
            JLog.e(TAG,"setSDKCallback pls");
            return;
        }
        if (TextUtils.isEmpty(code)){
            JLog.e(TAG,"wxCode is null");
            return;
        }
        JZCore.getInstance().login(mlistener,code);
    }

    /**
     * 是否登录
     */
    public static boolean isLogin() {
        // Reads login state from the info singleton and needs no registered callback.
        return JZInfo.getInstance().getIsLogined();
    }

    /**
     * 账号切换接口
     */
    public static void switchLogin() {
        if (mlistener==null){
            JLog.e(TAG,"setSDKCallback pls");
            return;
        }
        JZCore.getInstance().switchLogin(mlistener);
    }

    /**
     * 支付接口
     */
    public static void pay(PayParams payParams) {
        if (mlistener==null){
            JLog.e(TAG,"setSDKCallback pls");
            return;
        }
        JZCore.getInstance().pay(payParams, mlistener);
    }

    /**
     * 注销接口
     */
    public static void logout() {
        if (mlistener==null){
            JLog.e(TAG,"setSDKCallback pls");
            return;
        }
        JZCore.getInstance().logout(mlistener);
    }

    /**
     * 退出
     */
    public static void gameExit() {
        if (mlistener==null){
            JLog.e(TAG,"setSDKCallback pls");
            return;
        }
        JZCore.getInstance().exitGame(mlistener);
    }

    /**
     * 提交额外的游戏信息
     */
    public static void submitExtraData(RoleExtraData extraData) {
        // Not guarded by the callback check; the role data goes straight to the core.
        JZCore.getInstance().submitGameInfo(extraData);
    }

    /**
     * 获取OAID
     */
    public static String getOaid() {
        return JZCore.getInstance().getOaid();
    }

    public static void jumpService() {
        JZCore.getInstance().JumpCustomerService();
    }

    /**
     * Also stores context as sContext when none is stored yet, then asks the core.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        if (sContext == null) {
            sContext = context;
        }
        return JZCore.hasPermission(context, permissions);
    }

    public static void getPermission(Activity context, String[] permissions, IPermissionListener listener) {
        JZCore.getPermission(context, permissions, listener);
    }

    private static void showPermisstionDialog(final Context context, String[] permissions, final IPermissionListener listener) {
        if (sContext == null) {
            sContext = context;
        }
        XXPermissions.with((Activity) context)
                .permission(permissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> grantedList, boolean isAll) {
                        listener.hasPermission(grantedList, isAll);
                    }

                    @Override
                    public void noPermission(List<String> deniedList, boolean quick) {
                        listener.noPermission(deniedList, quick);
                    }
                });
    }

    /**
     * 可通过此接口获取TapTap 信息
     */
    public static void addTapTapListener(TapInfoCallBack tapInfoCallBack) {
        // Registers the info callback with its manager, independent of the SDK callback and of
        // init.
        TapTapManager.getInstance().setTapInfoCallBack(tapInfoCallBack);
    }

}
