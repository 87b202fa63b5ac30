/*
 * Sends a named action to a stored plugin and delivers the outcome to an executeCallback. execute
 * loads PluginCenter if needed, checks the names, looks up the plugin and returns whatever that
 * plugin's execute returns. Early failures call the callback directly on the caller's thread. The
 * two public dispatch methods call back at once on the main thread; from other threads they post
 * through a main-looper handler, so the callback still runs on the main thread.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Hashtable;

public class PluginExecutor {

    private static final int MESSAGE_EXECUTION_SUCCESS = 0;
    private static final int MESSAGE_EXECUTION_FAILED = 1;

    /**
     * Keys into the Hashtable carried as Message.obj.
     */
    private static final String KEY_CALLBACK = "callback";
    private static final String KEY_OBJ = "obj";

    /**
     * Bound to the main looper. Dispatches from other threads are posted here, so callbacks land on
     * the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // When the result was null, the payload has no KEY_OBJ, so get yields null and the
            // callback receives null. Returning false lets the Handler go on to its own
            // handleMessage, which does nothing.
            switch (msg.what) {
                case MESSAGE_EXECUTION_SUCCESS:
                    executeCallback callback = (executeCallback) (((Hashtable<String, Object>) msg.obj).get(KEY_CALLBACK));
                    callback.onExecutionSuccess((((Hashtable<String, Object>) msg.obj).get(KEY_OBJ)));
                    break;
                case MESSAGE_EXECUTION_FAILED:
                    executeCallback failureCallback = (executeCallback) (((Hashtable<String, Object>) msg.obj).get(KEY_CALLBACK));
                    failureCallback.onExecutionFailure((PluginError) (((Hashtable<String, Object>) msg.obj).get(KEY_OBJ)));
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Returns the plugin's result, or null after reporting a failure. If PluginCenter is not ready
     * and ctx is null, the shared not-ready error is reported. If ctx is given, load(Context) runs
     * here and stores every plugin it finds.
     */
    public static final Object execute(Context ctx, String plugin, String action, HashMap kwargs, executeCallback callback) {
        Plugin pluginInstance;

        if (PluginCenter.isReady() == false) {
            if (ctx == null) {
                dispatchFailure(callback, PluginError.PLUGINCENTER_NOT_READY);
                return null;
            }
            PluginCenter.load(ctx);
        }

        if (TextUtils.isEmpty(plugin)) {
            dispatchFailure(callback, PluginError.requiredPramsMissedError("pluginName"));
            return null;
        }

        if (TextUtils.isEmpty(action)) {
            dispatchFailure(callback, PluginError.requiredPramsMissedError("action"));
            return null;
        }

        pluginInstance = PluginCenter.pluginWithName(plugin);
        if (pluginInstance == null) {
            pluginInstance = PluginCenter.pluginWithName(plugin);
        }

        if (pluginInstance != null) {
            return pluginInstance.execute(ctx, action, kwargs, callback);
        } else {
            dispatchFailure(callback, PluginError.pluginNotFoundError(plugin));
            return null;
        }
    }

    /**
     * Calls the callback on the current thread with no hop to the main thread, unlike
     * dispatchExecutionFailure. A null callback means the error is dropped.
     */
    private static final void dispatchFailure(executeCallback callback, PluginError error) {
        if (callback != null) {
            callback.onExecutionFailure(error);
        }
    }

    public static final void dispatchExecutionFailure(executeCallback callback, PluginError error) {
        if (callback == null) {
            return;
        }

        // On the main thread the callback runs at once, before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onExecutionFailure(error);
        } else {
            Hashtable<String, Object> obj = new Hashtable<String, Object>();
            obj.put(KEY_CALLBACK, callback);
            // Hashtable rejects null values, so a null error or result is simply left out of the
            // payload.
            if (error != null) {
                obj.put(KEY_OBJ, error);
            }
            Message m = sHandler.obtainMessage(MESSAGE_EXECUTION_FAILED, obj);
            sHandler.sendMessage(m);
        }
    }

    public static final void dispatchExecutionSuccess(final executeCallback callback, final Object object) {
        if (callback == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onExecutionSuccess(object);
        } else {
            Hashtable<String, Object> obj = new Hashtable<String, Object>();
            obj.put(KEY_CALLBACK, callback);
            if (object != null) {
                obj.put(KEY_OBJ, object);
            }
            Message m = sHandler.obtainMessage(MESSAGE_EXECUTION_SUCCESS, obj);
            sHandler.sendMessage(m);
        }
    }

    /**
     * When a result is posted from another thread it arrives on the main thread; direct calls
     * arrive on the calling thread.
     */
    public static interface executeCallback {
        void onExecutionSuccess(final Object object);

        void onExecutionFailure(PluginError error);
    }

}
