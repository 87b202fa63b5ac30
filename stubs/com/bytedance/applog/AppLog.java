// Small working replacement for the AppLog analytics SDK: keeps the config and the user id,
// records every event (and the start / resume / pause state) as a JSON string and logs it
// through the config's logger. Nothing is sent anywhere.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {

    /** Every recorded event, in order, as a JSON object string. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static InitConfig config;
    private static String userUniqueId;
    private static boolean started;
    private static long resumedAt;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        JSONObject params = new JSONObject();
        try {
            params.put("uri_config", initConfig.uriConfig);
            params.put("enable_play", initConfig.enablePlay);
            params.put("auto_start", initConfig.autoStart);
        } catch (JSONException ignored) {
        }
        record("init", params);
        if (initConfig.autoStart) {
            start();
        }
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        init(context, initConfig);
        if (activity != null) {
            onResume(activity);
        }
    }

    public static void start() {
        // The stub only sets a flag that is copied into each later event; the real SDK begins
        // collecting and uploading events here when auto start is turned off.
        started = true;
        record("start", new JSONObject());
    }

    public static void onResume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
        record("resume", page(context));
    }

    public static void onPause(Context context) {
        JSONObject params = page(context);
        if (config != null && config.enablePlay && resumedAt > 0) {
            try {
                params.put("play_duration_ms", SystemClock.elapsedRealtime() - resumedAt);
            } catch (JSONException ignored) {
            }
        }
        resumedAt = 0;
        record("pause", params);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    /** Records one event with its values; used by GameReportHelper. */
    public static void record(String event, JSONObject params) {
        JSONObject item = new JSONObject();
        try {
            item.put("event", event);
            item.put("params", params);
            item.put("user_unique_id", userUniqueId == null ? JSONObject.NULL : userUniqueId);
            item.put("started", started);
            if (config != null) {
                item.put("app_id", config.appId);
                item.put("channel", config.channel);
            }
            item.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        String text = item.toString();
        events.add(text);
        if (config != null && config.logger != null) {
            config.logger.log("AppLog event " + text, null);
        }
    }

    private static JSONObject page(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", context == null ? JSONObject.NULL : context.getClass().getName());
        } catch (JSONException ignored) {
        }
        return params;
    }
}
