/*
 * Wraps android.util.Log behind a process-wide static switch, off by default. Messages pass
 * through String.valueOf, so a null message logs as "null" instead of failing.
 */
package com.zensatra.common.log;

import android.content.Context;
import android.util.Log;

/**
 * SDK 日志：d/i 只在开关打开时输出，e 总是输出。
 */
public final class JLog {

    private static boolean sLogOn = false;
    private static Context sContext;

    private JLog() {
    }

    public static void setLogOn(boolean logOn) {
        sLogOn = logOn;
    }

    public static boolean getLogOn() {
        return sLogOn;
    }

    public static void setContext(Context context) {
        // Keeps only the application context, so an Activity passed here is not held after it
        // finishes.
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static void d(String tag, String msg) {
        if (sLogOn) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sLogOn) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
