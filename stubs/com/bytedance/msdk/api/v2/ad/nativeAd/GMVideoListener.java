// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): a native ad's video events.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import com.bytedance.msdk.api.AdError;

public interface GMVideoListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoError(AdError adError);

    void onProgressUpdate(long current, long duration);

    void onVideoCompleted();
}
