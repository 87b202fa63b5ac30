/*
 * Shows a native express ad as a banner pinned to the bottom of the activity's content, taken from
 * one of several preloaded groups. preloadAd creates one holder per group/ID pair, and each holder
 * loads one ad, sets its listeners in renderAd and renders it; onRenderSuccess then stores the
 * view, price and size. showNativeAd picks a holder whose checkIsShow passes, removes the
 * previously shown holder's view and adds the new one, while hideNativeAd removes it again.
 * Holders that are not ready request a new ad while being checked, so checking also drives
 * reloading.
 */
package demo.gromore;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import demo.game.SDKLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GMNativeAdHolder {

    public static final String KEY_AD_STYLE_TYPE = "ad_style_type";

    private static String TAG = GMAdManager.TAG + "NativeAdHolder";
    /**
     * Keyed by groupType; preloadAd has no guard here, so calling it again replaces every holder
     * and starts new loads.
     */
    private static Map<String, GMNativeAdHolder> adMap = new HashMap<>();
    /**
     * The holder whose view showNativeAd last added; hideNativeAd hides it and clears this field.
     */
    private static GMNativeAdHolder nativeAdHolder;
    private static boolean preloadSuccess = false;

    private String groupType = null;
    private String groupId = null;
    private boolean isLoading = false;
    private boolean loadSuccess = false;
    private float ecpm = 0;
    private View nativeView;
    private GMUnifiedNativeAd mNativeAd;
    /**
     * Shared by every showAd call to addContentView; onRenderSuccess overwrites its width and
     * height, and gravity BOTTOM pins the ad to the bottom of the screen.
     */
    private FrameLayout.LayoutParams mParams;
    private int mAdStyle;


    public GMNativeAdHolder(String groupType, String groupId) {
        this.groupType = groupType;
        this.groupId = groupId;
        mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mParams.gravity = Gravity.BOTTOM;
        // Read from the activity's launching intent, defaulting to 1 when the extra is missing.
        mAdStyle = GMAdManager.mActivity.getIntent().getIntExtra(KEY_AD_STYLE_TYPE, 1);
        initConfig();
    }


    public static void preloadAd() {
        int len = GMAdManager.nativeId().length;
        for (int i = 0; i < len; i++) {
            String groupType = GMAdManager.group()[i];
            String groupId = GMAdManager.nativeId()[i];
            GMNativeAdHolder holder = new GMNativeAdHolder(groupType, groupId);
            adMap.put(groupType, holder);
        }
    }

    public static void showNativeAd() {
        // The holder on screen is kept in shownHolder, so its view can be removed once a
        // replacement is chosen.
        GMNativeAdHolder shownHolder = nativeAdHolder;
        nativeAdHolder = null;
        // Starting at -1 lets any holder with a parsed price of 0 or more pass; for example, an
        // ecpm of 0 passes because -1 < 0.
        float positionPreEcpm = -1;
        for (String key : adMap.keySet()) {
            GMNativeAdHolder item = adMap.get(key);
            if (item.checkIsShow(positionPreEcpm)) {
                nativeAdHolder = item;
                positionPreEcpm = nativeAdHolder.ecpm;
                // The loop stops at the first holder that passes, so later holders are neither
                // compared nor asked to reload in this call.
                break;
            }
        }

        if (nativeAdHolder == null) {
            return;
        }
        // The ad of another holder still on screen is removed, so hideNativeAd can reach every
        // shown view.
        if (shownHolder != null && shownHolder != nativeAdHolder) {
            shownHolder.hideAd();
        }
        nativeAdHolder.showAd();
    }

    public static void hideNativeAd() {
        if (nativeAdHolder != null) {
            nativeAdHolder.hideAd();
            nativeAdHolder = null;
        }
    }

    public boolean checkIsShow(float positionPreEcpm) {
        // The comparison is strict, so an ecpm equal to the threshold is rejected; nativeView is
        // set only by onRenderSuccess, so an ad that loaded but did not render fails here.
        if (loadSuccess && mNativeAd != null && positionPreEcpm < ecpm && nativeView != null) {
            return true;
        }
        // Each failed check requests a new ad, and loadAd drops the call while a request is
        // already running.
        loadAd();
        return false;
    }

    public void showAd() {
        GMAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (nativeView != null) {
                        // addContentView lays the view over the activity's layout, using mParams
                        // with the size computed at render time.
                        GMAdManager.mActivity.addContentView(nativeView, mParams);
                        SDKLog.d(TAG, "showAd success groupType:" + groupType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SDKLog.e(TAG, "showAd Exception " + e);
                }
            }
        });
    }

    private GMSettingConfigCallback mSettingConfigCallback = new GMSettingConfigCallback() {
        @Override
        public void configLoad() {
            // This callback is registered by initConfig only when SDK config has not yet loaded;
            // it starts the first load.
            loadAd();
        }
    };

    /**
     * An attached view is removed, its ad destroyed and a new ad requested. A detached one only has
     * its ad destroyed. nativeView is cleared either way, so checkIsShow fails until the next render.
     */
    public void hideAd() {
        GMAdManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeView != null) {
                    ViewParent viewParent = nativeView.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(nativeView);
                        // nativeAd is the rendered ad from renderAd, separate from the mNativeAd
                        // loader.
                        nativeAd.destroy();
                        loadAd();
                    } else {
                        nativeAd.destroy();
                    }
                    nativeView = null;
                }
            }
        });
    }


    private void initConfig() {
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        } else {
            loadAd();
        }
    }

    /**
     * The ad taken from the latest load result; hideAd destroys it.
     */
    private GMNativeAd nativeAd;

    /**
     * 加载原生广告
     */
    private void loadAd() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A new loader is created per request; mNativeAd only starts loads, while the rendered ad
        // lives in nativeAd.
        mNativeAd = new GMUnifiedNativeAd(GMAdManager.mContext, groupId);
        // Requests one muted ad at volume 0, with an image width equal to the screen width.
        GMAdSlotNative adSlotNative = new GMAdSlotNative.Builder()
                .setImageAdSize(UIUtils.getScreenWidth(GMAdManager.mActivity.getApplicationContext()), 0)
                .setAdCount(1)
                .setMuted(true)
                .setVolume(0.0f)
                .build();
        // 请求广告
        mNativeAd.loadAd(adSlotNative, new GMNativeAdLoadCallback() {

            // 在回调中获取广告
            @Override
            public void onAdLoaded(List<GMNativeAd> ads) {
                // isLoading is cleared before the empty check, so an empty result still lets the
                // next loadAd run.
                isLoading = false;
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                renderAd(ads);
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                isLoading = false;
                SDKLog.e(TAG, "onAdLoadedFail groupType:" + groupType + "groupId:" + groupId + " error : " + adError.code + ", " + adError.message);
            }
        });
    }

    private void renderAd(List<GMNativeAd> ads) {
        // Only the first ad is used, which matches setAdCount(1) in the request.
        nativeAd = ads.get(0);
        if (nativeAd == null) {
            return;
        }

        try {
            if (this.nativeAd.hasDislike()) {//绑定dislike弹窗
                this.nativeAd.setDislikeCallback(GMAdManager.mActivity, new GMDislikeCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value) {
                        // Choosing a dislike reason hides the ad; hideAd destroys it and, if its
                        // view is attached, requests another.
                        hideAd();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onRefuse() {
                    }
                });
            }
            this.nativeAd.setNativeAdListener(new GMNativeExpressAdListener() {
                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdShow() {
                    GMAdManager.getEcpm(GMNativeAdHolder.this.nativeAd.getPreEcpm());
                }

                @Override
                public void onRenderSuccess(float width, float height) {
                    // The holder becomes showable here: price, view and layout size are stored,
                    // and checkIsShow tests each of them.
                    loadSuccess = true;
                    String ecpmStr = GMNativeAdHolder.this.nativeAd.getPreEcpm();
                    ecpm = GMAdManager.getEcpm(ecpmStr);
                    nativeView = GMNativeAdHolder.this.nativeAd.getExpressView();
                    int newWidth = FrameLayout.LayoutParams.MATCH_PARENT;
                    int newHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
                    // 非自适应尺寸时按屏幕宽度等比缩放
                    if (width != -1 || height != -2) {
                        newWidth = UIUtils.getScreenWidth(GMAdManager.mActivity);
                        newHeight = (int) (newWidth * height / width);
                    }
                    mParams.width = newWidth;
                    mParams.height = newHeight;
                    nativeView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }

                @Override
                public void onRenderFail(View view, String msg, int errCode) {
                    // With loadSuccess cleared, the next checkIsShow on this holder fails and
                    // requests a new load.
                    loadSuccess = false;
                    SDKLog.e(TAG, "onRenderFail groupType: " + groupType + "msg " + msg + " code：" + errCode);
                }
            });
            //视频广告播放回调
            this.nativeAd.setVideoListener(new GMVideoListener() {
                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoResume() {
                }

                @Override
                public void onVideoError(AdError adError) {
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                }

                @Override
                public void onVideoCompleted() {
                }
            });

            // Rendering reports through onRenderSuccess or onRenderFail set above; an exception
            // from any step here is logged and not rethrown.
            this.nativeAd.render();
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "renderAd Exception " + e);
        }
    }
}
