/*
 * Keeps one interstitial full-screen ad per group, preloaded through the GroMore mediation SDK,
 * and shows the first group whose ad is ready. preloadAd builds one holder per group/ID pair in a
 * static map, and each holder's constructor starts loading at once, waiting for the SDK config
 * first if it has not arrived. showInterstitialFullAd scans the map, then showAd hands the
 * caller's callback to the show listener on the UI thread. When the ad closes or fails to show,
 * the listener reports to that callback and the holder loads a fresh ad, so each group refills
 * itself.
 */
package demo.gromore;

import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

import demo.game.SDKLog;

import java.util.HashMap;
import java.util.Map;

public class GMInterstitialFullAdHolder {
    private static String TAG = "myLog_GMInterstitialFullAdHolder";
    /**
     * Keyed by groupType, so a repeated group type replaces the earlier holder; HashMap iteration
     * order decides which ready holder showInterstitialFullAd tries first.
     */
    private static Map<String, GMInterstitialFullAdHolder> adMap = new HashMap<>();
    private String groupType = null;
    private String groupId = null;
    private GMInterstitialFullAd mInterstitialFullAd;
    /**
     * Set while a request is in flight, so loadInterstitialFullAd starts at most one request per
     * holder; the load callbacks clear it on success, cache or failure.
     */
    private boolean isLoading = false;
    private boolean loadSuccess = false;
    /**
     * Holds the callback from the most recent showAd; the show listener reports "failed" or
     * "success" to it.
     */
    private GMAdManager.CallBack videoCallback;
    private float ecpm = 0;

    /**
     * 插屏全屏广告加载回调
     */
    private GMInterstitialFullAdLoadCallback mInterstitialFullAdLoadCallback = new GMInterstitialFullAdLoadCallback() {
        @Override
        public void onInterstitialFullLoadFail(AdError adError) {
            // Clearing isLoading lets a later loadInterstitialFullAd call try again; nothing here
            // retries by itself.
            loadSuccess = false;
            isLoading = false;
            SDKLog.e(TAG, "onInterstitialFullLoadFail groupType:" + groupType + "groupId:"+ groupId + " error:" + adError.code + ", " + adError.message);
        }

        @Override
        public void onInterstitialFullAdLoad() {
            loadSuccess = true;
            isLoading = false;
            SDKLog.d(TAG, "onInterstitialFullAdLoad groupType: " + groupType);
        }

        @Override
        public void onInterstitialFullCached() {
            // Either load callback marks the holder ready, and receiving both leaves the same
            // state.
            loadSuccess = true;
            isLoading = false;
            SDKLog.d(TAG, "onFullVideoCached groupType:" + groupType);
        }
    };

    /**
     * 全屏视频广告展示监听
     */
    GMInterstitialFullAdListener interstitialFullListener = new GMInterstitialFullAdListener() {
        @Override
        public void onInterstitialFullShow() {
            // The price is read at show time from the ad on screen and parsed by
            // GMAdManager.getEcpm into ecpm.
            String ecpmStr = mInterstitialFullAd.getPreEcpm();
            ecpm = GMAdManager.getEcpm(ecpmStr);
        }

        @Override
        public void onInterstitialFullShowFail(AdError adError) {
            SDKLog.d(TAG, "onInterstitialFullShowFail "+adError);
            if (videoCallback != null) {
                videoCallback.onPlayComplete("failed");
            }
            // Reloading right after a failed show replaces mInterstitialFullAd, so checkIsShow
            // then depends on the new ad's isReady, not on the ad that failed.
            loadInterstitialFullAd();
        }

        @Override
        public void onInterstitialFullClick() {
            SDKLog.d(TAG, "onInterstitialFullClick");
        }

        @Override
        public void onInterstitialFullClosed() {
            SDKLog.d(TAG, "onInterstitialFullClosed ");
            if (videoCallback != null) {
                videoCallback.onPlayComplete("success");
            }
            // Same reload after close, so this group becomes showable again once the new ad loads.
            loadInterstitialFullAd();
        }

        @Override
        public void onVideoComplete() {
            SDKLog.d(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            SDKLog.d(TAG, "onVideoError");
        }

        @Override
        public void onSkippedVideo() {
            SDKLog.d(TAG, "onSkippedVideo");
        }

        @Override
        public void onAdOpened() {
            SDKLog.d(TAG, "onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
            SDKLog.d(TAG, "onAdLeftApplication");
        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            SDKLog.d(TAG, "onRewardVerify");
        }
    };

    private GMInterstitialFullAdHolder(String groupType, String groupId) {
        this.groupType = groupType;
        this.groupId = groupId;
        // Loading starts in the constructor, so preloadAd needs no separate load call.
        loadInterstitialFullAdWithCallback();
    }

    public static void preloadAd() {
        // Returns once the map has holders, so repeated calls create no second set of holders or
        // requests.
        if (!adMap.isEmpty()) {
            return;
        }
        // group() is read at each index of interstitialFullId(), so it must have at least that many
        // entries, or this throws ArrayIndexOutOfBoundsException.
        int len = GMAdManager.interstitialFullId().length;
        for (int i = 0; i < len; i++) {
            String groupType = GMAdManager.group()[i];
            String groupId = GMAdManager.interstitialFullId()[i];
            adMap.put(groupType, new GMInterstitialFullAdHolder(groupType, groupId));
            SDKLog.d(TAG, "preloadAd groupType："+groupType+" groupId: "+groupId);
        }
    }

    /**
     * 加载插屏全屏视频广告
     */
    public void loadInterstitialFullAdWithCallback() {
        Log.i(TAG, "loadInterstitialAdWithCallback groupType:" + groupType);
        // loadSuccess is cleared first, so checkIsShow reports false until a load callback sets it
        // again.
        loadSuccess = false;
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadInterstitialFullAd();
        } else {
            // Without SDK config the load is deferred, and the registered callback starts it once
            // config arrives.
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    loadInterstitialFullAd();
                }
            });
        }
    }

    private void loadInterstitialFullAd() {
        // A call made while a request is in flight is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A new ad object is created per request, so the show listener must be attached again
        // before each show, which showAd does.
        mInterstitialFullAd = new GMInterstitialFullAd(GMAdManager.mActivity, groupId);
        //创建插屏全屏广告请求参数AdSlot
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder().setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build()).setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build()).setImageAdSize(600,600).setVolume(0.5f).setUserID("user123").setOrientation(2).build();
        mInterstitialFullAd.loadAd(adSlot, mInterstitialFullAdLoadCallback);
    }

    /**
     * 展示插屏全屏视频广告
     */
    public static void showInterstitialFullAd(GMAdManager.CallBack callBack) {
        GMInterstitialFullAdHolder holder = null;
        for (String key : adMap.keySet()) {
            GMInterstitialFullAdHolder item = adMap.get(key);
            // The first ready holder in map order wins; ecpm plays no part in the choice.
            if (item.checkIsShow()) {
                holder = item;
                SDKLog.d(TAG, "showInterstitialAd groupType: "+holder.groupType + " groupId: "+holder.groupId);
                break;
            }
        }
        if (holder == null) {
            // With no ready holder the callback gets a JSON failure string at once, on the
            // caller's thread.
            callBack.onPlayComplete("{\"type\":\"failed\"}");
        } else {
            holder.showAd(callBack);
        }
    }

    /**
     * 检测广告是否可以展示
     * @return
     */
    public boolean checkIsShow() {
        SDKLog.d(TAG, "checkIsShow groupType:"+groupType+" loadSuccess: "+loadSuccess+" isReady:"+(mInterstitialFullAd != null && mInterstitialFullAd.isReady()));
        // loadSuccess alone is not enough: isReady is also required on the current ad object,
        // which a reload replaces.
        if (loadSuccess  && mInterstitialFullAd != null && mInterstitialFullAd.isReady()) {
            return true;
        }
        return false;
    }

    public void showAd(GMAdManager.CallBack callBack) {
        GMAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback and listener are set inside the UI-thread runnable, so both are in
                // place before showAd can trigger listener calls.
                videoCallback = callBack;
                mInterstitialFullAd.setAdInterstitialFullListener(interstitialFullListener);
                mInterstitialFullAd.showAd(GMAdManager.mActivity);
            }
        });
    }
}
