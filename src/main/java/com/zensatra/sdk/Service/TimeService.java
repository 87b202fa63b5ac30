/*
 * An IntentService that compares the current time with a timestamp stored in the private
 * jz_heartbeattask preferences each time it handles an intent. When at least three minutes have
 * passed, it sends an online status through HeartBeatManager. Only a successful response stores
 * the new timestamp and asks JZCore for the XT popup, so after a failed request the old timestamp
 * stays and the next intent tries again. onCreate must run before onHandleIntent because it fills
 * the static preferences field that both reading and saving use.
 */
package com.zensatra.sdk.Service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zensatra.common.log.JLog;
import com.zensatra.common.net.HttpClient;
import com.zensatra.common.net.HttpClientError;
import com.zensatra.sdk.core.JZCore;
import com.zensatra.sdk.manager.HeartBeatManager;
import com.zensatra.sdk.manager.PopupManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeService extends IntentService {

    private static final String TAG = "TimeService";

    /**
     * Static, so each service instance that is created reassigns it; it is null until onCreate
     * runs.
     */
    private static SharedPreferences mPreferences;

    public TimeService() {
        super("TimeService");
    }

    @Override
    public void onCreate() {
        mPreferences = getSharedPreferences("jz_heartbeattask", Context.MODE_PRIVATE);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long lastTime = getLastTime();
        long curTime = System.currentTimeMillis();
        Double timeDiff = timeDiff(lastTime, curTime);
        JLog.d(TAG, "lastTime: "+getDateToString(lastTime));
        JLog.d(TAG, "curTime: "+getDateToString(curTime));
        JLog.d(TAG, "diff: "+timeDiff);
        // With no stored timestamp the last time reads as 0, so the difference is huge and the
        // first run sends.
        if (timeDiff >= 3) {
            JLog.d(TAG, "timeDiff >= 3");
            HeartBeatManager.sendRequestStatus(this, HeartBeatManager.STATUS_ONLINE, new HttpClient.HttpResponseListener() {
                @Override
                public void onSucceed(Object o) {
                    saveCurrentTime();
                    JZCore.getInstance().requestPopup(PopupManager.POPUP_TYPE_XT);
                }

                @Override
                public void onFailed(HttpClientError error) {

                }
            });
        }
    }

    private long getLastTime(){
        return mPreferences.getLong("timestamp", 0);
    }

    private long saveCurrentTime() {
        long curTime = System.currentTimeMillis();
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putLong("timestamp", curTime);
        // commit writes before returning, so the next handled intent reads the new timestamp.
        edit.commit();
        return curTime;
    }

    /**
     * Converts milliseconds to minutes and rounds to two decimals half-up. For example, 200000 ms
     * gives about 3.3333 minutes, which is returned as 3.33 and passes the three-minute check.
     */
    private Double timeDiff(long lastTime, long curTime) {
        Float diffMinutes = (curTime - lastTime)/60000f;
        BigDecimal bg = new BigDecimal(diffMinutes);
        BigDecimal rounded = bg.setScale(2, BigDecimal.ROUND_HALF_UP);
        return rounded.doubleValue();
    }

    public static String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }
}
