// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the interstitial ad request; the builder only holds its values.
package com.bytedance.msdk.api.v2.slot;

public final class GMAdSlotInterstitial {
    private GMAdSlotGDTOption gdtOption;
    private GMAdSlotBaiduOption baiduOption;
    private int width, height;

    private GMAdSlotInterstitial() {
    }

    public static class Builder {
        private final GMAdSlotInterstitial s = new GMAdSlotInterstitial();

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption v) { s.baiduOption = v; return this; }
        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption v) { s.gdtOption = v; return this; }
        public Builder setImageAdSize(int width, int height) { s.width = width; s.height = height; return this; }
        public GMAdSlotInterstitial build() { return s; }
    }
}
