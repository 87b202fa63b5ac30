/*
 * Preloads one banner ad per configured group, keeps the holders in a static map, and puts a ready
 * banner into the activity's banner container on request. preloadAd builds the holders, and each
 * one starts loading at once. showBanner scans the holders, picks a ready one and remembers it in
 * bannerAdHolder; hideBannerAd and the close event later use it to clear the view. Load results
 * come back through mBannerAdLoadCallback into isLoading and loadSuccess, which checkIsShow reads.
 * A holder that turns out to be unusable while showing, or that fails to show, starts a fresh
 * load.
 */
package demo.gromore;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.zensatra.jdbys.R;

import demo.MainActivity;
import demo.game.SDKLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One holder per group key, kept in a static map. Each holder keeps its own mBannerAd, and a new
 * load destroys and replaces only that holder's ad.
 */
public class GMBannerAdHolder {

    private final static String TAG = "myLog_GMBannerAdHolder";

    /**
     * Always 0: it is final and the constructor sets it to 0.
     */
    private final float ecpm;
    private final String groupType;
    private final String groupId;
    private GMBannerAd mBannerAd;
    /**
     * The constructor looks this up by the banner_container id from MainActivity.mMainActivity, so
     * that activity must exist with its layout set before any holder is built; every holder looks
     * up the same id.
     */
    private final FrameLayout mBannerContainer;
    /**
     * Set when a request is sent and cleared by either load callback; loadBannerAd does nothing
     * while it is true.
     */
    private boolean isLoading = false;
    private boolean loadSuccess = false;
    /**
     * Group key to holder, filled only by preloadAd.
     */
    private static Map<String, GMBannerAdHolder> adMap = new HashMap<>();
    /**
     * Holder chosen by the latest showBanner, or null if that call found none ready; hideBannerAd
     * acts only on this holder.
     */
    private static GMBannerAdHolder bannerAdHolder = null;

    public GMBannerAdHolder(String groupType, String groupId) {
        this.ecpm = 0;
        this.groupType = groupType;
        this.groupId = groupId;
        mBannerContainer = MainActivity.mMainActivity.findViewById(R.id.banner_container);

        // Construction also sends the first request, so a holder may already be loading when it is
        // put into the map.
        loadBannerAdWithCallback();
    }

    /**
     * Runs only while the map is empty, so later calls do nothing. Key and ad unit id share an
     * index: with group() = {"a","b"} and bannerId() = {"id1","id2"} it builds a→id1 and b→id2.
     * The loop length comes from bannerId(). A repeated key replaces the earlier holder in the
     * map, but that holder has already started loading.
     */
    public static void preloadAd() {
        if (!adMap.isEmpty())
            return;

        for (int i = 0; i < GMAdManager.bannerId().length; i++) {
            String key = GMAdManager.group()[i];
            String groupId = GMAdManager.bannerId()[i];
            GMBannerAdHolder holder = new GMBannerAdHolder(key, groupId);
            adMap.put(key, holder);
            SDKLog.d(TAG, "preloadAd groupType：" + key + " groupId: " + groupId);
        }
    }

    /**
     * Both outcomes clear isLoading; only onAdLoaded makes the holder pass checkIsShow.
     */
    private GMBannerAdLoadCallback mBannerAdLoadCallback = new GMBannerAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(AdError adError) {
            isLoading = false;
            loadSuccess = false;
            SDKLog.e(TAG, "onAdFailedToLoad groupType: " + groupType + " error :" + adError);
        }

        @Override
        public void onAdLoaded() {
            isLoading = false;
            loadSuccess = true;
            SDKLog.d(TAG, "onAdLoaded groupType: " + groupType);
        }
    };

    private GMBannerAdListener mBannerAdListener = new GMBannerAdListener() {
        //Banner 广告展开
        @Override
        public void onAdOpened() {
            SDKLog.d(TAG, "onAdOpened");
        }

        //Banner 广告点击离开应用
        @Override
        public void onAdLeftApplication() {
            SDKLog.d(TAG, "onAdLeftApplication");
        }

        //Banner 广告展开关闭
        @Override
        public void onAdClosed() {
            SDKLog.d(TAG, "onAdClosed");

            // Hides only the holder picked by the last showBanner, then frees this holder's ad.
            hideBannerAd();

            // With mBannerAd null, the next checkIsShow for this holder returns false and reloads,
            // even though loadSuccess is still true.
            if (mBannerAd != null) {
                mBannerAd.destroy();
                mBannerAd = null;
            }
        }

        //Banner 广告点击
        @Override
        public void onAdClicked() {
            SDKLog.d(TAG, "onAdClicked");
        }

        @Override
        public void onAdShow() {
            SDKLog.i(TAG, "onAdShow");

            // Passes the shown ad's pre-ecpm string to GMAdManager.getEcpm; the returned value is
            // not kept here.
            if (mBannerAd != null) {
                String preEcpm = mBannerAd.getPreEcpm();
                GMAdManager.getEcpm(preEcpm);
            }
        }

        @Override
        public void onAdShowFail(AdError adError) {
            SDKLog.e(TAG, "onAdBannerShowFail groupType: " + groupType + " error :" + adError);
            // A failed show goes straight to a new load for this holder only.
            loadBannerAdWithCallback();
        }
    };

    private void loadBannerAdWithCallback() {
        Log.i(TAG, "loadBannerAdWithCallback groupType:" + groupType);

        // Both flags are reset before each request, so the holder is not treated as ready until
        // the new request succeeds; clearing isLoading here also lets the guard in loadBannerAd
        // pass.
        isLoading = false;
        loadSuccess = false;

        //配置已拉取则直接加载，否则等待配置回调
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadBannerAd();
        } else {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    //配置拉取成功
                    loadBannerAd();
                }
            });
        }
    }

    private void loadBannerAd() {
        Log.i(TAG, "loadBannerAd isLoading = " + isLoading);
        if (isLoading)
            return;

        isLoading = true;
        // Release the previous ad before the field is replaced.
        if (mBannerAd != null)
            mBannerAd.destroy();

        // A new GMBannerAd is made for each request, and the listener is attached before loadAd so
        // that show and close events reach this holder.
        mBannerAd = new GMBannerAd(GMAdManager.mActivity, groupId);
        mBannerAd.setAdBannerListener(mBannerAdListener);

        GMAdSlotBanner adSlotBanner = new GMAdSlotBanner.Builder()
                .setBannerSize(6)
                .setImageAdSize(320, 150)
                .setAllowShowCloseBtn(true)
                .setMuted(true) //静音
                .setVolume(0f) //音量值
                .build();

        mBannerAd.loadAd(adSlotBanner, mBannerAdLoadCallback);
    }

    public static void showBanner() {
        SDKLog.i(TAG, "showBanner");

        //获取当前展示对象
        bannerAdHolder = null;

        // Scans in HashMap iteration order and takes the first holder that passes checkIsShow. The
        // break stops the scan, so holders after it are neither checked nor reloaded, while each
        // holder before it that was not ready has just started a reload.
        Set<String> keys = adMap.keySet();
        for (String key : keys) {
            GMBannerAdHolder holder = adMap.get(key);
            if (holder.checkIsShow()) {
                SDKLog.d(TAG, "showBanner key: " + key + " groupType: " + holder.groupType + " groupId: " + holder.groupId);
                bannerAdHolder = holder;
                break;
            }
        }

        // When no holder is ready, bannerAdHolder stays null, so a later hideBannerAd does
        // nothing.
        if (bannerAdHolder == null)
            return;

        bannerAdHolder.showAd();
    }

    public static void hideBannerAd() {
        // 移除当前展示的广告视图
        Log.i(TAG, "hideBannerAd");

        if (bannerAdHolder != null) {
            bannerAdHolder.hideAd();
        }
    }

    /**
     * Ready means loadSuccess plus a live mBannerAd; any other state starts a reload, so this
     * check has a side effect.
     */
    private boolean checkIsShow() {
        //广告可用
        if (loadSuccess && mBannerAd != null) {
            return true;
        }

        loadBannerAdWithCallback();
        return false;
    }

    private void showAd() {
        // View work is posted to the UI thread, so the banner appears after showBanner returns.
        // The container is cleared first, so an old banner is removed even when this ad cannot be
        // shown.
        GMAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerContainer.removeAllViews();

                // An ad that loaded but is no longer ready is replaced by a new load, and the
                // container stays empty for this call.
                if (!mBannerAd.isReady()) {
                    SDKLog.i(TAG, "广告已经无效，建议重新请求");
                    loadBannerAdWithCallback();
                    return;
                }

                View adView = mBannerAd.getBannerView();
                if (adView != null) {
                    mBannerContainer.addView(adView);
                } else {
                    // A null banner view is handled the same way: reload and leave the container
                    // empty.
                    SDKLog.i(TAG, "请重新加载广告");
                    loadBannerAdWithCallback();
                }
            }
        });
    }

    private void hideAd() {
        // Only the views are removed; mBannerAd and loadSuccess are kept, so a later showBanner
        // can pick this holder and add its view again.
        GMAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "hideAd");
                mBannerContainer.removeAllViews();
            }
        });
    }
}
