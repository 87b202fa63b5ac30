/*
 * Preloads one full-screen video ad per configured group and plays a ready one when the game asks,
 * reporting the outcome through a GMAdManager.CallBack. preloadAd builds the holders from
 * GMAdManager.group() and fullVideoId(), and each constructor starts a load whose callback sets
 * loadSuccess. showFullVideoAd picks a ready holder and calls showAd, which stores the caller's
 * callback in videoCallback and starts playback on the UI thread. mFullVideoAdListener then
 * reports "success" on close or "failed" on a show error, and either event starts the next load
 * for that holder.
 */
package demo.gromore;

import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

import demo.game.SDKLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One holder per group key. Each holder keeps its own mFullVideoAd, so a holder shows the ad that
 * it loaded.
 */
public class GMFullVideoAdHolder {

    private static String TAG = "myLog_GMFullVideoAdHolder";
    private String groupType = null;
    private String groupId = null;
    private GMFullVideoAd mFullVideoAd;
    private boolean loadSuccess = false;
    /**
     * Updated each time this holder's ad is shown.
     */
    private float ecpm = 0.0f;
    private static Map<String, GMFullVideoAdHolder> adMap = new HashMap<>();
    /**
     * Set by showAd on the UI thread and read by the listener; it is kept after the ad closes, so
     * it holds the last caller's callback until the next show.
     */
    private GMAdManager.CallBack videoCallback;

    public GMFullVideoAdHolder(String groupType, String groupId) {
        this.groupType = groupType;
        this.groupId = groupId;
        loadFullVideoAdWithCallback();
    }

    /**
     * Index i of fullVideoId() gives the ad unit and index i of group() the key; the map is filled
     * only while it is empty, and the loop length comes from fullVideoId().
     */
    public static void preloadAd() {
        if (!adMap.isEmpty())
            return;

        for (int i = 0; i < GMAdManager.fullVideoId().length; i++) {
            String key = GMAdManager.group()[i];
            String groupId = GMAdManager.fullVideoId()[i];
            GMFullVideoAdHolder holder = new GMFullVideoAdHolder(key, groupId);
            adMap.put(key, holder);
            SDKLog.d(TAG, "preloadAd groupType：" + key + " groupId: " + groupId);
        }
    }

    private void loadFullVideoAdWithCallback() {
        Log.i(TAG, "loadFullVideoAdWithCallback groupType:" + groupType);
        // Cleared first, so checkIsShow skips this holder until the new request reports a load or
        // a cache.
        loadSuccess = false;

        //配置已拉取则直接加载，否则等待配置回调
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadFullVideoAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    //配置加载完毕的回调
                    loadFullVideoAd();
                }
            });
        }
    }

    private void loadFullVideoAd() {
        // Each load replaces mFullVideoAd with a new instance; the listener is attached later, in
        // showAd.
        mFullVideoAd = new GMFullVideoAd(GMAdManager.mActivity, groupId);

        GMAdSlotFullVideo adSlotFullVideo = new GMAdSlotFullVideo.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setUserID("user123")//用户id
                .setOrientation(2)//期望视频的播放方向
                .build();
        mFullVideoAd.loadAd(adSlotFullVideo, mFullVideoAdLoadCallback);
    }

    private GMFullVideoAdLoadCallback mFullVideoAdLoadCallback = new GMFullVideoAdLoadCallback() {
        @Override
        public void onFullVideoLoadFail(AdError adError) {
            loadSuccess = false;
            SDKLog.e(TAG, "onFullVideoLoadFail groupType: " + groupType + " groupId:" + groupId + " adError: " + adError);
        }

        @Override
        public void onFullVideoAdLoad() {
            loadSuccess = true;
            SDKLog.d(TAG, "onFullVideoAdLoad groupType: " + groupType);
        }

        @Override
        public void onFullVideoCached() {
            loadSuccess = true;
            SDKLog.d(TAG, "onFullVideoCached groupType: " + groupType);
        }
    };

    private GMFullVideoAdListener mFullVideoAdListener = new GMFullVideoAdListener() {
        @Override
        public void onFullVideoAdShow() {
            //获取相关ecpm信息
            String preEcpm = mFullVideoAd.getPreEcpm();
            // The value returned by GMAdManager.getEcpm is kept in ecpm.
            ecpm = GMAdManager.getEcpm(preEcpm);
        }

        @Override
        public void onFullVideoAdShowFail(AdError adError) {
            SDKLog.e(TAG, "onFullVideoAdShowFail groupType: " + groupType + " error :" + adError);
            // The caller hears of the failure before the reload begins.
            if (videoCallback != null)
                videoCallback.onPlayComplete("failed");
            loadFullVideoAdWithCallback();
        }

        @Override
        public void onFullVideoAdClick() {
            SDKLog.d(TAG, "onFullVideoAdClick");
        }

        @Override
        public void onFullVideoAdClosed() {
            SDKLog.d(TAG, "onFullVideoAdClosed groupType: " + groupType);
            // Closing reports "success" whether the video was watched to the end or skipped;
            // onVideoComplete and onSkippedVideo only log.
            if (videoCallback != null)
                videoCallback.onPlayComplete("success");

            loadFullVideoAdWithCallback();
        }

        @Override
        public void onVideoComplete() {
            SDKLog.d(TAG, "onVideoComplete groupType: " + groupType);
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
        public void onRewardVerify(RewardItem rewardItem) {
            SDKLog.d(TAG, "onRewardVerify groupType: " + groupType);
        }
    };

    /**
     * There is no break: the last ready holder in HashMap iteration order wins. If none is ready,
     * the callback is told "failed".
     */
    public static void showFullVideoAd(final GMAdManager.CallBack callBack) {
        Log.i(TAG, "showFullVideoAd");

        GMFullVideoAdHolder holder = null;
        //需要检查广告是否加载成功
        Set<String> keys = adMap.keySet();
        // checkIsShow here only logs and tests, so holders that are not ready are not reloaded by
        // this scan.
        for (String key : keys) {
            GMFullVideoAdHolder candidate = adMap.get(key);
            if (candidate.checkIsShow()) {
                SDKLog.d(TAG, "showFullVideoAd groupType: " + candidate.groupType + " groupId: " + candidate.groupId);
                holder = candidate;
            }
        }

        if (holder == null) {
            // Failure is reported at once when nothing is ready; otherwise the outcome arrives
            // later through the listener.
            callBack.onPlayComplete("failed");
            return;
        }

        holder.showAd(callBack);
    }

    private boolean checkIsShow() {
        //加载全屏视频广告成功后，弹出广告之前，一定要调用isReady()方法判断下广告资源是否有效
        SDKLog.d(TAG, "checkIsShow groupType:" + groupType + " loadSuccess: " + loadSuccess + " isReady:" + (mFullVideoAd != null && mFullVideoAd.isReady()));
        // A holder needs all three: a load or cache callback since its last request, an ad object,
        // and isReady from the SDK.
        return loadSuccess && mFullVideoAd != null && mFullVideoAd.isReady();
    }

    public void showAd(GMAdManager.CallBack callBack) {
        // The callback is stored and the listener attached inside the UI-thread task, right before
        // showFullAd, so events from this show go to this caller.
        GMAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoCallback = callBack;

                mFullVideoAd.setFullVideoAdListener(mFullVideoAdListener);
                mFullVideoAd.showFullAd(GMAdManager.mActivity);
            }
        });
    }
}
