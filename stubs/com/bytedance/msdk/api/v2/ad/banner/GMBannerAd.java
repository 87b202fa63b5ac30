// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): a banner; its view is a plain View that reports onAdShow when attached, and a tap on it is its close button.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.v2.ad.AdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

public class GMBannerAd extends AdBase {
    private final Activity activity;
    private GMBannerAdListener listener;
    private View view;

    public GMBannerAd(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotBanner adSlot, GMBannerAdLoadCallback callback) {
        load(callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    /** A banner stays ready while it is on screen, until destroyed. */
    public boolean isReady() {
        return ready;
    }

    public View getBannerView() {
        if (!ready) return null;
        if (view == null) {
            view = adView(activity, () -> listener.onAdShow());
            view.setOnClickListener(v -> listener.onAdClosed());
        }
        return view;
    }

    public void destroy() {
        ready = false;
    }
}
