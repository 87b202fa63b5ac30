// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the banner ad request; the builder only holds its values.
package com.bytedance.msdk.api.v2.slot;

public final class GMAdSlotBanner {
    private int bannerSize, width, height;
    private boolean allowShowCloseBtn, muted;
    private float volume;

    private GMAdSlotBanner() {
    }

    public static class Builder {
        private final GMAdSlotBanner s = new GMAdSlotBanner();

        public Builder setBannerSize(int v) { s.bannerSize = v; return this; }
        public Builder setImageAdSize(int width, int height) { s.width = width; s.height = height; return this; }
        public Builder setAllowShowCloseBtn(boolean v) { s.allowShowCloseBtn = v; return this; }
        public Builder setMuted(boolean v) { s.muted = v; return this; }
        public Builder setVolume(float v) { s.volume = v; return this; }
        public GMAdSlotBanner build() { return s; }
    }
}
