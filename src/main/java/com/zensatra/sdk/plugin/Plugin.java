/*
 * Routes string actions to subclass methods by reflection. actionMethod looks up the action's
 * method, execute invokes it and returns its result, and isActionSupported reports whether such a
 * method exists. The lifecycle hooks are empty, so subclasses override only the hooks they need.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zensatra.common.log.JLog;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 插件基类。动作 action 对应插件的公开方法 action(Context, HashMap, PluginExecutor.executeCallback)，
 * 由 execute 反射调用；生命周期方法默认不做处理。子类需有公开无参构造方法。
 */
public abstract class Plugin {

    private static final String TAG = "Plugin";

    public abstract String getName(Context ctx);

    public abstract int getVersion(Context ctx);

    public abstract String getCategory(Context ctx);

    public abstract HashMap<String, String> getData(Context ctx);

    public Object execute(Context ctx, String action, HashMap kwargs, PluginExecutor.executeCallback callback) {
        Method method = actionMethod(action);
        // For an unknown action, the failure goes to callback through PluginExecutor and null is
        // returned. A null return alone can't tell a missing action from a void one.
        if (method == null) {
            PluginExecutor.dispatchExecutionFailure(callback, PluginError.actionNotFoundError(action));
            return null;
        }
        try {
            // A void action method yields null.
            return method.invoke(this, ctx, kwargs, callback);
        } catch (Exception e) {
            JLog.e(TAG, getName(ctx) + " " + action + " error: ", e);
            return null;
        }
    }

    public boolean isActionSupported(String action) {
        return actionMethod(action) != null;
    }

    private Method actionMethod(String action) {
        try {
            // getMethod finds only public methods, inherited ones included, and needs exactly
            // these parameter types. A method taking Map or a different callback type is not
            // matched.
            return getClass().getMethod(action, Context.class, HashMap.class, PluginExecutor.executeCallback.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public void onCreate(Context ctx) {
    }

    public void onPause(Context ctx) {
    }

    public void onResume(Context ctx) {
    }

    public void onRestart(Context ctx) {
    }

    public void onStart(Context ctx) {
    }

    public void onStop(Context ctx) {
    }

    public void onDestroy(Context ctx) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
