// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the Baidu network options of an ad slot; nothing is set here.
package com.bytedance.msdk.api.v2.slot;

public final class GMAdSlotBaiduOption {
    private GMAdSlotBaiduOption() {
    }

    public static class Builder {
        public GMAdSlotBaiduOption build() { return new GMAdSlotBaiduOption(); }
    }
}
