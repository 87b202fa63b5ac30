/*
 * Keeps an online heartbeat running on the main looper. getInstance stores the application context
 * and registers the manager with SDKManager. start posts mTask right away. Each run starts
 * TimeService and schedules the next run INTERVAL later. update pushes a pending run back, and
 * stop or destroy removes it. sendRequestStatus posts the logged-in user's status to the heartbeat
 * API.
 */
package com.zensatra.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.sdk.Service.TimeService;
import com.zensatra.sdk.core.JZAPI;
import com.zensatra.sdk.core.JZInfo;
import com.zensatra.sdk.entity.UserEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线心跳：登录后每隔 INTERVAL 启动一次 TimeService，由它判断距上次上报是否满 3 分钟并上报在线状态。
 */
public class HeartBeatManager implements IManager {

    private static final String TAG = "HeartBeatManager";
    public static final int STATUS_ONLINE = 1;
    /**
     * One minute, in milliseconds.
     */
    private static final long INTERVAL = 60 * 1000;

    private static HeartBeatManager mInstance;
    /**
     * Application context, so the static field never holds an activity.
     */
    private static Context mContext;
    private static boolean mRunning;
    /**
     * Bound to the main looper, so every run of mTask and every change to its scheduling happens
     * on the UI thread's queue.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            try {
                // mContext is set only by getInstance, so getInstance must run before start.
                mContext.startService(new Intent(mContext, TimeService.class));
            } catch (IllegalStateException e) {
                // 应用在后台时系统不允许启动服务，本次跳过
                JLog.e(TAG, "heartbeat skipped: " + e.getMessage());
            }
            // Reschedules itself whether or not the service started, so the cycle continues until
            // stop removes it.
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public static synchronized HeartBeatManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HeartBeatManager();
            mContext = context.getApplicationContext();
            // Registered only when the instance is first created, so SDKManager can call destroy,
            // which stops the cycle.
            SDKManager.getInstance(context).addManage(HeartBeatManager.class.getName(), mInstance);
        }
        return mInstance;
    }

    /**
     * 登录后开始：立即跑一次，之后每隔 INTERVAL 一次
     */
    public static void start() {
        mRunning = true;
        // Removing any pending run first keeps exactly one run queued when start is called twice.
        mHandler.removeCallbacks(mTask);
        mHandler.post(mTask);
    }

    /**
     * 有交互时刷新：心跳进行中则重新计时
     */
    public static void update() {
        if (mRunning) {
            mHandler.removeCallbacks(mTask);
            // Moves the next run to a full INTERVAL from now. For example, an update 40 s after a
            // run moves the next run from 60 s to 100 s after that run.
            mHandler.postDelayed(mTask, INTERVAL);
        }
    }

    public static void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTask);
    }

    /**
     * 上报当前登录用户的状态
     */
    public static void sendRequestStatus(Context context, int status, HttpClient.HttpResponseListener listener) {
        UserEntity user = JZInfo.getInstance().getUserInfo();
        // With no logged-in user, nothing is sent and the listener is never called.
        if (user == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("token", user.getToken());
        params.put("gid", user.getGid());
        params.put("status", status);
        HttpClient.getInstance().httpPost(context, JZAPI.API_HEART_BEAT, params, listener);
    }

    @Override
    public void destroy() {
        stop();
    }
}
