// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): a native express ad without video or dislike dialog; it renders at 600x300 into a plain View that reports onAdShow when attached.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.ad.AdBase;

import java.util.Collections;

public class GMNativeAd extends AdBase {
    private final Context context;
    private GMNativeExpressAdListener listener;
    private View view;

    GMNativeAd(Context context) {
        this.context = context;
    }

    void request(GMNativeAdLoadCallback callback) {
        load(() -> callback.onAdLoaded(Collections.singletonList(this)), callback::onAdLoadedFail);
    }

    public boolean hasDislike() {
        return false;
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void setVideoListener(GMVideoListener listener) {
    }

    public void render() {
        view = adView(context, () -> listener.onAdShow());
        post(() -> listener.onRenderSuccess(600f, 300f));
    }

    public View getExpressView() {
        return view;
    }

    public void destroy() {
        ready = false;
        view = null;
    }
}
