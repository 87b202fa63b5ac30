/*
 * Forwards app lifecycle, account and payment events to the analytics plugins that PluginCenter
 * loads. Some events can first be approved or blocked by a remote switch. Simple events go through
 * exe to exeAnalytics, which checks mIsReport and runs the action on each plugin in the
 * "analytics" category. KBIEvent, payRequest and pay first post to JZAPI.API_ANALYTICS; the reply
 * decides whether the plugins see the event, and an "onoff" of false stores a per-user cached
 * switch so later calls skip the post. The static fields mContext, sContext, mIsReport and
 * mPluginName are shared by every method. getInstance should run first so plugins are loaded, and
 * setContext must supply mContext before register or any HTTP-backed event.
 */
package com.zensatra.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.common.utils.CacheHelper;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.plugin.Plugin;
import com.zensatra.sdk.plugin.PluginAnalytics;
import com.zensatra.sdk.plugin.PluginCenter;
import com.zensatra.sdk.plugin.PluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton registered with SDKManager, yet almost every entry point is static and reads only
 * static fields. The instance mainly exists so SDKManager can later call destroy.
 */
public class AnalyticsManager implements IManager {
    public static final String TAG = "AnalyticsManager";
    /**
     * Set only by setContext, never by getInstance. register dispatches with it, and the HTTP
     * posts in KBIEvent, payRequest and pay use it instead of their own context argument.
     */
    public static Context mContext;
    public static AnalyticsManager mInstance;
    /**
     * Switch checked only in exeAnalytics. Turning it off stops plugin dispatch but not the posts
     * to the analytics API or the pay_refuse report.
     */
    private static boolean mIsReport = true;

    /**
     * Holds the name of the last plugin exeAnalytics dispatched to. It stays empty until the first
     * dispatch, and getData returns null while it is empty.
     */
    private static String mPluginName = "";

    /**
     * Interface ids. Each is sent as "interface_id", must match the id echoed in the reply, and
     * forms part of the cache key for its switch.
     */
    private static int KBIEVENT = 1;
    private static int PAYREQUEST = 2;
    private static int PAYENDED = 3;
    /**
     * Goes between uid and interface id in the switch key. For example, uid "42" with KBIEVENT and
     * event "lv" gives "42", then I_MASK, then "1lv"; payRequest for the same user gives "42",
     * I_MASK, "2".
     */
    private static String I_MASK = "307315";

    /**
     * Assigned only when the singleton is first created, and used there for SDKManager
     * registration and plugin loading.
     */
    public static Context sContext;

    @Override
    public void destroy() {
        // Clearing the singleton makes the next getInstance create a new one, register it again
        // and reload plugins. Plugins are torn down with mContext, not sContext.
        mInstance = null;
        PluginCenter.destroyAll(mContext);
    }

    /**
     * The context only matters on the first call, or the first call after destroy; later calls
     * ignore it and return the existing instance.
     */
    public synchronized static AnalyticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
            sContext = context;
            // Registered under the class name, which is the key SDKManager will use to reach
            // destroy.
            SDKManager.getInstance(sContext).addManage(AnalyticsManager.class.getName(),mInstance);
            // 初始化时将相关插件都进行加载一次
            PluginCenter.load(sContext);
        }
        return mInstance;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Takes effect at once for all later dispatches; it is not persisted.
     */
    public static void setIsReport(boolean isReport) {
        mIsReport = isReport;
    }

    /**
     * The overloads differ only in where the context comes from. This one uses the caller's
     * context.
     */
    private static void exe(Context context, String action, HashMap<String, Object> info){
        exeAnalytics(context, action, info);
    }

    /**
     * Falls back to the static mContext, so a dispatch made before setContext passes null to
     * PluginCenter.
     */
    private static void exe(String action, HashMap<String, Object> info){
        exeAnalytics(mContext, action, info);
    }

    /**
     * Unless setIsReport(false) switched reporting off, sends the action to every non-null plugin
     * in the "analytics" category. If none is found it only logs, so callers cannot tell delivery
     * from no-op.
     */
    private static void exeAnalytics(Context context, String action, HashMap<String, Object> info){
        if (!mIsReport) {
            return;
        }
        // The plugin list is looked up on every dispatch, not cached here.
        ArrayList<Plugin> plugins = PluginCenter.pluginsWithCategory(context, "analytics");
        if (plugins == null || plugins.isEmpty()) {
            JLog.e(TAG, "cant find plugins analytics");
            return;
        }

        // mPluginName is overwritten each pass. After the loop it names the last non-null plugin,
        // which is the one getData queries.
        for (Plugin plugin : plugins){
            if (plugin == null)
                continue;
            // No result listener is passed, so dispatch is fire-and-forget and errors never reach
            // the caller.
            PluginExecutor.execute(context, plugin.getName(context), action, info, null);
            mPluginName = plugin.getName(context);
        }
    }

    /**
     * ApplicationOnCreate through SplashPause, init and login only relay their fixed action name.
     * Splash resume and pause send no info map.
     */
    public static void ApplicationOnCreate(Context context, HashMap<String, Object> info){
        exe(context, "ApplicationOnCreate", info);
    }

    public static void PreInit(Context context, HashMap<String, Object> info){
        exe(context, "PreInit", info);
    }

    public static void SplashOnCreate(Context context, HashMap<String, Object> info){
        exe(context, "SplashOnCreate", info);
    }

    public static void SplashResume(Context context) {
        exe(context, "SplashResume", null);
    }

    public static void SplashPause(Context context) {
        exe(context, "SplashPause", null);
    }

    public static void init(Context context, HashMap<String, Object> info){
        exe(context, "init", info);
    }

    /**
     * Has no context parameter, so it depends on setContext having run.
     */
    public static void register(HashMap<String, Object> info) {
        exe("register", info);
    }

    public static void login(Context context, HashMap<String, Object> info){
        exe(context, "login", info);
    }

    /**
     * Does nothing at all unless template_id is above 0; unlike pay, it never reaches the plugins
     * without server approval. info must be non-null because containsKey is called on it.
     */
    public static void KBIEvent(final Context context, final HashMap<String, Object> info){
        if (JZInfo.getInstance().getInitInfo().getTemplate_id() > 0) {
            String url = JZAPI.API_ANALYTICS;
            Map<String, Object> data = new HashMap<>();
            data.put("interface_id", KBIEVENT);

            // Login is checked before the switch lookup because the cache key needs the uid.
            if (!JZInfo.getInstance().getIsLogined() || JZInfo.getInstance().getUserInfo() == null) {
                JLog.e(TAG, "analytics KBIEvent error not login");
                return;
            }

            String uid = JZInfo.getInstance().getUserInfo().getUid();
            String event_name = "";
            // String concatenation turns any value into text. A key mapped to null becomes "null",
            // and a missing key leaves an empty suffix, so every event name gets its own switch.
            if (info.containsKey("event_name"))
                event_name = event_name  + info.get("event_name");
            // Per-user cached switch; once the server turns an interface off it is skipped
            boolean switchOn = CacheHelper.getInstance().getAnalyticeInterfaceOnoff(uid + I_MASK +KBIEVENT + event_name, true);
            if (!switchOn)
                return;

            data.put("uid", uid);
            data.put("ctype", JZInfo.getInstance().getCtype());
            data.put("gid", JZInfo.getInstance().getSdkInfo().getGid());
            data.put("template_id", JZInfo.getInstance().getInitInfo().getTemplate_id());
            if (info.containsKey("event_name"))
                data.put("event_name", "" + info.get("event_name"));

            // The reply arrives asynchronously, so the plugin dispatch in the callback happens
            // after KBIEvent has returned.
            HttpClient.getInstance().httpPost(mContext, url, data, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object result) {
                    String response = (String) result;
                    try {
                        JSONObject retval = new JSONObject(response);
                        JLog.d(TAG, "KBIEvent: json:" + retval);
                        // A missing statusCode reads as 0 and is caught by the first check. Any
                        // other value except 200 fails the second check, and both only log.
                        int statusCode = retval.optInt("statusCode", 0);
                        String message = retval.optString("message");
                        if (statusCode <= 0){
                            JLog.e(TAG, "KBIEvent: http error: " + message);
                            return;
                        }
                        if (statusCode != 200) {
                            JLog.e(TAG, "KBIEvent: http error: " + message);
                            return;
                        }
                        JSONObject data = retval.optJSONObject("data");
                        if (data != null) {
                            int interface_id = data.optInt("interface_id", 0);
                            // A reply carrying a different interface_id is ignored and not cached.
                            if (interface_id == KBIEVENT) {
                                // Defaults to false, so a reply with no "onoff" takes the else
                                // branch and disables this event name for the user.
                                boolean onoff = data.optBoolean("onoff", false);
                                if (onoff) {
                                    JSONObject rules = data.optJSONObject("rules");
                                    if (rules != null) {
                                        // Dispatch needs onoff true, a "rules" object, and
                                        // is_submit true. If any one is missing, the event is
                                        // dropped without caching anything.
                                        boolean isSubmit = rules.optBoolean("is_submit", false);
                                        if (isSubmit) {
                                            exe(context, "KBIEvent", info);
                                        }
                                    }
                                } else {
                                    // The key is rebuilt exactly as it was for the lookup, so
                                    // later calls with the same uid and event name return before
                                    // posting.
                                    if (info.containsKey("event_name")) {
                                        String event_name = "";
                                        event_name = event_name  + info.get("event_name");
                                        CacheHelper.getInstance().setAnalyticeInterfaceOnoff(JZInfo.getInstance().getUserInfo().getUid()
                                                + I_MASK + KBIEVENT + event_name, false);
                                    }
                                }
                            } else {
                                JLog.e(TAG, "analytics interface id error: KBIEvent != " + interface_id);
                            }
                        } else {
                            JLog.e(TAG, "KBIEvent: params error: " + retval.toString());
                        }
                    } catch (JSONException e) {
                        JLog.e(TAG, "KBIEvent json error ", e);
                    }
                }

                @Override
                public void onFailed(HttpClientError error) {
                    JLog.e(TAG, "KBIEvent error: " + error.messages);
                }
            });
        }
    }

    /**
     * Same flow as KBIEvent but forwards "payRequest". Its key has no event name, so a single
     * switch per user covers every pay request. info is only passed on and never read here.
     */
    public static void payRequest(final Context context, final HashMap<String, Object> info) {
        if (JZInfo.getInstance().getInitInfo().getTemplate_id() > 0) {
            String url = JZAPI.API_ANALYTICS;
            Map<String, Object> data = new HashMap<>();
            data.put("interface_id", PAYREQUEST);
            if (!JZInfo.getInstance().getIsLogined() || JZInfo.getInstance().getUserInfo() == null) {
                JLog.e(TAG, "analytics payRequest error not login");
                return;
            }

            String uid = JZInfo.getInstance().getUserInfo().getUid();
            // When the switch is off, the method returns without posting or dispatching.
            boolean switchOn = CacheHelper.getInstance().getAnalyticeInterfaceOnoff(uid + I_MASK +PAYREQUEST, true);
            if (!switchOn)
                return;

            data.put("uid", uid);
            data.put("ctype", JZInfo.getInstance().getCtype());
            data.put("gid", JZInfo.getInstance().getSdkInfo().getGid());
            data.put("template_id", JZInfo.getInstance().getInitInfo().getTemplate_id());

            HttpClient.getInstance().httpPost(mContext, url, data, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object result) {
                    String response = (String) result;
                    try {
                        JSONObject retval = new JSONObject(response);
                        JLog.d(TAG, "onActivityResult: json:" + retval);
                        int statusCode = retval.optInt("statusCode", 0);
                        String message = retval.optString("message");
                        if (statusCode <= 0){
                            JLog.e(TAG, "payRequest: http error: " + message);
                            return;
                        }
                        if (statusCode != 200) {
                            JLog.e(TAG, "payRequest: http error: " + message);
                            return;
                        }
                        // Without a "data" object the reply is only logged, and the switch stays
                        // unchanged.
                        JSONObject data = retval.optJSONObject("data");
                        if (data != null) {
                            int interface_id = data.optInt("interface_id", 0);
                            if (interface_id == PAYREQUEST) {
                                boolean onoff = data.optBoolean("onoff", false);
                                // Both onoff and is_submit default to false, so missing fields
                                // block the dispatch.
                                if (onoff) {
                                    JSONObject rules = data.optJSONObject("rules");
                                    if (rules != null) {
                                        boolean isSubmit = rules.optBoolean("is_submit", false);
                                        if (isSubmit) {
                                            exe(context, "payRequest", info);
                                        }
                                    }
                                } else {
                                    // Caches the off state under uid + I_MASK + 2, which is the
                                    // key checked at the start of payRequest.
                                    CacheHelper.getInstance().setAnalyticeInterfaceOnoff(JZInfo.getInstance().getUserInfo().getUid()
                                            + I_MASK + PAYREQUEST, false);
                                }
                            } else {
                                JLog.e(TAG, "analytics interface id error: payRequest != " + interface_id);
                            }
                        } else {
                            JLog.e(TAG, "payRequest: params error: " + retval.toString());
                        }
                    } catch (JSONException e) {
                        JLog.e(TAG, "payRequest json error ", e);
                    }
                }

                @Override
                public void onFailed(HttpClientError error) {
                    JLog.e(TAG, "payRequest error: " + error.messages);
                }
            });
        }
    }

    /**
     * Unlike KBIEvent and payRequest, pay forwards "paySuccess" on every path: template off, not
     * logged in, switch off, HTTP or parse failure, and wrong or missing reply fields. The one
     * exception is a server reply with onoff true and is_submit false, where a pay_refuse report
     * is sent instead.
     */
    public static void pay(final Context context, final HashMap<String, Object> info){
        if (JZInfo.getInstance().getInitInfo().getTemplate_id() > 0) {
            String url = JZAPI.API_ANALYTICS;
            Map<String, Object> data = new HashMap<>();
            data.put("interface_id", PAYENDED);

            if (!JZInfo.getInstance().getIsLogined() || JZInfo.getInstance().getUserInfo() == null) {
                JLog.e(TAG, "analytics pay error not login");
                // Without a logged-in user there is no uid for the key, so the plugins are told
                // directly and nothing is posted.
                exe(context, "paySuccess", info);
                return;
            }

            String uid = JZInfo.getInstance().getUserInfo().getUid();
            // Once an earlier reply has set this switch off, every later pay goes straight to the
            // plugins without posting.
            boolean switchOn = CacheHelper.getInstance().getAnalyticeInterfaceOnoff(uid + I_MASK +PAYENDED, true);
            if (!switchOn) {
                exe(context, "paySuccess", info);
                return;
            }

            data.put("uid", uid);
            data.put("ctype", JZInfo.getInstance().getCtype());
            data.put("gid", JZInfo.getInstance().getSdkInfo().getGid());
            data.put("template_id", JZInfo.getInstance().getInitInfo().getTemplate_id());
            HttpClient.getInstance().httpPost(mContext, url, data, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object result) {
                    String response = (String) result;
                    try {
                        JSONObject retval = new JSONObject(response);
                        JLog.d(TAG, "onActivityResult: json:" + retval);
                        int statusCode = retval.optInt("statusCode", 0);
                        String message = retval.optString("message");
                        // HTTP-level errors still notify the plugins first, so a payment is never
                        // lost because the analytics API is down.
                        if (statusCode <= 0){
                            exe(context, "paySuccess", info);
                            JLog.e(TAG, "analytics pay: http error: " + message);
                            return;
                        }
                        if (statusCode != 200) {
                            exe(context, "paySuccess", info);
                            JLog.e(TAG, "analytics pay: http error: " + message);
                            return;
                        }
                        JSONObject data = retval.optJSONObject("data");
                        if (data != null) {
                            int interface_id = data.optInt("interface_id", 0);
                            if (interface_id == PAYENDED) {
                                // Defaults here are true, the opposite of the other two events. A
                                // reply that leaves out "onoff" or "is_submit" still leads to
                                // paySuccess.
                                boolean onoff = data.optBoolean("onoff", true);
                                if (onoff) {
                                    JSONObject rules = data.optJSONObject("rules");
                                    if (rules != null) {
                                        boolean isSubmit = rules.optBoolean("is_submit", true);
                                        if (isSubmit) {
                                            exe(context, "paySuccess", info);
                                        } else {
                                            // The only path that withholds paySuccess. It reports
                                            // a refusal with device identifiers and the order
                                            // number from info to JZAPI.API_REPORT.
                                            try {
                                                JSONObject json = new JSONObject();
                                                json.putOpt("action", "pay_refuse");
                                                json.putOpt("imei", CacheHelper.getInstance().getImei());
                                                json.putOpt("oaid", CacheHelper.getInstance().getOaid());
                                                json.putOpt("androidid", CacheHelper.getInstance().getAndroidid());
                                                json.putOpt("gid", JZInfo.getInstance().getInitInfo().getGid());
                                                json.putOpt("deviceno", CacheHelper.getInstance().getDeviceno());
                                                json.putOpt("ctype", JZInfo.getInstance().getCtype());
                                                json.putOpt("template_id", JZInfo.getInstance().getInitInfo().getTemplate_id());
                                                // putOpt skips null values, so a missing mhtOrderNo
                                                // or device id is left out of the JSON rather than
                                                // stored as null.
                                                json.putOpt("mhtOrderNo", info.get("mhtOrderNo"));
                                                String url = JZAPI.API_REPORT;
                                                // An empty report URL means nothing is sent and
                                                // nothing is dispatched for this payment.
                                                if (!TextUtils.isEmpty(url)) {
                                                    JLog.d(TAG, "url: " + url);
                                                    PluginAnalytics.report(context, url, "pay_refuse", json.toString(), new HttpClient.HttpResponseListener() {
                                                                @Override
                                                                public void onSucceed(Object o) {
                                                                    JLog.d(TAG, "" + o);
                                                                }

                                                                @Override
                                                                public void onFailed(HttpClientError httpClientError) {
                                                                    JLog.e(TAG, "act error: " + httpClientError.messages);
                                                                }
                                                            }
                                                    );
                                                }
                                            } catch (JSONException e) {
                                                JLog.e(TAG, "act report error: ", e);
                                            }
                                        }
                                    } else {
                                        // A reply without "rules" counts as approval.
                                        exe(context, "paySuccess", info);
                                    }
                                } else {
                                    // This payment is still forwarded. Caching the off state makes
                                    // later calls forward at once from the switch check, without
                                    // the round trip.
                                    exe(context, "paySuccess", info);
                                    CacheHelper.getInstance().setAnalyticeInterfaceOnoff(JZInfo.getInstance().getUserInfo().getUid()
                                            + I_MASK + PAYENDED, false);
                                }
                            } else {
                                exe(context, "paySuccess", info);
                                JLog.e(TAG, "analytics interface id error: pay != " + interface_id);
                            }
                        } else {
                            exe(context, "paySuccess", info);
                            JLog.e(TAG, "analytics pay: params error: " + retval.toString());
                        }
                    } catch (JSONException e) {
                        exe(context, "paySuccess", info);
                        JLog.e(TAG, "analytics pay json error ", e);
                    }
                }

                @Override
                public void onFailed(HttpClientError error) {
                    exe(context, "paySuccess", info);
                    JLog.e(TAG, "analytics payed error: " + error.messages);
                }
            });
        } else {
            // When template_id is 0 or less, no server check is configured and the payment goes
            // straight to the plugins.
            exe(context, "paySuccess", info);
        }
    }

    /**
     * Asks only the plugin recorded in mPluginName, so which plugin answers depends on the order
     * of the last dispatch.
     */
    public static HashMap<String, String> getData(Context context) {
        if (!TextUtils.isEmpty(mPluginName))
            return PluginCenter.getData(context, mPluginName);
        return null;
    }

    /**
     * logout, exitGame and submitGameInfo are plain relays; they are subject to mIsReport like the
     * other dispatches.
     */
    public static void logout(Context context, HashMap<String, Object> info){
        exe(context, "logout", info);
    }

    public static void exitGame(Context context, HashMap<String, Object> info){
        exe(context, "exitGame", info);
    }

    public static void submitGameInfo(Context context, HashMap<String, Object> info){
        exe(context, "submitGameInfo", info);
    }

    /**
     * The lifecycle relays below go straight to PluginCenter without the mIsReport check or a
     * category filter.
     */
    public static void pauseAll(Context context) {
        PluginCenter.pluginsPause(context);
    }

    public static void resumeAll(Context context) {
        PluginCenter.pluginsResume(context);
    }

    public static void restartAll(Context context) {
        PluginCenter.pluginsRestart(context);
    }

    public static void startAll(Context context) {
        PluginCenter.pluginsStart(context);
    }

    public static void stopAll(Context context) {
        PluginCenter.pluginsStop(context);
    }

    /**
     * Intent, activity-result, configuration and state-bundle relays take no context and pass the
     * Android arguments through unchanged.
     */
    public static void onNewIntentAll(Intent intent) {
        PluginCenter.newIntentAll(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginCenter.activityResultAll(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        PluginCenter.configurationChangedAll(newConfig);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        PluginCenter.restoreInstanceStateAll(savedInstanceState);
    }

    public static void onSaveInstanceState(Bundle outState) {
        PluginCenter.saveInstanceStateAll(outState);
    }
}
