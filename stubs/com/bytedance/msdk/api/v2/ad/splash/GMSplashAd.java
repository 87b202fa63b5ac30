// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): a splash; a show puts a plain View in the container, then is shown and dismissed. With gromore.fail=timeout the load times out.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.AdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import java.util.ArrayList;
import java.util.List;

public class GMSplashAd extends AdBase {
    private GMSplashAdListener listener;

    public GMSplashAd(Activity activity, String adUnitId) {
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash adSlot, PangleNetworkRequestInfo info, GMSplashAdLoadCallback callback) {
        if ("timeout".equals(System.getProperty("gromore.fail"))) {
            post(callback::onAdLoadTimeout);
            return;
        }
        load(callback::onSplashAdLoadSuccess, callback::onSplashAdLoadFail);
    }

    public void showAd(ViewGroup container) {
        container.addView(new View(container.getContext()));
        GMSplashAdListener l = listener;
        show(l::onAdShow, l::onAdDismiss);
    }

    /** No per-network load details in the stand-in. */
    public List<String> getAdLoadInfoList() {
        return new ArrayList<>();
    }

    public void destroy() {
        ready = false;
    }
}
