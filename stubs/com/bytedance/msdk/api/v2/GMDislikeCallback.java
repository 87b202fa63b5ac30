// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the dislike dialog's callback of a native ad.
package com.bytedance.msdk.api.v2;

public interface GMDislikeCallback {
    void onShow();

    void onSelected(int position, String value);

    void onCancel();

    void onRefuse();
}
