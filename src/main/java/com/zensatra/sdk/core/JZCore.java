/*
 * Drives an SDK session for the host game through one shared instance. init reads device
 * identifiers from CacheHelper, may wait up to one second for an OAID, then posts an init request
 * whose response fills JZInfo, builds the floating menu dialog and may show a tip dialog. Login
 * runs auto-login, a web login dialog or a WeChat activity, chosen by the server's gtype; on
 * success it marks JZInfo logged in and may start the float ball, the heartbeat and a red-dot
 * request. pay, submitGameInfo, logout and the lifecycle hooks rely on that state and forward
 * events to AnalyticsManager. setContext must receive an Activity before init, because many paths
 * cast mContext to one.
 */
package com.zensatra.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatra.common.emulator.EmuCheckUtil;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.permissions.OnPermission;
import com.zensatra.common.permissions.XXPermissions;
import com.zensatra.common.utils.AppUtils;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.common.utils.DensityUtil;
import com.zensatra.common.utils.DeviceUtil;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.utils.JZDialog;
import com.zensatra.common.utils.JsonHelper;
import com.zensatra.common.utils.Utils;
import com.zensatra.common.widget.HiddenAreaView;
import com.zensatra.sdk.classes.LoginClass;
import com.zensatra.sdk.classes.ToastClass;
import com.zensatra.sdk.classes.WXAuthClass;
import com.zensatra.sdk.classes.XzzfPayClass;
import com.zensatra.sdk.entity.ChannelEntity;
import com.zensatra.sdk.entity.DataEntity;
import com.zensatra.sdk.entity.InitEntity;
import com.zensatra.sdk.entity.RedDotEntity;
import com.zensatra.sdk.entity.UserEntity;
import com.zensatra.sdk.helper.OAIDSDKHelper;
import com.zensatra.sdk.manager.AnalyticsManager;
import com.zensatra.sdk.manager.CustomeServiceManager;
import com.zensatra.sdk.manager.FloatViewManager;
import com.zensatra.sdk.manager.HeartBeatManager;
import com.zensatra.sdk.manager.PopupManager;
import com.zensatra.sdk.manager.TapTapManager;
import com.zensatra.sdk.open.IPermissionListener;
import com.zensatra.sdk.open.JZYXApplication;
import com.zensatra.sdk.open.PayParams;
import com.zensatra.sdk.open.RoleExtraData;
import com.zensatra.sdk.open.SDKListener;
import com.zensatra.sdk.open.SDKUser;
import com.zensatra.sdk.open.SwitchLoginCallback;
import com.zensatra.sdk.widget.CenterWebViewDialog;
import com.zensatra.sdk.widget.PopWebViewDialog;
import com.qiyukf.unicorn.api.Unicorn;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JZCore {

    public static final String TAG = "JZCore";

    /**
     * Static, so every instance shares it and it survives onDestroy. runOnUiThread, the fragment
     * manager and the dialogs all cast it to Activity, so it must hold one.
     */
    private static Context mContext;
    private static Context mAppContext;

    /**
     * Static, so a later init that finds both a helper and a non-empty mOaid skips building a new
     * helper and relies on the one-second timer alone.
     */
    private static OAIDSDKHelper mOaidHelper;

    /**
     * The OAID from the most recent lookup or from the cache. It is set to empty when the OAID
     * callback delivers a blank or all-zero value, and getOaid returns it as is.
     */
    private static String mOaid;

    /**
     * Stays null until startFloatingView first runs on the UI thread while logged in.
     * stopFloatingView and switchLogout check for null; the menu, dot and drag-area code use it
     * directly.
     */
    private FloatViewManager floatViewManager;

    /**
     * Guards doinit in the OAID path so it runs at most once per lookup: whichever of the OAID
     * callback and the one-second timer claims it first wins. Being static, it outlives onDestroy;
     * each new lookup sets it back to false.
     */
    private static boolean isInited = false;

    /**
     * Sets isInited and returns true for the first caller only, so the OAID callback and the timer
     * never both run doinit.
     */
    private static synchronized boolean claimInit() {
        if (isInited) {
            return false;
        }
        isInited = true;
        return true;
    }

    /**
     * Created lazily by getInstance. onDestroy sets it back to null, so the next getInstance
     * builds a fresh object with empty instance fields while the static fields keep their values.
     */
    public static JZCore mInstance;

    /**
     * Handed to the menu dialog each time dialogOpen runs, so a callback set later takes effect on
     * the next open.
     */
    private SwitchLoginCallback mSwitchLoginListener;

    /**
     * Both are filled by a successful WeChat code exchange; doLoginDialog copies them onto the
     * SDKUser only while isWXLOGIN is true.
     */
    private String nickname;//微信昵称
    private String avatar;//微信头像


    /**
     * Built in the init success path from the server's fpages or the default menu. dialogOpen,
     * startFloatingView, openFloatView and requestDotData all use it, so they need a successful
     * init first.
     */
    private PopWebViewDialog mPopWebViewDialog;

    /**
     * The drop area that requestDotData adds to the decor view. It is kept so the next login can
     * remove the previous area before adding a new one.
     */
    private HiddenAreaView mHiddenAreaView;


    /**
     * Set by login(listener, boolean). While it is true, startFloatingView, requestDotData and
     * openFloatView do nothing.
     */
    private boolean isCloseFloat;

    /**
     * Synchronized, so two threads calling at once still share one instance until onDestroy clears
     * it.
     */
    public static synchronized JZCore getInstance() {
        if (mInstance == null) {
            mInstance = new JZCore();
        }
        return mInstance;
    }

    public JZCore() {

    }


    /**
     * Stored in a static field shared by all instances, so the last call wins. It must be an
     * Activity for the casts used throughout.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void setAppContext(Context context) {
        mAppContext = context;
    }


    /**
     * Supplies the fallback menu JSON when the init response has no fpages array. It picks the
     * three-entry menu only when JZInfo is already inited and the segment that Utils.getStrIndex
     * returns at index 2 of the channel ver is "8"; any other case, including an empty ver, gets
     * the two-entry menu.
     */
    private static String getDefaultDialogData() {

        String ver;

        // Without channel info the ver "1.1" is used, and the version segment is taken from that
        // value.
        if (JZInfo.getInstance().getChannelInfo() == null) {
            ver = "1.1";
        } else {
            ver = JZInfo.getInstance().getChannelInfo().getVer();
        }

        String verValue = "";
        if (!TextUtils.isEmpty(ver)) {
            verValue = Utils.getStrIndex(ver, ".", 2);
        }

        // The only caller in this class runs right after setIsInited(true), so the inited check
        // passes there and only the version segment decides the menu.
        if (JZInfo.getInstance().getIsInited() && "8".equals(verValue)) {
            return "[{\"idx\":0,\"title\":\"红包\",\"menu\":\"hb\",\"res\":\"hb\",\"url\":\"https://h5.sdkhost.example/hongbao/lists\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\"}},{\"idx\":1,\"title\":\"客服\",\"menu\":\"service\",\"res\":\"help\",\"url\":\"https://h5.sdkhost.example/hongbao/personal\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\",\"username\":\"\"}},{\"idx\":2,\"title\":\"个人\",\"menu\":\"personal\",\"res\":\"message\",\"url\":\"https://h5.sdkhost.example/sdk/personal/index\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\",\"username\":\"\"}}]";
        }

        return "[{\"idx\":0,\"title\":\"客服\",\"menu\":\"service\",\"res\":\"help\",\"url\":\"https://h5.sdkhost.example/sdk/personal/customer\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\",\"username\":\"\"}},{\"idx\":1,\"title\":\"个人\",\"menu\":\"personal\",\"res\":\"message\",\"url\":\"https://h5.sdkhost.example/sdk/personal/index\",\"params\":{\"gid\":\"\",\"uid\":\"\",\"type\":\"nvandroid\",\"username\":\"\"}}]";
    }


    private boolean isFirstRun;

    /**
     * The entry point for initialization; the outcome reaches the game later through
     * listener.onInitSuccess or onInitFail. JZInfo's sdk info must already be set, because getGid
     * and getGkey are called on it without a null check.
     */
    public void init(SDKListener listener) {

        // CacheHelper is initialized at most once, before any identifier is read from it below.
        if (!CacheHelper.getIsInited())

        {
            CacheHelper.getInstance().init(mContext);
        }

        // These values come from the cache and may be empty on a first run; doinit adds the OAID
        // to its requests only when it is non-empty.
        String oaid = CacheHelper.getInstance().getOaid();
        String imei = CacheHelper.getInstance().getImei();
        String phoneModel = CacheHelper.getInstance().getPhoneModel();
        String operator = DeviceUtil.getOperator(mContext);

        String sysOs = CacheHelper.getInstance().getSysOs();
        String screenSize = CacheHelper.getInstance().getScreenSize();
        String androidid = CacheHelper.getInstance().getAndroidid();
        String gid = JZInfo.getInstance().getSdkInfo().getGid();
        String gkey = JZInfo.getInstance().getSdkInfo().getGkey();

        // Both analytics and heartbeat singletons are obtained with mContext before any request is
        // posted.
        AnalyticsManager.getInstance(mContext);
        HeartBeatManager.getInstance(mContext);


        // The OAID library is preloaded only when not yet loaded, and always before getPhoneOAID
        // might build a helper.
        if (!OAIDSDKHelper.isLibraryLoaded()) {
            OAIDSDKHelper.preLoad(mContext);
        }


        // Routing: when AppUtils.isMandatory is false, or on API 29 and above, the OAID path runs.
        // Below API 29 with isMandatory true, doinit runs at once with an empty OAID.
        if (!AppUtils.isMandatory(mContext)) {

            getPhoneOAID(imei, oaid, phoneModel, operator, sysOs, screenSize, androidid, gid, gkey, listener);

        } else {

            //api 29
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                getPhoneOAID(imei, oaid, phoneModel, operator, sysOs, screenSize, androidid, gid, gkey, listener);

            } else {
                // Because doinit adds the OAID only when it is non-empty, this route sends no OAID
                // in either the analytics or the init parameters.
                doinit(imei, "", phoneModel, operator, sysOs, screenSize, androidid, gid, gkey, listener);
            }
        }
    }


    /**
     * 获取手机oaid
     */
    private void getPhoneOAID(String imei, String oaid, String phoneModel, String operator, String sysOs, String screenSize, String androidid, String gid, String gkey, SDKListener listener) {

        //缓存中没有 OAID 时，通过 OAID SDK 获取
        if (TextUtils.isEmpty(oaid)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {

            // Reached only with no cached OAID below API 32 (S_V2). A helper is built unless an
            // earlier run already holds both a helper and an OAID. Its callback and the timed call
            // below race, and only the first to claim isInited, cleared here for this lookup, runs
            // doinit.
            isInited = false;
            // A new helper is built when none exists or when no OAID is held yet. If both exist,
            // no callback is registered here, and the one-second timer alone starts doinit with
            // the OAID already held.
            if (mOaidHelper == null || TextUtils.isEmpty(mOaid)) {
                try {
                    // The callback normalizes the OAID, caches only a usable value, and then moves
                    // to the UI thread to call doinitApi29 with isOAID true, so doinit runs on the
                    // main thread no matter which thread delivers the callback.
                    mOaidHelper = new OAIDSDKHelper(new OAIDSDKHelper.AppIdsUpdater() {
                        @Override
                        public void onIdsValid(String oaids) {
                            JLog.d(TAG, "oaid: " + oaids);
                            // A blank value and both all-zero forms are all treated as no OAID.
                            // mOaid becomes empty and the cache is left untouched, so the next
                            // init looks up the OAID again.
                            if (TextUtils.isEmpty(oaids)
                                    || "00000000-0000-0000-0000-000000000000".equals(oaids)
                                    || "00000000000000000000000000000000".equals(oaids)) {
                                mOaid = "";
                            } else {
                                mOaid = oaids;
                                CacheHelper.getInstance().setOaid(mOaid);
                            }

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doinitApi29(imei, mOaid, phoneModel, operator, sysOs, screenSize, androidid, gid, gkey, listener, true);
                                }
                            });
                        }
                    });
                    // The return code is only logged. Any exception from building or initializing
                    // the helper is caught here, and control still reaches the timed doinit below.
                    int code = mOaidHelper.init(mContext);
                    JLog.d(TAG, "OaidHelper IdSupplierImpl" + code);
                } catch (Exception e) {
                    e.printStackTrace();
                    JLog.e(TAG, "UnknownError:" + e.getMessage());
                }
            }
            // The one-second fallback is always scheduled, whether or not a callback will come;
            // claimInit decides which path runs doinit. The OAID passed here is the value held at
            // this moment, so if the timer wins, doinit uses that value and not one the callback
            // sets later.
            doinitApi29(imei, mOaid, phoneModel, operator, sysOs, screenSize, androidid, gid, gkey, listener, false);

        } else {
            // This branch runs when an OAID is cached or on API 32 and above. No lookup happens,
            // doinit starts immediately, and mOaid takes the cached value, which may be empty.
            mOaid = oaid;
            doinit(imei, mOaid, phoneModel, operator, sysOs, screenSize, androidid, gid, gkey, listener);
        }
    }

    /**
     * The parameter mOaid hides the static field of the same name, so both runnables use the value
     * passed in. When isOAID is false, a background thread waits 1000 ms and then claims; when
     * true, the claim happens on the caller's thread. Example: if the callback arrives at 300 ms,
     * it claims and runs doinit, and the timer at 1000 ms finds isInited set and does nothing. If
     * the callback arrives at 1500 ms, the timer has already run doinit with the earlier value;
     * the callback's claim fails, but the field and the cache still receive the new OAID.
     */
    private void doinitApi29(String imei, String mOaid, String phoneModel, String operator, String sysOs, String screenSize, String androidid, String gid, String gkey, SDKListener listener, boolean isOAID) {

        if (!isOAID) {

            //等待 OAID 回调 1 秒，仍未初始化则直接初始化
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);

                        // doinit is posted back to the UI thread, because the claim runs on the
                        // background timer thread.
                        if (claimInit()) {
                            JLog.d(TAG, "doinit 1");
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doinit(imei, mOaid, phoneModel, operator, sysOs, screenSize, androidid, gid, gkey, listener);
                                }
                            });
                        }

                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, the timer claims nothing, so only the OAID
                        // callback can still start doinit.
                        e.printStackTrace();
                    }
                }
            }).start();


        } else {

            if (claimInit()) {
                JLog.d(TAG, "doinit 2");
                doinit(imei, mOaid, phoneModel, operator, sysOs, screenSize, androidid, gid, gkey, listener);
            }
        }
    }


    /**
     * Works in two phases. It first sets up AnalyticsManager with the channel's advert data, then
     * posts the init request whose response decides success. The customer-service init at the end
     * runs right after the post, without waiting for the response.
     */
    public void doinit(String imei, String oaid, String phoneModel, String operator, String sysOs, String screenSize, String androidid, String gid, String gkey, SDKListener listener) {

        // These defaults apply only when channel info is missing. When channel info exists, all
        // three values are taken from it, whatever they are.
        String ctype = "";
        String ts = "0";
        String deviceno = "";
        String gos = "nvandroid";


        ChannelEntity channelEntity = JZInfo.getInstance().getChannelInfo();

        if (channelEntity != null) {
            ctype = JZInfo.getInstance().getChannelInfo().getCtype();
            ts = JZInfo.getInstance().getChannelInfo().getTs();
            gos = JZInfo.getInstance().getChannelInfo().getGos();

        }


        // An empty ctype is only logged; both the analytics setup and the init request still go
        // ahead with it.
        if (TextUtils.isEmpty(ctype)) {
            JLog.e(TAG, "ctype null");
        }


        try {

            HashMap<String, Object> parameters = new HashMap<>();

            // When the channel info or its advert data is missing, reporting is turned off but
            // AnalyticsManager.init is still called. When the advert data is not valid JSON, the
            // catch below turns reporting off and init is skipped.
            if (JZInfo.getInstance().getChannelInfo() != null) {
                String analyticsData = JZInfo.getInstance().getChannelInfo().getAdvertData();

                if (!TextUtils.isEmpty(analyticsData)) {
                    parameters.put("analytics_data", new JSONObject(analyticsData));
                } else {
                    AnalyticsManager.setIsReport(false);
                    JLog.e(TAG, "analytics init fail,channel data empty");
                }
            } else {
                AnalyticsManager.setIsReport(false);
                JLog.e(TAG, "analytics init fail,channel null");
            }

            if (!TextUtils.isEmpty(oaid)) {
                parameters.put("oaid", oaid);
            }

            // The cached deviceno is sent when one exists. The server's deviceno in the response
            // is cached later only if the cache is still empty.
            if (!TextUtils.isEmpty(CacheHelper.getInstance().getDeviceno())) {
                deviceno = CacheHelper.getInstance().getDeviceno();
            }

            parameters.put("androidid", androidid);
            parameters.put("imei", imei);
            parameters.put("ctype", ctype);
            parameters.put("gid", gid);
            parameters.put("deviceno", deviceno);
            // The report endpoint is passed inside the parameter map for AnalyticsManager to use.
            parameters.put("url", JZAPI.API_REPORT);


            AnalyticsManager.init(mContext, parameters);
        } catch (JSONException e) {
            AnalyticsManager.setIsReport(false);
            JLog.e(TAG, "analytics init fail,e:" + e.getMessage());
        }


        // The init request carries the channel ts under pk_ts and the channel gos under type,
        // which defaults to "nvandroid".
        Map<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("gkey", gkey);
        params.put("ctype", ctype);
        params.put("imei", imei);
        params.put("androidid", androidid);
        params.put("phoneModel", phoneModel);
        params.put("screenSize", screenSize);
        params.put("operator", operator);
        params.put("sysOs", sysOs);
        params.put("pk_ts", ts);
        params.put("type", gos);
        params.put("deviceno", deviceno);
        params.put("ver", JZAPI.INIT_API_VER);
        params.put("sdk_ver", JZAPI.SDK_VERSION);

        // The object serialized by JsonHelper.bean2json into the string passed to onInitSuccess;
        // only the OAID and msg are ever set on it.
        DataEntity dataEntity = new DataEntity();

        if (!TextUtils.isEmpty(oaid)) {
            params.put("oaid", oaid);
            dataEntity.setOaid(oaid);
        }


        JLog.d(TAG, "init params:" + params.toString());

        // A response without statusCode reads as 0 and so fails the init with "false", as does any
        // code other than 200.
        HttpClient.getInstance().httpPost(mContext, JZAPI.INTERFACE_INIT, params, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    JLog.d(TAG, "onActivityResult: json:" + json);
                    int statusCode = json.optInt("statusCode", 0);
                    String message = json.optString("message");
                    if (statusCode == 200) {

                        // getJSONObject and the getString calls for deviceid and deviceno throw
                        // when a field is absent. That ends in onInitFail("false") before JZInfo
                        // is marked inited.
                        JSONObject data = json.getJSONObject("data");
                        int ischeck = data.optInt("ischeck", 0);

                        // The emulator check runs only when the server sends ischeck 1. A detected
                        // emulator shows the exit dialog and fails the init without marking JZInfo
                        // inited.
                        if (ischeck == 1) {
                            if (EmuCheckUtil.mayOnEmulator(JZYXApplication.getApplication())) {
                                emuDialog();
                                listener.onInitFail("not support simulator");
                                return;
                            }
                        }

                        InitEntity initEntity = new InitEntity();


                        initEntity.setGid(gid);


                        initEntity.setDeviceID(data.getString("deviceid"));
                        initEntity.setDeviceNo(data.getString("deviceno"));
                        // Any non-zero addict_onoff becomes true; an absent field reads as 0 and
                        // becomes false.
                        initEntity.setAddict_onoff(data.optInt("addict_onoff", 0) == 0 ? false : true);

                        // gtype falls back to "nvandroid", which login(listener, boolean) treats
                        // as the account path with auto-login.
                        initEntity.setGtype(data.optString("gtype", "nvandroid"));

                        initEntity.setGparams(data.optString("gparams"));

                        //指定模板id
                        initEntity.setTemplate_id(data.optInt("template_id", 0));

                        // Kept aside so it can be cached once the tips handling finishes.
                        String deviceNo = data.getString("deviceno");
                        // When url is absent or JSON null, the dot URL is left unset, and
                        // requestDotData later posts to whatever getDotUrl returns.
                        if (!data.isNull("url")) {
                            initEntity.setDotUrl(data.getString("url"));
                        }

                        // popups_template_id and tip_status are copied only when the keys exist,
                        // so older values in a new InitEntity stay at their defaults.
                        if (data.has("popups_template_id")) {
                            initEntity.setPopups_template_id(data.optString("popups_template_id"));
                        }

                        if (data.has("tip_status")) {
                            initEntity.setTip_status(data.optString("tip_status"));
                        }

                        // JZInfo is marked inited before the default menu is built and before
                        // tips are examined, so it is already true when tips "2" or "3" report
                        // failure.
                        JZInfo.getInstance().setInitInfo(initEntity);

                        JZInfo.getInstance().setIsInited(true);

                        // fpages is read from the top level of the response, not from data.
                        // Example: when it is absent and the version segment is "8", the
                        // three-entry default menu is used, because JZInfo is already inited at
                        // this point.
                        JSONArray dataArray = json.optJSONArray("fpages");

                        if (dataArray == null) {
                            dataArray = new JSONArray(getDefaultDialogData());
                        }
                        // Each successful init replaces the menu dialog. The WXAuthClass bridge
                        // and the menu JSON are fixed at creation.
                        mPopWebViewDialog = PopWebViewDialog.newInstance(WXAuthClass.getInstance((Activity) mContext), "android", dataArray.toString());

                        // optString turns missing fields into "", so tip_page still becomes
                        // API_JZYX plus the gid and ctype query when it is empty.
                        String tips = data.optString("tips");
                        String tip_page = data.optString("tip_page");


                        HashMap<String, Object> params = new HashMap<>();
                        params.put("gid", "" + JZInfo.getInstance().getSdkInfo().getGid());
                        params.put("ctype", "" + JZInfo.getInstance().getCtype());

                        tip_page = HttpClient.getAppendUrl(JZAPI.API_JZYX + tip_page, params);

                        // "0" or empty goes straight to success. "2" and "3" show a blocking
                        // dialog and fail the init. "1" and "4" create a dialog and then fall
                        // through to success. "5" reaches success inside its own case. Any other
                        // value reaches success with no dialog.
                        if (!tips.equals("0") && !TextUtils.isEmpty(tips)) {
                            switch (tips) {
                                case "2": {
                                    // The dialog cannot be cancelled by an outside touch or by
                                    // setCancelable. Any non-empty result, "1" included, calls
                                    // onExitSuccess, while an empty result does nothing. Example:
                                    // result "0" exits; result "" leaves the dialog's outcome
                                    // unreported.
                                    CenterWebViewDialog centerWebViewDialog = CenterWebViewDialog.newInstance((Activity) mContext, tip_page, ToastClass.getInstance((Activity) mContext), "initdlg", CenterWebViewDialog.DIALOG_TYPE1);
                                    centerWebViewDialog.setCancelableOutside(false);
                                    centerWebViewDialog.setCancelable(false);
                                    centerWebViewDialog.setListener(new DialogListener() {
                                        @Override
                                        public void onSuccess(String result) {
                                            if (!TextUtils.isEmpty(result) && !"1".equals(result)) {
                                                listener.onExitSuccess();
                                            } else if ("1".equals(result)) {
                                                listener.onExitSuccess();
                                            }
                                        }

                                        @Override
                                        public void onFail(String message) {
                                        }

                                        @Override
                                        public void onCancel(String message) {

                                        }
                                    });

                                    // The failure is reported at once while the dialog is still
                                    // showing. The early return skips deviceno caching and the
                                    // init popup request.
                                    listener.onInitFail("strong tips,init fail");
                                    return;
                                }

                                // setCancelableAll(false) is used here in place of setCancelable.
                                // Only a result of exactly "1" calls onExitSuccess; any other
                                // result is ignored.
                                case "3": {
                                    CenterWebViewDialog centerWebViewDialog = CenterWebViewDialog.newInstance((Activity) mContext, tip_page, ToastClass.getInstance((Activity) mContext), "initdlg", CenterWebViewDialog.DIALOG_TYPE1);
                                    centerWebViewDialog.setCancelableOutside(false);
                                    centerWebViewDialog.setCancelableAll(false);
                                    centerWebViewDialog.setListener(new DialogListener() {
                                        @Override
                                        public void onSuccess(String result) {
                                            if ("1".equals(result)) {
                                                listener.onExitSuccess();
                                            }
                                        }

                                        @Override
                                        public void onFail(String message) {
                                        }

                                        @Override
                                        public void onCancel(String message) {

                                        }
                                    });

                                    listener.onInitFail("strong tips,init fail");
                                    return;
                                }

                                case "4": {
                                    // The dialog is created with DIALOG_TYPE2 and no listener, and
                                    // the init then continues to the shared success steps below.
                                    CenterWebViewDialog.newInstance((Activity) mContext, tip_page, ToastClass.getInstance((Activity) mContext), "initdlg", CenterWebViewDialog.DIALOG_TYPE2);
                                    break;
                                }

                                case "1": {
                                    // The same as case "4" but with DIALOG_TYPE1; no listener is
                                    // attached and the init continues to success.
                                    CenterWebViewDialog.newInstance((Activity) mContext, tip_page, ToastClass.getInstance((Activity) mContext), "initdlg", CenterWebViewDialog.DIALOG_TYPE1);
                                    break;
                                }

                                // Runs the same steps as the shared success path below and
                                // returns, so they do not run twice.
                                case "5": {
                                    if (TextUtils.isEmpty(CacheHelper.getInstance().getDeviceno())) {
                                        CacheHelper.getInstance().setDeviceno(deviceNo);
                                    }
                                    dataEntity.setMsg("success");
                                    listener.onInitSuccess(JsonHelper.bean2json(dataEntity));

                                    PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_INIT);
                                    return;
                                }
                            }
                        }

                        // The server's deviceno is cached only when none is cached yet, so the
                        // first value received persists across later inits.
                        if (TextUtils.isEmpty(CacheHelper.getInstance().getDeviceno())) {
                            CacheHelper.getInstance().setDeviceno(deviceNo);
                        }
                        dataEntity.setMsg("success");
                        listener.onInitSuccess(JsonHelper.bean2json(dataEntity));

                        // The init popup is requested after the success callback, so the game is
                        // already notified when PopupManager starts its request.
                        PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_INIT);


                    } else {
                        // The server message is only logged; the game always receives the plain
                        // string "false".
                        JLog.e(TAG, "init fail: " + message);
                        listener.onInitFail("false");
                    }

                } catch (JSONException e) {
                    JLog.e(TAG, "init fail: ", e);
                    listener.onInitFail("false");
                }

            }

            @Override
            public void onFailed(HttpClientError error) {
                // A transport failure is reported the same way as a bad status, with "false".
                JLog.e(TAG, "init fail: " + error.messages);
                listener.onInitFail("false");
            }
        });

        //七鱼服务
        CustomeServiceManager.getInstance().qyInit(mContext);

    }

    /**
     * 模拟器提示
     */
    private void emuDialog() {

        // The dialog is posted to the main looper because this is reached from the init response
        // callback. Its single button reports an exit to analytics and then exits the app through
        // AppUtils.
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                JZDialog.showCancelBtnDialog(mContext, false,
                        mContext.getString(InflaterUtils.getIdByName(mContext, "string", "emulator_tip")),
                        mContext.getString(InflaterUtils.getIdByName(mContext, "string", "exit")),
                        new JZDialog.OnOneBtnListener() {
                            @Override
                            public void onBtn(String txt) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("key", "exit");
                                AnalyticsManager.exitGame(mContext, map);
                                AppUtils.exitApp(JZYXApplication.getApplication());
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
            }
        });
    }

    /**
     * Shows the float ball only when a context exists, the login is not a WeChat one and the float
     * is not closed. On the UI thread it also requires a logged-in user and a hidden menu dialog.
     * The icon is the larger hb variant at 50 when JZInfo is inited and the version segment is
     * "8", and the default icon at 48 otherwise.
     */
    private void startFloatingView() {
        if (mContext != null && !isWXLOGIN && !isCloseFloat) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (JZInfo.getInstance().getIsLogined() && !mPopWebViewDialog.isVisible()) {

                        JLog.d(TAG, "startFloating");

                        // The manager is fetched on every call, so the field always holds the
                        // current singleton.
                        floatViewManager = FloatViewManager.getInstance(mContext);

                        String ver;
                        if (JZInfo.getInstance().getChannelInfo() == null) {
                            ver = "1.1";
                        } else {
                            ver = JZInfo.getInstance().getChannelInfo().getVer();
                        }

                        String verValue = "";
                        if (!TextUtils.isEmpty(ver)) {
                            verValue = Utils.getStrIndex(ver, ".", 2);
                        }

                        if (JZInfo.getInstance().getIsInited() && "8".equals(verValue)) {

                            floatViewManager.setBg((Activity) mContext, "jzyx_icon_float_hb", 50);
                        } else {
                            floatViewManager.setBg((Activity) mContext, "jzyx_float_icon", 48);
                        }


                        // Clicking the ball opens the menu dialog through dialogOpen.
                        floatViewManager.setCallback(new FloatViewManager.FloatViewCallback() {
                            @Override
                            public void onViewClick() {
                                dialogOpen();
                            }
                        });

                        // A ball the user chose to hide stays hidden until exitGame resets isHide.
                        if (!isHide) {
                            floatViewManager.setViewVisibility((Activity) mContext, View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing before the manager exists or while the user has hidden the ball, since the ball
     * is already gone then.
     */
    private void stopFloatingView() {
        if (floatViewManager != null && !isHide) {
            floatViewManager.setViewVisibility((Activity) mContext, View.GONE);
        }
    }

    /**
     * Needs the menu dialog from a successful init and the float manager for its listeners. The
     * dialog is shown only if it is not already added, but both listeners are set again on every
     * call.
     */
    public void dialogOpen() {

        if (!mPopWebViewDialog.isAdded()) {
            mPopWebViewDialog.show(((Activity) mContext).getFragmentManager(), "tab_dialog");
        }

        mPopWebViewDialog.setSwitchLoginListener(mSwitchLoginListener);
        mPopWebViewDialog.setVisibilityListener(new PopWebViewDialog.VisibilityListener() {
            @Override
            public void visibility(boolean isVisibility) {
                // When the dialog hides and a user is logged in, the ball is made visible, even if
                // isHide is set. In every other case the ball is hidden, unless isHide already
                // keeps it hidden.
                if (!isVisibility && JZInfo.getInstance().getIsLogined()) {
                    floatViewManager.setViewVisibility((Activity) mContext, View.VISIBLE);
                } else {
                    if (!isHide) {
                        floatViewManager.setViewVisibility((Activity) mContext, View.GONE);
                    }
                }
            }

            @Override
            public void dotVisibility(boolean isVisibility) {
                JLog.d(TAG, "dotVisibility：" + isVisibility);


                // The mapping is inverted: a visible dot in the dialog hides the ball's dot with
                // flag true, and a hidden one shows it with flag false.
                if (isVisibility) {
                    floatViewManager.setDotVisibility((Activity) mContext, View.INVISIBLE, true);
                } else {
                    floatViewManager.setDotVisibility((Activity) mContext, View.VISIBLE, false);
                }
            }
        });
    }

    /**
     * True for the WeChat paths. It suppresses the float ball, the dot request and openFloatView,
     * and it makes doLoginDialog attach the WeChat nickname and avatar to the user.
     */
    private boolean isWXLOGIN = false;

    /**
     * Takes a WeChat code supplied by the host. It needs a finished init whose gtype is
     * "wxandroid"; otherwise it fails at once. The listener is stored first because wxCodeLogin
     * reports only to mThirdAuthListener.
     */
    public void login(final SDKListener listener, String code) {

        mThirdAuthListener = listener;

        // getInitInfo is read only after this check, so the gtype comparison below never runs on a
        // missing init.
        if (!JZInfo.getInstance().getIsInited()) {
            JLog.e(TAG, "not init");
            listener.onLoginFail("fail,not init");
            return;
        }

        if (!TextUtils.equals(JZInfo.getInstance().getInitInfo().getGtype(), "wxandroid")) {
            listener.onLoginFail("fail,configuration error");
            return;
        }

        // Set before the exchange, so a dialog opened for an addict URL attaches the nickname and
        // avatar.
        isWXLOGIN = true;
        //wx平台 code 回调
        wxCodeLogin(code);

    }


    /**
     * 登录：微信包走授权登录，其他包走自动登录或登录弹框
     *
     * @param listener
     * @param isclose  为 true 时不显示悬浮窗，也不请求红点数据
     */
    public void login(final SDKListener listener, boolean isclose) {

        // Stored before the init check, so the float setting applies even when this call fails.
        isCloseFloat = isclose;

        if (!JZInfo.getInstance().getIsInited()) {
            JLog.e(TAG, "not init");
            listener.onLoginFail("fail,not init");
            return;
        }

        String gid = JZInfo.getInstance().getSdkInfo().getGid();

        String ctype = "";
        if (JZInfo.getInstance().getChannelInfo() != null) {
            ctype = JZInfo.getInstance().getChannelInfo().getCtype();
        }

        // Without a gid the login fails with "fail" before any dialog or request.
        if (TextUtils.isEmpty(gid)) {
            JLog.e(TAG, "sdk params null");
            listener.onLoginFail("fail");
            return;
        }


        // An empty gtype opens the login dialog directly and leaves isWXLOGIN at its previous
        // value.
        String gtype = JZInfo.getInstance().getInitInfo().getGtype();

        if (TextUtils.isEmpty(gtype)) {
            doLoginDialog("", gid, ctype, listener);
        } else {
            switch (gtype) {
                // The "nvandroid" and default branches act the same. They auto-login only when a
                // uid and a token are cached, the auto-login flag is on and the last session was
                // not ended by switchLogout; otherwise the login dialog opens. Example: after
                // switchLogin, isSwitched is true, so the dialog appears even with a valid token,
                // and a dialog login sets it back to false.
                case "nvandroid": {
                    isWXLOGIN = false;
                    String uid = CacheHelper.getInstance().getUid();
                    String token = CacheHelper.getInstance().getUserToken();
                    boolean isAutoLogin = CacheHelper.getInstance().isAutoLogin();
                    boolean isSwitched = CacheHelper.getInstance().isSwitched();

                    if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token) && isAutoLogin && !isSwitched) {
                        autoLogin(gid, ctype, uid, token, listener);
                    } else {
                        doLoginDialog("", gid, ctype, listener);
                    }
                    break;
                }
                // The WeChat path launches the entry activity; its result returns through
                // onActivityResult with request code 200.
                case "wxandroid": {
                    isWXLOGIN = true;
                    doLoginAuth(gid, ctype, listener);
                    break;
                }
                default: {
                    isWXLOGIN = false;
                    String uid = CacheHelper.getInstance().getUid();
                    String token = CacheHelper.getInstance().getUserToken();
                    boolean isAutoLogin = CacheHelper.getInstance().isAutoLogin();
                    boolean isSwitched = CacheHelper.getInstance().isSwitched();
                    if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token) && isAutoLogin && !isSwitched) {
                        autoLogin(gid, ctype, uid, token, listener);
                    } else {
                        doLoginDialog("", gid, ctype, listener);
                    }
                    break;
                }
            }
        }
    }


    /**
     * Asks the server whether the cached uid and token may auto-login. The flag takes the server's
     * is_auto_login only when the returned uid and token equal the cached ones, and is forced to
     * false otherwise. The gid is read from the init info, not from the sdk info.
     */
    private void getIsAutoLogin() {
        String ver;
        if (JZInfo.getInstance().getChannelInfo() == null) {
            ver = "1.1";
        } else {
            ver = JZInfo.getInstance().getChannelInfo().getVer();
        }

        String uid = CacheHelper.getInstance().getUid();
        String token = CacheHelper.getInstance().getUserToken();
        // With no cached uid or token, nothing is sent and the flag keeps its value.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("gid", JZInfo.getInstance().getInitInfo().getGid());
            params.put("uid", uid);
            params.put("access_token", token);
            params.put("ctype", JZInfo.getInstance().getCtype());
            params.put("phone_model", CacheHelper.getInstance().getPhoneModel());
            params.put("type", "nvandroid");
            params.put("sdkver", ver);
            params.put("deviceno", CacheHelper.getInstance().getDeviceno());
            params.put("imei", CacheHelper.getInstance().getImei());
            params.put("androidid", CacheHelper.getInstance().getAndroidid());
            params.put("oaid", CacheHelper.getInstance().getOaid());
            params.put("ver", "2");

            HttpClient.getInstance().httpPost(mContext, JZAPI.API_AUTOLOGIN, params, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object response) {
                    try {
                        JSONObject json = new JSONObject((String) response);
                        JLog.d(TAG, "auto Login: json:" + json);
                        int statusCode = json.optInt("statusCode", 0);
                        String message = json.optString("message");
                        // A missing statusCode reads as 0 and is ignored without a log; a positive
                        // code other than 200 is only logged.
                        if (statusCode > 0) {
                            if (statusCode != 200) {
                                JLog.e(TAG, "is autologin error: params diff");
                            } else {
                                JSONObject data = json.getJSONObject("data");
                                String uid = data.optString("uid");
                                String token = data.optString("access_token");
                                boolean isAutoLogin = data.optBoolean("is_auto_login", false);
                                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                                    String cacheUid = CacheHelper.getInstance().getUid();
                                    String cacheToken = CacheHelper.getInstance().getUserToken();
                                    if (uid.equals(cacheUid) && token.equals(cacheToken)) {
                                        CacheHelper.getInstance().setAutoLogin(isAutoLogin);
                                    } else {
                                        CacheHelper.getInstance().setAutoLogin(false);
                                        JLog.e(TAG, "is autologin error: local diff");
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        JLog.e(TAG, "is autologin error: ", e);
                    }
                }

                @Override
                public void onFailed(HttpClientError error) {
                    JLog.e(TAG, "is autologin error: http error" + error.messages);
                }
            });
        } else {
            JLog.e(TAG, "get is autolog error, uid or token null");
        }
    }


    /**
     * When a user is already logged in, it reports success with the given uid and token and sends
     * no request. Otherwise it shows a welcome toast with the cached account and posts the cached
     * credentials. A statusCode of 0 or less, including a missing one, reaches no listener method.
     */
    private void autoLogin(String gid, String ctype, String uid, String token, SDKListener listener) {
        mThirdAuthListener = listener;
        if (JZInfo.getInstance().getIsLogined()) {
            JLog.d(TAG, "autoLogin");
            listener.onLoginSuccess(new SDKUser(uid, token));
            return;
        }


        String ver;
        if (JZInfo.getInstance().getChannelInfo() == null) {
            ver = "1.1";
        } else {
            ver = JZInfo.getInstance().getChannelInfo().getVer();
        }

        Toast.makeText(mContext, CacheHelper.getInstance().getAccount() + ",欢迎进入游戏", Toast.LENGTH_SHORT).show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("uid", uid);
        params.put("access_token", token);
        params.put("ctype", ctype);
        params.put("phone_model", CacheHelper.getInstance().getPhoneModel());
        params.put("type", "nvandroid");
        params.put("sdkver", ver);
        params.put("deviceno", CacheHelper.getInstance().getDeviceno());
        params.put("imei", CacheHelper.getInstance().getImei());
        params.put("androidid", CacheHelper.getInstance().getAndroidid());
        params.put("oaid", CacheHelper.getInstance().getOaid());
        params.put("ver", "2");
        HttpClient.getInstance().httpPost(mContext, JZAPI.API_AUTOLOGIN, params, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object response) {

                try {
                    JSONObject json = new JSONObject((String) response);
                    JLog.d(TAG, "auto Login: json:" + json);
                    int statusCode = json.optInt("statusCode", 0);
                    String message = json.optString("message");
                    if (statusCode > 0) {
                        switch (statusCode) {
                            case 200://跳转大厅
                                JSONObject data = json.getJSONObject("data");
                                String user_id = data.optString("uid");
                                String access_token = data.optString("access_token");
                                boolean isAutoLogin = data.optBoolean("is_auto_login", false);
                                // An empty uid or token in a 200 response fails the login before
                                // any state changes.
                                if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(access_token)) {
                                    JLog.e(TAG, "core params error");
                                    listener.onLoginFail("fail");
                                    return;
                                }

                                String cacheUid = CacheHelper.getInstance().getUid();
                                String cacheToken = CacheHelper.getInstance().getUserToken();
                                // A mismatch with the cache turns auto-login off for the next
                                // launch, but this login still completes with the server's values.
                                if (user_id.equals(cacheUid) && access_token.equals(cacheToken)) {
                                    CacheHelper.getInstance().setAutoLogin(isAutoLogin);
                                } else {
                                    CacheHelper.getInstance().setAutoLogin(false);
                                    JLog.e(TAG, "autologin error: local diff");
                                }

                                UserEntity userEntity = new UserEntity();
                                userEntity.setGid(JZInfo.getInstance().getSdkInfo().getGid() + "");
                                userEntity.setUid(user_id);
                                userEntity.setToken(access_token);
                                userEntity.setUsername(CacheHelper.getInstance().getAccount());

                                // JZInfo is marked logged in before startFloatingView, whose
                                // UI-thread check reads getIsLogined.
                                JZInfo.getInstance().setIsLogined(true);
                                JZInfo.getInstance().setUserInfo(userEntity);

                                SDKUser user = new SDKUser(user_id, access_token);

                                HashMap<String, Object> analyticsParams = new HashMap<>();
                                analyticsParams.put("uid", user_id);
                                analyticsParams.put("account", CacheHelper.getInstance().getAccount());
                                AnalyticsManager.login(mContext, analyticsParams);

                                startFloatingView();
                                HeartBeatManager.start();

                                // The dot request uses the URL from init and does nothing for
                                // WeChat or closed-float logins.
                                requestDotData(JZInfo.getInstance().getInitInfo().getDotUrl(), user.getUid(), gid, ctype);

                                listener.onLoginSuccess(user);

                                // reg_popup is written by the LoginClass popup listener in
                                // doLoginDialog and set to 2 by pay; a value of 5 suppresses the
                                // login popup request.
                                int reg_popup = JZInfo.getInstance().getInitInfo().getReg_popup();

                                if (reg_popup != 5) {
                                    PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LOGIN);
                                }

                                break;
                            // Status 300 turns auto-login off and falls back to the login dialog
                            // with the same listener.
                            case 300://跳转登录
                                CacheHelper.getInstance().setAutoLogin(false);
                                doLoginDialog("", gid, ctype, listener);
                                break;
                            // Any other positive status fails with "false" and leaves the
                            // auto-login flag unchanged.
                            default:
                                listener.onLoginFail("false");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "autologin respose json  fail: ", e);
                    listener.onLoginFail("false");
                }
            }

            @Override
            public void onFailed(HttpClientError error) {
                listener.onLoginFail("autoLogin error: " + error.messages);
            }
        });
    }


    /**
     * Clears the session through switchLogout and reports success at once; it does not open a
     * login itself, and the next login call shows the dialog because isSwitched is now true.
     */
    public void switchLogin(SDKListener listener) {
        switchLogout();
        listener.onSwitchSuccess();
    }


    public void setSwitchLoginCallback(SwitchLoginCallback callback) {
        mSwitchLoginListener = callback;
    }


    /**
     * The listener for the current login attempt. It is set by login(listener, code), autoLogin
     * and doLoginAuth, and wxCodeLogin and onAuthResult report only to it.
     */
    private SDKListener mThirdAuthListener;

    //平台登录
    private void doLoginAuth(String gid, String ctype, SDKListener listener) {

        mThirdAuthListener = listener;

        // When gparams is empty nothing happens, and the listener gets no callback from this path.
        String gParams = JZInfo.getInstance().getInitInfo().getGparams();
        String gType = JZInfo.getInstance().getInitInfo().getGtype();
        if (!TextUtils.isEmpty(gParams)) {
            // gparams is decoded with Utils.decodeToString and must then parse as a JSON object of
            // string values for the Gson map.
            String params = Utils.decodeToString(gParams);
            Gson gson = new Gson();
            HashMap<String, String> gMap = gson.fromJson(params, new TypeToken<HashMap<String, String>>() {
            }.getType());

            // A null gtype is mapped to "" because switching on a null String throws a
            // NullPointerException.
            switch (TextUtils.isEmpty(gType) ? "" : gType) {
                case "wxandroid": {
                    String appId = gMap.get("appId");
                    String appSecret = gMap.get("appSecret");
                    // The entry activity is looked up as the host package name plus
                    // ".wxapi.WXEntryActivity" and started with request code 200, which
                    // onActivityResult routes to onAuthResult.
                    String packageName = mContext.getPackageName().replace('/', '.').trim();
                    Intent intent = new Intent();
                    intent.setClassName(mContext, packageName + ".wxapi.WXEntryActivity");
                    intent.putExtra("appId", appId);
                    intent.putExtra("appSecret", appSecret);
                    ((Activity) mContext).startActivityForResult(intent, 200);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Trades a WeChat code for a session and reports to mThirdAuthListener, so a login call must
     * have set it first. Exceptions while building the request, such as missing init info, end in
     * onLoginFail("fail").
     */
    private void wxCodeLogin(String code) {
        try {
            JSONObject codeJson = new JSONObject();
            codeJson.put("code", code);

            Map<String, Object> params = new HashMap<>();
            // The code is wrapped in a JSON string under params, with plat set to 1, alongside the
            // device values from init.
            params.put("plat", 1);
            params.put("params", codeJson.toString());
            params.put("gid", "" + JZInfo.getInstance().getSdkInfo().getGid());
            params.put("ctype", "" + JZInfo.getInstance().getCtype());
            params.put("deviceid", "" + JZInfo.getInstance().getInitInfo().getDeviceID());
            params.put("deviceno", "" + JZInfo.getInstance().getInitInfo().getDeviceNo());

            HttpClient.getInstance().httpPost(mContext, JZAPI.API_TRI_AUTH, params, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object response) {
                    try {
                        JSONObject json = new JSONObject((String) response);
                        JLog.d(TAG, "onActivityResult: wxlogin success:" + json);
                        int statusCode = json.optInt("statusCode", 0);
                        String message = json.optString("message");
                        if (statusCode > 0) {
                            switch (statusCode) {
                                case 200://跳转大厅
                                    JSONObject data = json.getJSONObject("data");
                                    String uid = data.optString("uid");
                                    String token = data.optString("token");
                                    String username = data.optString("username");
                                    String addictUrl = data.optString("addict_url");
                                    nickname = data.optString("nickname");
                                    avatar = data.optString("avatar");
                                    // When the server sends addict_url, login continues in a
                                    // dialog opened at that URL, and its result completes the
                                    // login. The analytics register below still runs, with
                                    // whatever uid the response carried.
                                    if (!TextUtils.isEmpty(addictUrl)) {
                                        doLoginDialog(addictUrl, JZInfo.getInstance().getSdkInfo().getGid(), JZInfo.getInstance().getCtype(), mThirdAuthListener);
                                    } else {
                                        // An empty uid or token fails the login here, and the
                                        // return also skips the analytics register.
                                        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                                            JLog.e(TAG, "core params error");
                                            mThirdAuthListener.onLoginFail("fail");
                                            return;
                                        }

                                        UserEntity userEntity = new UserEntity();
                                        userEntity.setGid(JZInfo.getInstance().getSdkInfo().getGid() + "");
                                        userEntity.setUid(uid);
                                        userEntity.setToken(token);
                                        userEntity.setUsername(username);
                                        // This path does not store the uid or token in CacheHelper
                                        // and does not start the float ball, the heartbeat or the
                                        // dot request.
                                        JZInfo.getInstance().setIsLogined(true);
                                        JZInfo.getInstance().setUserInfo(userEntity);
                                        SDKUser user = new SDKUser(uid, token);
                                        user.setNickname(nickname);
                                        user.setAvatar(avatar);
                                        mThirdAuthListener.onLoginSuccess(user);

                                        int reg_popup = JZInfo.getInstance().getInitInfo().getReg_popup();
                                        if (reg_popup != 5) {
                                            PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LOGIN);
                                        }

                                    }

                                    // Reported after either branch for every 200 response that
                                    // passes the checks above.
                                    HashMap<String, Object> analyticsParams = new HashMap<>();
                                    analyticsParams.put("uid", uid);
                                    analyticsParams.put("status", 1);
                                    analyticsParams.put("method", "auto");
                                    AnalyticsManager.register(analyticsParams);

                                    break;

                                // A positive non-200 status fails with "false". A missing
                                // statusCode reads as 0 and reaches no callback.
                                default:
                                    mThirdAuthListener.onLoginFail("false");
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        JLog.e(TAG, "autologin respose json  fail: ", e);
                        mThirdAuthListener.onLoginFail("false");
                    }

                }

                @Override
                public void onFailed(HttpClientError error) {
                    JLog.e(TAG, "autologin respose http fail: " + error.messages);
                    mThirdAuthListener.onLoginFail("false");
                }
            });
        } catch (Exception e) {
            mThirdAuthListener.onLoginFail("fail");
            e.printStackTrace();
        }

    }

    /**
     * Acts only when the result code is 200, a login call has set the listener and an Intent came
     * back. Any other result is dropped without a callback. The code extra is passed on as is,
     * even if absent.
     */
    private void onAuthResult(int resultCode, Intent data) {
        if (resultCode == 200 && mThirdAuthListener != null && data != null) {
            String code = data.getStringExtra("code");
            wxCodeLogin(code);
        }

    }

    /**
     * A non-empty gUrl, such as an addict URL, is opened as is. Otherwise the API_LOGIN URL gets
     * gid, ctype, sdkver, ver and the device values from init as its query, so init info must
     * exist. The dialog cannot be cancelled or dismissed from outside.
     */
    private void doLoginDialog(String gUrl, String gid, String ctype, SDKListener listener) {

        String ver;
        if (JZInfo.getInstance().getChannelInfo() == null) {
            ver = "1.1";
        } else {
            ver = JZInfo.getInstance().getChannelInfo().getVer();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("ctype", ctype);
        params.put("sdkver", ver);
        params.put("ver", JZAPI.LOGIN_API_VER);

        params.put("deviceid", JZInfo.getInstance().getInitInfo().getDeviceID());
        params.put("deviceno", JZInfo.getInstance().getInitInfo().getDeviceNo());

        String url = gUrl;
        if (TextUtils.isEmpty(gUrl)) {
            url = HttpClient.getAppendUrl(JZAPI.API_LOGIN, params);
        }
        LoginClass loginClass = LoginClass.getInstance((Activity) mContext);
        // The popup type chosen inside the login page is stored as reg_popup, which decides below
        // whether the login popup is requested.
        loginClass.setOnRequestPopupListener(new LoginClass.OnRequestPopupListener() {
            @Override
            public void onPopupListener(int popupType) {
                InitEntity info = JZInfo.getInstance().getInitInfo();
                if (info != null) {
                    info.setReg_popup(popupType);
                }
            }
        });
        CenterWebViewDialog centerWebViewDialog = CenterWebViewDialog.newInstance((Activity) mContext, url, loginClass, "login", CenterWebViewDialog.DIALOG_TYPE1);
        centerWebViewDialog.setCancelableOutside(false);
        centerWebViewDialog.setCancelableAll(false);
        centerWebViewDialog.setListener(new DialogListener() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // getString makes method, uid, token and username all required; a missing
                        // key throws and the login fails with "fail".
                        String loginMethod = json.getString("method");
                        String uid = json.getString("uid");
                        String token = json.getString("token");
                        String username = json.getString("username");
                        boolean isIndulge = json.optBoolean("game_addict", false);
                        boolean isVerify = json.optBoolean("game_verify", true);

                        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                            JLog.e(TAG, "core params error");
                            listener.onLoginFail("fail");
                            return;
                        }

                        // These writes let the next login(listener, boolean) auto-login once the
                        // auto-login flag is on, and setting switched to false lifts the block
                        // that switchLogout set.
                        CacheHelper.getInstance().setAccount(username);
                        CacheHelper.getInstance().setUid(uid);
                        CacheHelper.getInstance().setUserToken(token);
                        CacheHelper.getInstance().setSwitched(false);

                        UserEntity userEntity = new UserEntity();
                        userEntity.setGid(gid);
                        userEntity.setUid(uid);
                        userEntity.setToken(token);
                        userEntity.setUsername(username);

                        JZInfo.getInstance().setIsLogined(true);
                        JZInfo.getInstance().setUserInfo(userEntity);

                        SDKUser user = new SDKUser(uid, token);

                        if (isWXLOGIN) {
                            user.setAvatar(avatar);
                            user.setNickname(nickname);
                        }

                        // The float ball and the heartbeat start before the game is told of
                        // success, and the dot request uses the dot URL from init.
                        startFloatingView();
                        HeartBeatManager.start();

                        requestDotData(JZInfo.getInstance().getInitInfo().getDotUrl(), user.getUid(), gid, ctype);

                        listener.onLoginSuccess(user);

                        int reg_popup = JZInfo.getInstance().getInitInfo().getReg_popup();

                        if (reg_popup != 5) {
                            PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LOGIN);
                        }

                    } catch (JSONException e) {
                        JLog.e(TAG, "core json error: ", e);
                        listener.onLoginFail("fail");
                    }

                    // This runs after the try block even when parsing failed, and asks the server
                    // only when the local auto-login flag is off.
                    if (!CacheHelper.getInstance().isAutoLogin()) {
                        getIsAutoLogin();
                    }
                } else {
                    JLog.e(TAG, "core params null");
                    listener.onLoginFail("fail");
                }
            }

            @Override
            public void onFail(String message) {
                // A dialog failure passes its message on unchanged; a cancel maps to
                // onLoginCancel.
                listener.onLoginFail(message);
            }

            @Override
            public void onCancel(String message) {
                listener.onLoginCancel();
            }
        });
    }

    /**
     * Does nothing, with no callback, when no user is logged in. It then checks in order: params
     * present, price above 0, gid set, init done and role name set; each failure calls onPayFail.
     * After that it opens the pay dialog, and the analytics pay request is posted once the dialog
     * exists, not when payment finishes.
     */
    public void pay(PayParams payParams, SDKListener listener) {
        if (JZInfo.getInstance().getIsLogined()) {
            final HashMap<String, Object> payData = new HashMap<>();
            if (payParams != null) {
                int money = payParams.getPrice();
                if (money <= 0) {
                    JLog.e(TAG, "pay money null");
                    listener.onPayFail("fail");
                    return;
                }


                String gid = JZInfo.getInstance().getSdkInfo().getGid();
                String deviceno = "";
                String imei = "";
                String androidid = "";
                String oaid = "";

                // The device values are read only when CacheHelper is inited and are sent only
                // when deviceno is non-empty. Example: with the cache inited but no deviceno, none
                // of the four values is sent.
                if (CacheHelper.getIsInited()) {
                    deviceno = CacheHelper.getInstance().getDeviceno();
                    imei = CacheHelper.getInstance().getImei();
                    androidid = CacheHelper.getInstance().getAndroidid();
                    oaid = CacheHelper.getInstance().getOaid();
                }

                if (TextUtils.isEmpty(gid)) {
                    JLog.e(TAG, "sdkparams null");
                    listener.onPayFail("fail");
                    return;
                }

                if (!JZInfo.getInstance().getIsInited()) {
                    JLog.e(TAG, "not init");
                    listener.onPayFail("fail,not init");
                    return;
                }

                String ver;

                if (JZInfo.getInstance().getChannelInfo() == null) {
                    ver = "1.1";
                } else {
                    ver = JZInfo.getInstance().getChannelInfo().getVer();
                }

                // The pay class gets the listener and params before the role-name check, so a call
                // that fails that check still leaves them set.
                XzzfPayClass payClass = XzzfPayClass.getInstance((Activity) mContext);
                payClass.setListener(listener);
                payClass.setPayParams(payParams);


                if (!TextUtils.isEmpty(deviceno)) {
                    payData.put("deviceno", deviceno);
                    payData.put("imei", imei);
                    payData.put("androidid", androidid);
                    payData.put("oaid", oaid);
                }
                payData.put("gid", gid);
                payData.put("ctype", JZInfo.getInstance().getCtype());
                payData.put("sdkver", ver);
                // The price is sent as a decimal string; a price of 600 becomes "600".
                payData.put("money", money + "");
                payData.put("uid", JZInfo.getInstance().getUserInfo().getUid());
                payData.put("token", JZInfo.getInstance().getUserInfo().getToken());
                payData.put("sid", payParams.getServerId());
                payData.put("sname", payParams.getServerName());
                payData.put("rid", payParams.getRoleId());
                payData.put("rlevel", payParams.getRoleLevel() + "");
                payData.put("pid", payParams.getProductId());
                payData.put("pname", payParams.getProductName());
                payData.put("pdesc", payParams.getProductDesc());
                payData.put("extend", payParams.getExtension());

                if (TextUtils.isEmpty(payParams.getRoleName())) {
                    listener.onPayFail("rolename is null");
                    return;
                }

                payData.put("rname", payParams.getRoleName());
                payData.put("ver", JZAPI.PAY_API_VER);

                // All pay data travels as the URL query of the pay page, which the dialog loads
                // with XzzfPayClass as its bridge.
                String url = HttpClient.getAppendUrl(JZAPI.API_PAY, payData);
                // reg_popup becomes 2 before the dialog opens; login paths later compare this
                // field with 5 when deciding on the login popup.
                JZInfo.getInstance().getInitInfo().setReg_popup(2);
                CenterWebViewDialog centerWebViewDialog = CenterWebViewDialog.newInstance((Activity) mContext, url, XzzfPayClass.getInstance((Activity) mContext), "ipaynow", CenterWebViewDialog.DIALOG_TYPE3);
                // The cancel listener and the dialog's onCancel both lead to onPayCancel, covering
                // the two ways the dialog can be cancelled.
                centerWebViewDialog.setCancelListener(new CenterWebViewDialog.CancelListener() {
                    @Override
                    public void cancel() {
                        JLog.d(TAG, "setCancelListener pay cancel");
                        listener.onPayCancel();
                    }
                });
                centerWebViewDialog.setListener(new DialogListener() {
                    @Override
                    public void onSuccess(String result) {

                        // The heartbeat is updated on every dialog outcome: success, failure or
                        // cancel.
                        HeartBeatManager.update();

                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // getString makes tn required; both a missing key and an empty
                                // value fail the payment.
                                String tn = json.getString("tn");
                                if (TextUtils.isEmpty(tn)) {
                                    JLog.e(TAG, "pay core params error");
                                    listener.onPayFail("fail");
                                    return;
                                }


                                // Only a dialog_attr of exactly 1 is kept; a missing field or any
                                // other number sets the pay attribute to 0.
                                int attr = json.optInt("dialog_attr", 0);

                                if (attr == 1) {
                                    payClass.setPayAttr(attr);
                                } else {
                                    payClass.setPayAttr(0);
                                }

                                // tn arrives URL-encoded and is decoded before being handed to
                                // payRequest.
                                payClass.payRequest(URLDecoder.decode(tn));
                            } catch (JSONException e) {
                                JLog.e(TAG, "pay core json error: ", e);
                                listener.onPayFail("fail");
                            }
                        } else {
                            JLog.e(TAG, "core params null");
                            listener.onPayFail("fail");
                        }
                    }

                    @Override
                    public void onFail(String message) {

                        HeartBeatManager.update();

                        JLog.e(TAG, message);
                        listener.onPayFail(message);
                    }

                    @Override
                    public void onCancel(String message) {
                        HeartBeatManager.update();
                        JLog.d(TAG, "pay cancel");
                        listener.onPayCancel();
                    }
                });
            } else {
                JLog.e(TAG, "pay params null");
                listener.onPayFail("fail");
                return;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The analytics map reuses the values already in payData, so Amount is the
                    // same string as money.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Amount", payData.get("money"));
                    params.put("ProductID", payData.get("pid"));
                    params.put("ProductName", payData.get("pname"));
                    params.put("ProductDesc", payData.get("pdesc"));
                    params.put("GameServerId", payData.get("sid"));
                    params.put("GameServerName", payData.get("sname"));
                    params.put("RoleId", payData.get("rid"));
                    JLog.d(TAG, "pay request sumit analytics,data: " + params.get("Amount"));
                    AnalyticsManager.payRequest(mContext, params);
                }
            });

        }
    }

    /**
     * Releases JZInfo, hides the ball and stops the heartbeat, then reports success before telling
     * analytics and customer service. The cached uid, token and switched flag stay as they were,
     * so the next login may auto-login.
     */
    public void logout(SDKListener listener) {

        JZInfo.getInstance().release();
        stopFloatingView();
        HeartBeatManager.stop();
        listener.onLogoutSuccess();
        AnalyticsManager.logout(mContext, null);
        CustomeServiceManager.getInstance().logout();
    }

    /**
     * Unlike logout, it sets switched to true so the next login skips auto-login, and it moves the
     * ball to x 0 and y 15 dp. It reports nothing to a listener.
     */
    public void switchLogout() {
        stopFloatingView();
        HeartBeatManager.stop();
        JZInfo.getInstance().release();
        AnalyticsManager.logout(mContext, null);
        CacheHelper.getInstance().setSwitched(true);

        if (floatViewManager != null) {
            floatViewManager.setXY((Activity) mContext, 0, DensityUtil.dip2px(mContext, 15));
        }

        CustomeServiceManager.getInstance().logout();
    }


    /**
     * Set only when the user confirms the hide dialog, and reset only by exitGame. While set,
     * startFloatingView does not show the ball and stopFloatingView does nothing.
     */
    private boolean isHide = false;

    /**
     * Asks for confirmation before ending the session; the app itself is not closed here, and
     * exiting is left to the game's onExitSuccess handler.
     */
    public void exitGame(final SDKListener listener) {

        AlertDialog.Builder dialog = JZDialog.dialog(mContext);

        dialog.setMessage("是否退出游戏？");
        dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                HashMap<String, Object> params = new HashMap<>();
                params.put("key", "exit");
                AnalyticsManager.exitGame(mContext, params);

                HeartBeatManager.stop();
                JZInfo.getInstance().release();
                // Reset before stopFloatingView, which skips hiding the ball while isHide is still
                // true.
                isHide = false;
                stopFloatingView();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onExitSuccess();
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onExitCancel();
            }
        });
        dialog.show();
    }


    /**
     * Returns with only a log when no user is logged in. The role request and the analytics
     * submission are sent one after another; the analytics call does not wait for the server.
     */
    public void submitGameInfo(RoleExtraData data) {

        if (!JZInfo.getInstance().getIsLogined()) {
            JLog.e(TAG, "submit error,not login");
            return;
        }


        String gid = JZInfo.getInstance().getSdkInfo().getGid();
        String uid = JZInfo.getInstance().getUserInfo().getUid();

        Map<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("uid", uid);
        params.put("sid", data.getServerID());
        params.put("sname", data.getServerName());
        params.put("roleid", data.getRoleID());
        params.put("rolename", data.getRoleName());
        params.put("rolelevel", data.getRoleLevel());
        params.put("roletype", data.getDataType());
        params.put("guild", data.getGuild());
        params.put("viplevel", data.getVipLevel());

        HttpClient.getInstance().httpPost(mContext, JZAPI.INTERFACE_SUBMI, params, new HttpClient.HttpResponseListener() {
            @Override
            public void onSucceed(Object response) {
                JLog.d(TAG, "submi success:" + response.toString());

                // Success and failure both update the heartbeat. Only success stores the role id
                // and requests the level-up popup.
                HeartBeatManager.update();

                UserEntity userInfo = JZInfo.getInstance().getUserInfo();
                if (userInfo != null) {
                    userInfo.setRoleid(data.getRoleID());
                }


                PopupManager.getInstance().requestActiveData(mContext, PopupManager.POPUP_TYPE_LEVELUP);
            }

            @Override
            public void onFailed(HttpClientError error) {
                JLog.d(TAG, "submi fail" + error.messages);

                HeartBeatManager.update();

            }
        });

        HashMap<String, Object> analyticsParams = new HashMap<>();
        analyticsParams.put("GameServerId", data.getServerID());
        analyticsParams.put("GameServerName", data.getServerName());
        analyticsParams.put("RoleId", data.getRoleID());
        analyticsParams.put("RoleName", data.getRoleName());
        analyticsParams.put("RoleLevel", data.getRoleLevel());
        analyticsParams.put("guild", data.getGuild());
        analyticsParams.put("dataType", data.getDataType());
        analyticsParams.put("totalConSume", data.getTotalConSume());
        analyticsParams.put("totalRecharge", data.getTotalRecharge());
        analyticsParams.put("vipLevel", data.getVipLevel());
        AnalyticsManager.submitGameInfo(mContext, analyticsParams);
    }

    /**
     * Wraps XXPermissions so a null callback is allowed; the results are then dropped.
     */
    public static void getPermission(Activity activity, String[] permissions, final IPermissionListener callback) {
        XXPermissions.with(activity)
                .permission(permissions)

                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (callback != null) {
                            callback.hasPermission(granted, isAll);
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (callback != null) {
                            callback.noPermission(denied, quick);
                        }
                    }
                });

    }

    public static boolean hasPermission(Context context, String[] permissions) {

        // Below API 23 runtime permissions do not exist, so it returns true without asking
        // XXPermissions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                XXPermissions.hasPermission(context, permissions);
    }

    /**
     * Hides the ball unless the user already hid it; onResume calls startFloatingView again, which
     * rechecks every condition.
     */
    public void onPause() {

        stopFloatingView();
        AnalyticsManager.pauseAll(mContext);
    }

    public void onResume() {

        startFloatingView();
        AnalyticsManager.resumeAll(mContext);
    }

    /**
     * onRestart and onStart both call restartAll.
     */
    public void onRestart() {

        AnalyticsManager.restartAll(mContext);
    }

    public void onStart() {
        AnalyticsManager.restartAll(mContext);
    }

    public void onStop() {
        AnalyticsManager.stopAll(mContext);

    }

    /**
     * Only the instance is dropped. Static fields such as mContext, mOaid and isInited keep their
     * values, while a fresh instance starts with no menu dialog or float manager until init runs
     * again.
     */
    public void onDestroy() {
        mInstance = null;
        AnalyticsManager.getInstance(mContext).destroy();
    }

    public void onNewIntent(Intent intent) {
        AnalyticsManager.onNewIntentAll(intent);
    }

    /**
     * Code 200 is the WeChat auth request started by doLoginAuth, and code 100 goes to the menu
     * dialog when it exists. Every request code, including these two, is then forwarded to
     * analytics.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 200: {
                //微信登录回调
                onAuthResult(resultCode, data);
                break;
            }
            case 100: {
                //弹框页面的回调
                if (mPopWebViewDialog != null) {
                    mPopWebViewDialog.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }

        }

        AnalyticsManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        AnalyticsManager.onConfigurationChanged(newConfig);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        AnalyticsManager.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        AnalyticsManager.onSaveInstanceState(outState);
    }

    /**
     * Skipped for WeChat logins and when the float is closed. It posts uid, gid and ctype to the
     * dot URL from init, then registers the customer-service user, adds the drop area and requests
     * tap info, without waiting for the dot response.
     */
    private void requestDotData(String dotUrl, String uid, String gid, String ctype) {
        if (!isWXLOGIN && !isCloseFloat) {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("gid", gid);
            params.put("ctype", ctype);
            HttpClient.getInstance().httpPost(mContext, dotUrl, params, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object response) {
                    RedDotEntity redDotEntity = JsonHelper.json2bean(response.toString(), RedDotEntity.class);
                    if (redDotEntity.getStatusCode() == 200) {

                        String hideDay = redDotEntity.getHide_day();
                        if (!TextUtils.isEmpty(hideDay)) {
                            // hide_day is read as seconds and must be an integer string, since
                            // Long.valueOf throws otherwise. Example: "3600" gives 3,600,000 ms.
                            long hideMillis = Long.valueOf(hideDay) * 1000;
                            String cacheUid = CacheHelper.getInstance().getUid();

                            // A uid different from the cached one restarts the hide timer at the
                            // current time; a stored time of 0 is also replaced by now.
                            if (!TextUtils.equals(uid, cacheUid)) {
                                JLog.d(TAG, "切换用户>>");
                                CacheHelper.getInstance().setHideViewTime(System.currentTimeMillis());
                            }

                            if (CacheHelper.getInstance().getHideViewTime() == 0) {
                                CacheHelper.getInstance().setHideViewTime(System.currentTimeMillis());
                            }
                            long elapsed = System.currentTimeMillis() - CacheHelper.getInstance().getHideViewTime();
                            // Example: with hide_day "3600" and the timer started two hours ago,
                            // the elapsed 7,200,000 ms exceeds 3,600,000, so drag-hiding is
                            // enabled.
                            if (elapsed > hideMillis) {
                                floatViewManager.setIsDartHide(true);
                            } else {
                                floatViewManager.setIsDartHide(false);
                            }
                        }

                        // An is_show_red of exactly 1 shows the dot; any other value hides it.
                        if (redDotEntity.getIs_show_red() == 1) {
                            floatViewManager.setDotVisibility((Activity) mContext, View.VISIBLE, false);
                        } else {
                            floatViewManager.setDotVisibility((Activity) mContext, View.INVISIBLE, true);
                        }
                        mPopWebViewDialog.setRedDotData(redDotEntity.getMenus(), floatViewManager);
                    } else {
                        JLog.e(TAG, redDotEntity.getMessage());
                    }
                }

                @Override
                public void onFailed(HttpClientError error) {

                }
            });
            CustomeServiceManager.getInstance().setQYUser(mContext, uid);


            if (mContext == null) {
                return;
            }


            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Works on the Activity's decor view, cast to FrameLayout. The area is 150 dp
                    // square at the bottom right, transparent, and starts out GONE.
                    FrameLayout decorView = (FrameLayout) ((Activity) mContext).getWindow().getDecorView();
                    // A later login replaces the area an earlier one added.
                    if (mHiddenAreaView != null) {
                        decorView.removeView(mHiddenAreaView);
                    }
                    final HiddenAreaView hiddenArea = new HiddenAreaView(mContext);
                    mHiddenAreaView = hiddenArea;
                    hiddenArea.setVisibility(View.GONE);
                    hiddenArea.setBackgroundColor(Color.TRANSPARENT);
                    final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lp.height = DensityUtil.dip2px(mContext, 150);
                    lp.width = DensityUtil.dip2px(mContext, 150);
                    lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    decorView.addView(hiddenArea, lp);
                    floatViewManager.setOnDartListener(new FloatViewManager.OnDartListener() {
                        @Override
                        public void onDartListener(boolean isDart, boolean isUp, boolean isDartHide) {
                            // Only a ball that hides by dragging is handled.
                            if (!isDartHide) {
                                return;
                            }


                            // While dragging, the area slides up into view; otherwise it slides
                            // back down, both over 500 ms.
                            if (isDart) {
                                Utils.bottomMoveToViewLocation(hiddenArea, 500);
                            } else {
                                Utils.moveToViewBottom(hiddenArea, 500);
                            }

                            int areaWidth = 50;
                            int areaHeight = 50;
                            // The ball counts as inside the area when its x and y exceed the
                            // screen size minus the area's size. Example: on a 1080 by 2340 screen
                            // with a 450 px area, the limits are 630 and 1890, so a ball at (700,
                            // 2000) is inside.
                            int maxX = wm.getDefaultDisplay().getWidth() - hiddenArea.getWidth();
                            int maxY = wm.getDefaultDisplay().getHeight() - hiddenArea.getHeight();
                            int viewX = (int) floatViewManager.getJzFloatLayout().getX();
                            int viewY = (int) floatViewManager.getJzFloatLayout().getY();

                            // Inside the area, the area shrinks to 0 and the ball goes
                            // transparent. When isUp is also true, the ball is restored and
                            // the hide prompt appears.
                            if (viewX > maxX && viewY > maxY) {
                                areaWidth = 0;
                                areaHeight = 0;
                                hiddenArea.setH_W(areaWidth, areaHeight);
                                hiddenArea.setInvalidate();
                                floatViewManager.setAlpha((Activity) mContext, 0f);
                                if (isUp) {
                                    floatViewManager.setAlpha((Activity) mContext, 1f);
                                    showAreaDialog();
                                }
                            } else {
                                hiddenArea.setH_W(areaWidth, areaHeight);
                                hiddenArea.setInvalidate();
                                floatViewManager.setAlpha((Activity) mContext, 1f);
                            }

                            // Releasing the ball always slides the area away, whether or not it
                            // was dropped inside.
                            if (isUp) {
                                Utils.moveToViewBottom(hiddenArea, 500);
                            }
                        }
                    });

                }
            });

            TapTapManager.getInstance().getTapInfo(mContext, uid, gid, ctype);
        }

    }

    /**
     * Shown only when the float layout allows hiding and is not already hidden. The positive
     * button only dismisses the dialog; the negative button hides the ball and sets isHide, which
     * holds until exitGame resets it.
     */
    private void showAreaDialog() {

        if (!floatViewManager.getJzFloatLayout().getShowHide() || floatViewManager.getJzFloatLayout().isHided()) {
            return;
        }

        JZDialog.dialog(mContext).setCancelable(false).setMessage("点击确认隐藏，我将在下次游戏时回归").setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                floatViewManager.setViewVisibility((Activity) mContext, View.GONE);
                isHide = true;
            }
        }).create().show();
    }


    /**
     * Returns the last OAID held, which is empty after a blank lookup and null before any init has
     * set it.
     */
    public String getOaid() {
        return mOaid;
    }

    public void register(HashMap<String, Object> map) {

    }

    /**
     * Passes the popup type straight to PopupManager with no login or init check.
     */
    public void requestPopup(int type) {
        PopupManager.getInstance().requestActiveData(mContext, type);
    }


    /**
     * Needs a logged-in user with the float allowed. It opens the menu and selects the named tab
     * 500 ms later on the main thread, after the dialog has been shown.
     */
    public void openFloatView(String tap_name) {

        if (!JZInfo.getInstance().getIsLogined() || isWXLOGIN || isCloseFloat) {
            return;
        }

        dialogOpen();
        Handler handler = new Handler(mContext.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopWebViewDialog.setCurrentItem(tap_name);
            }
        }, 500);
    }

    /**
     * Requires a logged-in user. Unicorn is initialized here when it is not yet initialized,
     * before the service page opens with the group id from CustomeServiceManager.
     */
    public void JumpCustomerService() {

        if (!JZInfo.getInstance().getIsLogined()) {
            JLog.e(TAG, "not login");
            return;

        }

        if (!Unicorn.isInit()) {
            JLog.d(TAG, "no isInit ");
            CustomeServiceManager.getInstance().qyInit(mContext);
        }

        CustomeServiceManager.getInstance().openServiceActivity(mContext, CustomeServiceManager.getInstance().getServiceGroupId());
    }
}
