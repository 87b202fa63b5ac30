/*
 * Shows rewarded video ads through the mediation SDK. One lazily created instance loads an ad,
 * caches it and plays it on request. Loading waits for the SDK configuration when it is not yet
 * ready. Load callbacks record loadStatus, and showRewardAd checks that status together with the
 * ad's own readiness. During playback the listener reports a JSON result to the caller's CallBack:
 * success with ecpm details only after a verified reward, otherwise noFinish or failed. A close, a
 * show failure or a not-ready check each start a new load, so a later request can find an ad.
 */
package demo.gromore;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import demo.game.PlatformManager;
import demo.game.SDKLog;
import demo.gromore.util.CurrencyMgr;
import demo.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

// 激励视频管理
public class GMRewardAdHolder {
    private static String TAG = "myLog_GMRewardAdHolder";
    private static GMRewardAdHolder _instance = null;

    /**
     * Empty until the first load; after that it holds one of the GMAdManager status constants
     * (loading, success or fail).
     */
    private String loadStatus = ""; // 初始
    private GMRewardAd mRewardAd; // 激励视频缓存
    /**
     * Reset to false at every show and set to true only by onRewardVerify, so on close it
     * separates a rewarded play from an early exit.
     */
    private boolean isPlayFinish = false; // 看完完整
    /**
     * Callback of the most recent show request, which the listener uses to deliver that play's
     * result.
     */
    private GMAdManager.CallBack videoCallback;

    /**
     * Created on the first call and reused afterwards, so every caller shares the same cached ad
     * and status.
     */
    public static GMRewardAdHolder getInstance() {
        if (_instance == null) {
            _instance = new GMRewardAdHolder();
        }
        return _instance;
    }

    // 提前加载广告
    public void preloadAd() {
        SDKLog.i(TAG, "preloadAd");
        loadRewardAdWithCallback();
    }

    /**
     * Loads at once when the SDK configuration is ready, otherwise defers the load until it
     * arrives. Each call made while the configuration is pending registers another callback; the
     * loading guard in loadRewardAd absorbs the extra loads.
     */
    private void loadRewardAdWithCallback() {
        SDKLog.i(TAG, "loadRewardAdWithCallback");
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadRewardAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    loadRewardAd();
                }
            });
        }
    }

    private void loadRewardAd() {
        // A load in progress is never replaced. Any other status, success or failure, starts a
        // fresh load that overwrites the cached ad.
        if (loadStatus.equals(GMAdManager.STATUS_LOADING)) {
            return;
        }
        loadStatus = GMAdManager.STATUS_LOADING;
        mRewardAd = new GMRewardAd(GMAdManager.mActivity, GMAdManager.rewardId());
        // For example "android:" followed by the app channel. The same string is sent under every
        // network key in the map below.
        String customData = "android:" + CommonUtils.getAppChannel(GMAdManager.mActivity);
        SDKLog.i(TAG, "reward info=" + customData + ", userID=" + PlatformManager.userID);

        Map<String, String> mapChannel = new HashMap<>();
        mapChannel.put("pangle", customData);
        mapChannel.put("gdt", customData);
        mapChannel.put("ks", customData);
        mapChannel.put("gromoreExtra", customData);
        GMAdSlotRewardVideo adSlotRewardVideo = new GMAdSlotRewardVideo.Builder()
                .setMuted(true) // 静音播放
                .setVolume(0.0f) // 视频播放音量
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build()) // 广点通相关参数设置
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())    // 百度相关参数设置
                .setCustomData(mapChannel)  // 各adn平台的自定义渠道数据
                .setRewardName("金币") // 奖励的名称
                .setRewardAmount(3)  // 给用户的奖励数量
                .setUserID(PlatformManager.userID)// 用户id
                .setOrientation(2)   // 期望视频的播放方向 int
                .build();
        // The outcome arrives in mGMRewardedAdLoadCallback, which only updates loadStatus.
        mRewardAd.loadAd(adSlotRewardVideo, mGMRewardedAdLoadCallback);
    }

    /**
     * Both the ad-loaded and the material-cached events mark success, so success alone does not
     * mean playable; checkIsShow also asks the ad whether it is ready.
     */
    private final GMRewardedAdLoadCallback mGMRewardedAdLoadCallback = new GMRewardedAdLoadCallback() {

        @Override
        public void onRewardVideoLoadFail(AdError adError) {
            SDKLog.e(TAG, "onRewardVideoLoadFail adError: " + adError);
            loadCallback("failed");
        }

        @Override
        public void onRewardVideoAdLoad() {
            SDKLog.d(TAG, "onRewardVideoAdLoad");
            loadCallback("success");
        }

        /**
         * 视频广告的素材加载完毕
         */
        @Override
        public void onRewardVideoCached() {
            SDKLog.d(TAG, "onRewardVideoCached");
            loadCallback("success");
        }
    };

    /**
     * "success" maps to STATUS_SUCCESS; any other string maps to STATUS_FAIL.
     */
    private void loadCallback(String result) {
        if (result.equals("success")) {
            loadStatus = GMAdManager.STATUS_SUCCESS;
        } else {
            loadStatus = GMAdManager.STATUS_FAIL;
        }
    }

    // 展示激励视频，未就绪时直接回调失败
    public void showRewardAd(final GMAdManager.CallBack callback) {
        SDKLog.i(TAG, "showRewardAd");
        if (checkIsShow()) {
            showAd(callback);
        } else {
            callback.onPlayComplete("{\"type\":\"failed\"}");
        }
    }

    /**
     * Returns true only when an ad exists, reports ready and has success status. In every other
     * case it logs the reason and starts a reload, so a refused request prepares the next one.
     */
    private boolean checkIsShow() {
        if (mRewardAd != null && mRewardAd.isReady() && loadStatus == GMAdManager.STATUS_SUCCESS) {
            return true;
        } else {
            if (mRewardAd == null) {
                SDKLog.i(TAG, "mRewardAd is null.");
            } else {
                SDKLog.i(TAG, "loadStatus:" + loadStatus + ", isReady:" + mRewardAd.isReady());
            }
            loadRewardAdWithCallback();
            return false;
        }
    }

    /**
     * Runs on the UI thread. The flag and callback are set before showing, so the listener's
     * events belong to this request.
     */
    private void showAd(final GMAdManager.CallBack callback) {
        GMAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPlayFinish = false;
                videoCallback = callback;
                mRewardAd.setRewardAdListener(mRewardedAdListener); // 激励视频的回调
                mRewardAd.showRewardAd(GMAdManager.mActivity);
            }
        });
    }

    private final GMRewardedAdListener mRewardedAdListener = new GMRewardedAdListener() {
        /**
         * 激励视频广告页展示
         */
        @Override
        public void onRewardedAdShow() {
            SDKLog.d(TAG, "onRewardedAdShow");
        }

        @Override
        public void onRewardedAdShowFail(AdError adError) {
            // A failed show reports failed and starts loading a replacement ad.
            SDKLog.e(TAG, "onRewardedAdShowFail adError: " + adError);
            loadRewardAdWithCallback();
            if (videoCallback != null) {
                videoCallback.onPlayComplete("{\"type\":\"failed\"}");
            }
        }

        @Override
        public void onRewardClick() {
            SDKLog.d(TAG, "onRewardClick");
        }

        @Override
        public void onRewardedAdClosed() {
            SDKLog.i(TAG, "onRewardedAdClosed: isPlayFinish = " + isPlayFinish);
            // The reported ecpm is GMAdManager.getEcpm divided by 100; a value of 1500 becomes
            // 15.0. The info text adds the network name, the network ad unit id and a formatted
            // timestamp.
            if (isPlayFinish) {
                float ecpm = GMAdManager.getEcpm(mRewardAd.getPreEcpm()) / 100f;
                String networkName = GMAdManager.getRitPlacementName(mRewardAd.getAdNetworkPlatformId());
                String info = "平台类型：" + networkName + ", 广告位ID：" + mRewardAd.getAdNetworkRitId() + ", ecpm：" + ecpm + ", 日期:" + CurrencyMgr.timeStampDate(System.currentTimeMillis());
                String params = videoFuncParam("success", ecpm + "", info, networkName);
                if (videoCallback != null) {
                    videoCallback.onPlayComplete(params);
                }
            } else {
                if (videoCallback != null) {
                    videoCallback.onPlayComplete("{\"type\":\"noFinish\"}");
                }
            }
            // The played ad is used up, so a new load starts after every close, rewarded or not.
            loadRewardAdWithCallback();
        }

        @Override
        public void onVideoComplete() {
            SDKLog.d(TAG, "onVideoComplete");
        }

        @Override
        public void onVideoError() {
            SDKLog.e(TAG, "onVideoError");

        }

        @Override
        public void onRewardVerify(RewardItem rewardItem) {
            SDKLog.d(TAG, "onRewardVerify");
            // Only a non-null reward item marks the play as finished. Video completion and skip
            // events leave the flag unchanged.
            if (rewardItem != null) {
                SDKLog.i(TAG, "激励视频播放完毕...");
                isPlayFinish = true;
            }
        }

        @Override
        public void onSkippedVideo() {
            SDKLog.i(TAG, "onSkippedVideo");
        }
    };

    /**
     * Builds a map with the keys type, ecpm, info and ad_platform, and CurrencyMgr serializes it
     * into the JSON string passed to the caller's callback.
     */
    private String videoFuncParam(String type, String ecpmValue, String ecpmInfo, String adPlatform) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("ecpm", ecpmValue);
        map.put("info", ecpmInfo);
        map.put("ad_platform", adPlatform);
        return CurrencyMgr.ObjectTojsonStr(map);
    }
}
