/*
 * Connects PluginAnalytics lifecycle calls to the AppLog and GameReportHelper analytics SDK, and
 * also sends key events as JSON posts to a report URL. PreInit reads the "advert_data" object from
 * the META-INF "data" string, builds an InitConfig, calls AppLog.init and raises isTTInited. init
 * builds the shared mReportJson and stores mReportUrl only when that flag is up. register,
 * paySuccess and KBIEvent then write into the same mReportJson and post it only when both it and
 * mReportUrl exist, so posts need PreInit, then init, then the event. login sets the AppLog user
 * id; logout, exitGame and onDestroy clear it.
 */
package com.zensatra.sdk.plugin.toutiao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.FileUtil;
import com.zensatra.common.utils.Utils;
import com.zensatra.sdk.plugin.PluginAnalytics;
import com.zensatra.sdk.plugin.PluginExecutor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TouTiaoAdvert extends PluginAnalytics {
    private static final String TAG = "TouTiaoAdvert";

    /**
     * Built once in PreInit; while it is non-null, later PreInit calls skip all SDK setup.
     */
    InitConfig mTTConfig;
    /**
     * Raised in PreInit before AppLog.init runs and cleared nowhere here; init builds mReportJson
     * only when it is true, and SplashResume and SplashPause forward to AppLog only then.
     */
    boolean isTTInited = false;

    /**
     * Replaced with an empty object on each init call.
     */
    JSONObject event_data;

    /**
     * Set by the first PreInit and replaced by every init; onPause and onResume use it, and so do
     * the reg and pay posts.
     */
    Context mContext;
    /**
     * Last non-empty "url" parameter given to init; register, paySuccess and KBIEvent post nothing
     * while it is null or empty.
     */
    private String mReportUrl;
    /**
     * Single payload shared by every report: each event overwrites "action" and adds its own keys,
     * so keys from earlier events stay, e.g. a pay post after register still carries "uid".
     */
    private JSONObject mReportJson;
    /**
     * Static, so it is shared across instances; refreshed from HumeSDK on every getData call.
     */
    private static String mPkg_Channel;

    @Override
    public void onCreate(Context context) {
        JLog.d(TAG, "onCreate");
    }

    @Override
    public void analytics(Context context, HashMap params, PluginExecutor.executeCallback callback) {

    }

    @Override
    public void ApplicationOnCreate(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "ApplicationOnCreate");
    }

    public void SplashOnCreate(Context context, HashMap params, PluginExecutor.executeCallback callback) {

    }

    /**
     * Configures AppLog from the packaged "data" string, expected as JSON with an "advert_data"
     * object holding "appid" and "channel_name". It does nothing when the string is empty, or once
     * mTTConfig has been built by an earlier call.
     */
    public void PreInit(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        String channelStr = FileUtil.getMetaInfStr(context, "data");
        if (mContext == null) {
            // Keeps the first context seen; later PreInit calls do not replace it, but init does.
            mContext = context;
        }
        if (TextUtils.isEmpty(channelStr)) ;
        if (!TextUtils.isEmpty(channelStr)) {
            try {
                JSONObject channelJson = new JSONObject(channelStr);
                JSONObject channelData = channelJson.optJSONObject("advert_data");
                String TTAppId = channelData.optString("appid");
                String TTChannelId = channelData.optString("channel_name");
                if (mTTConfig == null) {
                    // The flag goes up before AppLog.init is called, so it stays true whatever
                    // that call does.
                    isTTInited = true;
                    mTTConfig = new InitConfig(TTAppId, TTChannelId);

                    mTTConfig.setUriConfig(0);
                    // log开关
                    if (JLog.getLogOn()) {
                        // The logger is attached only if JLog logging is on at this moment;
                        // turning logs on later does not attach it.
                        mTTConfig.setLogger(new ILogger() {
                            @Override
                            public void log(String msg, Throwable throwable) {
                                JLog.d(TAG, msg);
                            }
                        });
                    }
                    mTTConfig.setEnablePlay(true);
                    // With auto start off, AppLog starts collecting only when init calls
                    // AppLog.start.
                    mTTConfig.setAutoStart(false);

                    // Passes an Activity to the three-argument AppLog.init overload; any other
                    // context takes the two-argument one.
                    if (mContext instanceof Activity) {
                        Log.d(TAG, "PreInit ttt");
                        AppLog.init(mContext, mTTConfig, (Activity) mContext);
                    } else
                    {
                        Log.d(TAG, "PreInit tt");
                        AppLog.init(mContext, mTTConfig);
                    }

                }
            } catch (JSONException e) {
                JLog.e(TAG, "act report error: ", e);
            }
        }
    }

    /**
     * Forwards the context passed in, not mContext; mContext only has to be non-null.
     */
    public void SplashResume(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        if (isTTInited && mContext != null) {
            AppLog.onResume(context);
        }
    }

    public void SplashPause(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        if (isTTInited && mContext != null) {
            AppLog.onPause(context);
        }
    }

    /**
     * Starts AppLog and resets event_data. When PreInit has raised isTTInited, it then fills
     * mReportJson with the device ids from params and posts an "act" report to the "url"
     * parameter. Missing keys give null values, which putOpt skips, so an absent "imei" leaves
     * that key out of the payload.
     */
    @Override
    public void init(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        Log.d(TAG, "init");
        // Runs on every init, whether or not isTTInited is set.
        AppLog.start();
        mContext = context;
        event_data = new JSONObject();
        if (params != null) {
            try {
                // Compares against the four-letter string "null", not a Java null; in that case
                // the embedded PluginContent string is decoded and parsed, and a parse failure is
                // caught below.
                if ("null".equals(params.get("analytics_data"))) {
                    String data = Utils.decodeToString(PluginContent.getData());
                    final JSONObject dataJSON = new JSONObject(data);
                } else {
                    params.get("analytics_data");
                }
            } catch (JSONException e) {
                JLog.e(TAG, "init adv error: " + e.getMessage());
                params.get("analytics_data");
            }

            // Each cast expects a String or an absent key; any other value type throws
            // ClassCastException.
            String oaid = (String) params.get("oaid");
            String imei = (String) params.get("imei");
            String androidId = (String) params.get("androidid");
            String ctype = (String) params.get("ctype");
            String gid = (String) params.get("gid");
            String url = (String) params.get("url");

            if (isTTInited) {
                try {
                    // Created once and reused, so a second init keeps keys such as "uid" or
                    // "money" from earlier events.
                    if (mReportJson == null) {
                        mReportJson = new JSONObject();
                    }
                    mReportJson.putOpt("action", "act");
                    mReportJson.putOpt("imei", imei);
                    mReportJson.putOpt("oaid", oaid);
                    mReportJson.putOpt("androidid", androidId);
                    mReportJson.putOpt("gid", gid);
                    mReportJson.putOpt("ctype", ctype);

                    // Only a non-empty url is stored, so an init without one keeps the URL from an
                    // earlier call.
                    if (!TextUtils.isEmpty(url)) {
                        mReportUrl = url;
                        JLog.d(TAG, "url: " + url);
                        // Posts with the caller's context; the response or error is only logged.
                        report(context, url, "act", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                            @Override
                            public void onSucceed(Object data) {
                                JLog.d(TAG, "" + data);
                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                JLog.e(TAG, "act error: " + error.messages);
                            }
                        });
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "act report error: ", e);
                }
            }
        }
    }

    @Override
    public void register(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        // params must be non-null, because this log line reads it before the check on the next
        // line.
        JLog.d(TAG, "register: method: " + params.get("method") + " status: " + params.get("status") + " ");
        if (params != null) {
            // The method value is turned into text with + "", so a missing key is reported as
            // "null"; success is always passed as true.
            GameReportHelper.onEventRegister((params.get("method") + ""), true);
            // Without an earlier init that built mReportJson, only the AppLog event goes out.
            if (mReportJson != null) {
                try {
                    mReportJson.put("action", "reg");
                    // org.json put with a null value removes the key, so a missing uid drops any
                    // earlier "uid".
                    mReportJson.put("uid", params.get("uid"));

                    if (!TextUtils.isEmpty(mReportUrl)) {
                        report(mContext, mReportUrl, "reg", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                            @Override
                            public void onSucceed(Object data) {
                                JLog.d(TAG, "" + data);
                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                JLog.e(TAG, "reg error: " + error.messages);
                            }
                        });
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "reg report error: ", e);
                }
            }
        }
    }

    @Override
    public void login(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "login");
        // A missing uid becomes the text "null", and that text is set as the user id.
        String uid = params.get("uid") + "";
        GameReportHelper.onEventLogin("login", true);
        AppLog.setUserUniqueID(uid);
    }

    @Override
    public void logout(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "logout");
        // Clearing the id stops later AppLog events from being tied to the last logged-in user.
        AppLog.setUserUniqueID(null);
    }

    @Override
    public void exitGame(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        JLog.d(TAG, "exitGame");
        AppLog.setUserUniqueID(null);
    }

    @Override
    public void payRequest(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        String Amount = "Amount";
        String ProductName = "ProductName";
        String ProductDesc = "ProductDesc";
        String GameServerId = "GameServerId";
        String GameServerName = "GameServerName";
        String RoleId = "RoleId";
        String RoleName = "RoleName";

        JLog.d(TAG, "payRequest: " + Amount + ": " + params.get(Amount) +
                ProductName + ": " + params.get(ProductName) +
                ProductDesc + ": " + params.get(ProductDesc) +
                GameServerId + ": " + params.get(GameServerId) +
                GameServerName + ": " + params.get(GameServerName) +
                RoleId + ": " + params.get(RoleId) +
                RoleName + ": " + params.get(RoleName));
    }

    @Override
    public void paySuccess(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        String Amount = "Amount";
        String ProductID = "ProductID";
        String ProductName = "ProductName";
        String ProductDesc = "ProductDesc";
        String GameServerId = "GameServerId";
        String GameServerName = "GameServerName";
        String RoleId = "RoleId";
        String RoleName = "RoleName";
        String mhtOrderNo = "mhtOrderNo";

        JLog.d(TAG, "paySuccess: " + Amount + ": " + params.get(Amount) +
                ProductID + ": " + params.get(ProductID) +
                ProductName + ": " + params.get(ProductName) +
                ProductDesc + ": " + params.get(ProductDesc) +
                GameServerId + ": " + params.get(GameServerId) +
                GameServerName + ": " + params.get(GameServerName) +
                RoleId + ": " + params.get(RoleId) +
                RoleName + ": " + params.get(RoleName) +
                mhtOrderNo + ": " + params.get(mhtOrderNo));

        String contentName = params.get(ProductName) + "";
        String contentId = params.get(ProductID) + "";
        int contentNumber = 1;

        String amountText = params.get(Amount) + "";
        // Stays 0 when Utils.isNumeric rejects the text, e.g. a missing key turned into "null", so
        // the purchase is then reported with amount 0.
        int amount = 0;
        if (Utils.isNumeric(amountText)) {
            amount = Integer.parseInt(amountText);
        }
        // Every purchase is sent with a quantity of one, currency "¥" and success true.
        GameReportHelper.onEventPurchase("normal", contentName, contentId, contentNumber, "normal", "¥", true, amount);

        if (mReportJson != null) {
            try {
                mReportJson.put("action", "pay");
                mReportJson.put("money", amount);
                // Reuses mReportJson, so it still holds "uid" from register and any "event_name"
                // from KBIEvent.
                mReportJson.put("mhtOrderNo", params.get("mhtOrderNo"));

                if (!TextUtils.isEmpty(mReportUrl)) {
                    report(mContext, mReportUrl, "pay", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                        @Override
                        public void onSucceed(Object data) {
                            JLog.d(TAG, "" + data);
                        }

                        @Override
                        public void onFailed(HttpClientError error) {
                            JLog.e(TAG, "reg error: " + error.messages);
                        }
                    });
                }
            } catch (JSONException e) {
                JLog.e(TAG, "pay report error: ", e);
            }
        }
    }

    @Override
    public void submitGameInfo(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        String dataType = "dataType";
        String GameServerId = "GameServerId";
        String GameServerName = "GameServerName";
        String guild = "guild";
        String RoleId = "RoleId";
        String RoleLevel = "RoleLevel";
        String RoleName = "RoleName";
        String totalConSume = "totalConSume";
        String totalRecharge = "totalRecharge";
        String vipLevel = "vipLevel";


        JLog.d(TAG, "submitGameInfo: " + dataType + ": " + params.get(dataType) +
                GameServerId + ": " + params.get(GameServerId) +
                GameServerName + ": " + params.get(GameServerName) +
                guild + ": " + params.get(guild) +
                RoleId + ": " + params.get(RoleId) +
                RoleLevel + ": " + params.get(RoleLevel) +
                RoleName + ": " + params.get(RoleName) +
                totalConSume + ": " + params.get(totalConSume) +
                totalRecharge + ": " + params.get(totalRecharge) +
                vipLevel + ": " + params.get(vipLevel));
        int type = Integer.parseInt(params.get(dataType) + "");
        switch (type) {
            case 2: {
                try {
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("gamerole_id", params.get(RoleId));
                    jsonParams.put("gamerole_name", params.get(RoleName));
                    jsonParams.put("gamerole_id", params.get(RoleId));
                    // Only the role id reaches AppLog here.
                    GameReportHelper.onEventCreateGameRole(params.get(RoleId) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 4: {
                // Every type 4 call reports the same fixed quest values, whatever params hold.
                GameReportHelper.onEventQuest("normal", "course", "normal", 0, true, "course finish");
            }
            break;
            case 5: {
                int level = Integer.parseInt(params.get(RoleLevel) + "");
                GameReportHelper.onEventUpdateLevel(level);
            }
            break;
        }

    }

    @Override
    public void KBIEvent(Context context, HashMap params, PluginExecutor.executeCallback callback) {
        if (params != null && params.containsKey("event_name")) {
            String eventName = params.get("event_name") + "";
            if (mReportJson != null) {
                try {
                    mReportJson.put("action", "abi_event");
                    mReportJson.put("event_name", eventName);

                    if (!TextUtils.isEmpty(mReportUrl)) {
                        // Posts with the caller's context, unlike register and paySuccess, which
                        // use mContext.
                        report(context, mReportUrl, "abi_event", mReportJson.toString(), new HttpClient.HttpResponseListener() {
                            @Override
                            public void onSucceed(Object data) {
                                JLog.d(TAG, "" + data);
                            }

                            @Override
                            public void onFailed(HttpClientError error) {
                                JLog.e(TAG, "reg error: " + error.messages);
                            }
                        });
                    }
                } catch (JSONException e) {
                    JLog.e(TAG, "reg report error: ", e);
                }
            }
        }
    }

    @Override
    public String getName(Context context) {
        return "toutiao";
    }

    @Override
    public int getVersion(Context context) {
        return 7;
    }

    @Override
    public String getCategory(Context context) {
        return "analytics";
    }

    @Override
    public HashMap<String, String> getData(Context context) {
        // Reads the channel from HumeSDK on each call and stores it in the static field; the map
        // gets a "channel" entry only for a non-empty result and is otherwise returned empty.
        mPkg_Channel = HumeSDK.getChannel(context);
        HashMap<String, String> data = new HashMap<>();
        if (mPkg_Channel != null && !TextUtils.isEmpty(mPkg_Channel)) {
            data.put("channel", mPkg_Channel);
        }
        return data;
    }

    @Override
    public void onPause(Context context) {
        JLog.d(TAG, "onPause");
        // Passes mContext, not the argument, so PreInit or init must have run; unlike SplashPause
        // it does not check isTTInited.
        if(mContext != null) {
            JLog.d(TAG, "TT onPause");
            AppLog.onPause(mContext);
        }

    }

    @Override
    public void onResume(Context context) {
        JLog.d(TAG, "TT onResume");
        if(mContext != null) {
            // Mirrors onPause: it uses the stored mContext and does not check isTTInited.
            AppLog.onResume(mContext);
        }
    }

    @Override
    public void onDestroy(Context context) {
        JLog.d(TAG, "onDestroy");
        // Only the AppLog user id is cleared; mReportJson, mReportUrl and the init flags keep
        // their values.
        AppLog.setUserUniqueID(null);
    }
}
