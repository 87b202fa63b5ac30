// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): a native express ad's render and show events.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

public interface GMNativeExpressAdListener {
    void onAdClick();

    void onAdShow();

    void onRenderSuccess(float width, float height);

    void onRenderFail(View view, String msg, int errCode);
}
