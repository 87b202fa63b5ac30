/*
 * Preloads one interstitial ad per configured group and shows a ready one on request, without
 * reporting a result to the caller. preloadAd builds the holders from GMAdManager.group() and
 * interstitialId(), and each constructor starts a load whose callback sets loadSuccess.
 * showInterstitialAd scans for a ready holder with checkIsShow and calls showAd, which attaches
 * mInterstitialListener and shows the ad on the UI thread. That listener records the ecpm when the
 * ad shows and starts the next load once it closes or fails to show.
 */
package demo.gromore;

import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

import demo.game.SDKLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One holder per group key. Each holder keeps its own mInterstitialAd, so a holder shows the ad
 * that it loaded.
 */
public class GMInterstitialAdHolder {

    private static String TAG = "myLog_GMInterstitialAdHolder";
    private String groupType = null;
    private String groupId = null;
    private GMInterstitialAd mInterstitialAd;
    private boolean loadSuccess = false;
    /**
     * Set from the pre-ecpm of each shown ad.
     */
    private float ecpm = 0.0f;
    private static Map<String, GMInterstitialAdHolder> adMap = new HashMap<>();

    public GMInterstitialAdHolder(String groupType, String groupId) {
        this.groupType = groupType;
        this.groupId = groupId;
        loadInterstitialAdWithCallback();
    }

    /**
     * Index i of interstitialId() gives the ad unit and index i of group() the key; the map is
     * filled only while it is empty.
     */
    public static void preloadAd() {
        if (!adMap.isEmpty())
            return;

        for (int i = 0; i < GMAdManager.interstitialId().length; i++) {
            String key = GMAdManager.group()[i];
            String groupId = GMAdManager.interstitialId()[i];
            GMInterstitialAdHolder holder = new GMInterstitialAdHolder(key, groupId);
            adMap.put(key, holder);
            SDKLog.d(TAG, "preloadAd groupType：" + key + " groupId: " + groupId);
        }
    }

    /**
     * A failed load leaves loadSuccess false, and the scan in showInterstitialAd does not reload,
     * so such a holder stays unpicked until this public method runs again.
     */
    public void loadInterstitialAdWithCallback() {
        Log.i(TAG, "loadInterstitialAdWithCallback groupType:" + groupType);
        loadSuccess = false;

        //配置已拉取则直接加载，否则等待配置回调
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadInterstitialAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    //配置加载完毕的回调
                    loadInterstitialAd();
                }
            });
        }
    }

    /**
     * Each request makes a new GMInterstitialAd with a 600 by 600 image size, replacing the one in
     * the field.
     */
    private void loadInterstitialAd() {
        mInterstitialAd = new GMInterstitialAd(GMAdManager.mActivity, groupId);
        GMAdSlotInterstitial adSlot = new GMAdSlotInterstitial.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .build();
        mInterstitialAd.loadAd(adSlot, mInterstitialAdLoadCallback);
    }

    private GMInterstitialAdLoadCallback mInterstitialAdLoadCallback = new GMInterstitialAdLoadCallback() {
        @Override
        public void onInterstitialLoadFail(AdError adError) {
            loadSuccess = false;
            SDKLog.e(TAG, "onInterstitialLoadFail groupType: " + groupType + " groupId:" + groupId + " adError: " + adError);
        }

        @Override
        public void onInterstitialLoad() {
            // Only this success path makes the holder eligible; a failure keeps it out of every
            // scan.
            loadSuccess = true;
            SDKLog.d(TAG, "onInterstitialLoad groupType: " + groupType);
        }
    };

    public static void showInterstitialAd() {
        Log.i(TAG, "showInterstitialAd");

        GMInterstitialAdHolder holder = null;
        //需要检查广告是否加载成功
        Set<String> keys = adMap.keySet();
        // Like the full-video scan, this has no break, so the last ready holder in iteration order
        // is shown; when none is ready the call returns quietly.
        for (String key : keys) {
            GMInterstitialAdHolder candidate = adMap.get(key);
            if (candidate.checkIsShow()) {
                SDKLog.d(TAG, "showInterstitialAd groupType: " + candidate.groupType + " groupId: " + candidate.groupId);
                holder = candidate;
            }
        }

        if (holder == null)
            return;

        holder.showAd();
    }

    public boolean checkIsShow() {
        //加载插屏广告成功后，弹出广告之前，一定要调用isReady()方法判断下广告资源是否有效
        SDKLog.d(TAG, "checkIsShow groupType:" + groupType + " loadSuccess: " + loadSuccess + " isReady:" + (mInterstitialAd != null && mInterstitialAd.isReady()));
        // A holder needs all three: a load callback since its last request, an ad object, and
        // isReady from the SDK.
        return loadSuccess && mInterstitialAd != null && mInterstitialAd.isReady();
    }

    public void showAd() {
        // The listener is attached to the current ad just before showAd, on the UI thread, so
        // show, close and fail events reach this holder.
        GMAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.setAdInterstitialListener(mInterstitialListener);
                mInterstitialAd.showAd(GMAdManager.mActivity);
            }
        });
    }

    private GMInterstitialAdListener mInterstitialListener = new GMInterstitialAdListener() {
        @Override
        public void onInterstitialShow() {
            //获取相关ecpm信息
            String preEcpm = mInterstitialAd.getPreEcpm();
            // The value returned by GMAdManager.getEcpm is kept in ecpm.
            ecpm = GMAdManager.getEcpm(preEcpm);
        }

        // A failed show starts a new load, as closing does.
        @Override
        public void onInterstitialShowFail(AdError adError) {
            SDKLog.e(TAG, "onInterstitialShowFail groupType: " + groupType);
            loadInterstitialAdWithCallback();
        }

        @Override
        public void onInterstitialAdClick() {
            SDKLog.d(TAG, "onInterstitialAdClick groupType: " + groupType);
        }

        // Closing starts a new load, so the next show has an ad ready.
        @Override
        public void onInterstitialClosed() {
            SDKLog.d(TAG, "onInterstitialClosed groupType: " + groupType);
            loadInterstitialAdWithCallback();
        }

        @Override
        public void onAdOpened() {
            SDKLog.d(TAG, "onAdOpened groupType: " + groupType);
        }

        @Override
        public void onAdLeftApplication() {
            SDKLog.d(TAG, "onAdLeftApplication groupType: " + groupType);
        }
    };
}
