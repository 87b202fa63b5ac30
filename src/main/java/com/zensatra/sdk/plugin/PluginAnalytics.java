/*
 * Gives every analytics plugin a no-op public method for each analytics action. Because of these,
 * execute finds a method for those names by reflection even when a subclass overrides none of
 * them. report posts an event to a given url.
 */
package com.zensatra.sdk.plugin;

import android.content.Context;

import com.zensatra.common.net.HttpClient;

import java.util.HashMap;

/**
 * 统计类插件基类：声明统计动作（默认不做处理），并提供事件上报 report。
 */
public abstract class PluginAnalytics extends Plugin {

    /**
     * 向 url 上报事件：参数 action 和 data（事件 JSON）
     */
    public static void report(Context ctx, String url, String action, String json, HttpClient.HttpResponseListener listener) {
        // Two parameters are sent: action names the event, and data carries the JSON string
        // unchanged.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("data", json);
        HttpClient.getInstance().httpPost(ctx, url, params, listener);
    }

    /**
     * Each no-op matches Plugin's action signature, so isActionSupported returns true for these
     * names in every subclass.
     */
    public void analytics(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void ApplicationOnCreate(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void init(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void register(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void login(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void logout(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void exitGame(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void payRequest(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void paySuccess(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void submitGameInfo(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }

    public void KBIEvent(Context ctx, HashMap params, PluginExecutor.executeCallback callback) {
    }
}
