// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the full-screen interstitial ad request; the builder only holds its values.
package com.bytedance.msdk.api.v2.slot;

public final class GMAdSlotInterstitialFull {
    private GMAdSlotGDTOption gdtOption;
    private GMAdSlotBaiduOption baiduOption;
    private int width, height, orientation;
    private float volume;
    private String userId;

    private GMAdSlotInterstitialFull() {
    }

    public static class Builder {
        private final GMAdSlotInterstitialFull s = new GMAdSlotInterstitialFull();

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption v) { s.baiduOption = v; return this; }
        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption v) { s.gdtOption = v; return this; }
        public Builder setImageAdSize(int width, int height) { s.width = width; s.height = height; return this; }
        public Builder setVolume(float v) { s.volume = v; return this; }
        public Builder setUserID(String v) { s.userId = v; return this; }
        public Builder setOrientation(int v) { s.orientation = v; return this; }
        public GMAdSlotInterstitialFull build() { return s; }
    }
}
