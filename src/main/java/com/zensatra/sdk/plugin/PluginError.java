/*
 * Describes why a plugin call failed, using a numeric code from 10001 to 10004, three text fields
 * and a context object. PluginExecutor builds these through the factory methods, or uses the
 * shared not-ready instance, and passes them to a callback's onExecutionFailure.
 */
package com.zensatra.sdk.plugin;

import android.text.TextUtils;

public class PluginError {

    public static final int CODE_PLUGIN_NOT_FOUND = 10002;
    public static final int CODE_REQUIRED_PARAMS_MISSED = 10001;
    public static final int CODE_ACTION_NOT_FOUND = 10003;
    public static final int CODE_PLUGINCENTER_NOT_READY = 10004;
    /**
     * One shared instance with a null context, reused for every not-ready failure.
     */
    public final static PluginError PLUGINCENTER_NOT_READY = new PluginError(CODE_PLUGINCENTER_NOT_READY, "Plugin center not ready", "", "", null);
    public int code;
    public String description;
    public String failureReason;
    public String recoverySuggestion;

    /**
     * The factories store the plugin name or the missing parameter name here, for example
     * "action".
     */
    public Object context;

    public PluginError(int code, String description, String failureReason, String recoverySuggestion, Object ctx) {
        this.code = code;
        this.description = description;
        this.failureReason = failureReason;
        this.recoverySuggestion = recoverySuggestion;
        this.context = ctx;
    }

    public static final PluginError pluginNotFoundError(Object ctx) {
        return new PluginError(CODE_PLUGIN_NOT_FOUND, "Plugin not found", "", "", ctx);
    }

    public static final PluginError actionNotFoundError(Object ctx) {
        return new PluginError(CODE_ACTION_NOT_FOUND, "Action not found", "", "", ctx);
    }

    public static final PluginError requiredPramsMissedError(Object ctx) {
        return new PluginError(CODE_REQUIRED_PARAMS_MISSED, "Required parameters missed", "", "", ctx);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        if (TextUtils.isEmpty(description) == false) {
            sb.append("description:" + description);
        }

        if (TextUtils.isEmpty(failureReason) == false) {
            sb.append("|failureReason:" + failureReason);
        }

        if (TextUtils.isEmpty(recoverySuggestion) == false) {
            sb.append("|recoverySuggestion:" + recoverySuggestion);
        }
        return sb.toString();
    }

}
