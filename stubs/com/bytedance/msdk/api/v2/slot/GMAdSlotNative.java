// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the native express ad request; the builder only holds its values.
package com.bytedance.msdk.api.v2.slot;

public final class GMAdSlotNative {
    private int width, height, adCount;
    private boolean muted;
    private float volume;

    private GMAdSlotNative() {
    }

    public static class Builder {
        private final GMAdSlotNative s = new GMAdSlotNative();

        public Builder setImageAdSize(int width, int height) { s.width = width; s.height = height; return this; }
        public Builder setAdCount(int v) { s.adCount = v; return this; }
        public Builder setMuted(boolean v) { s.muted = v; return this; }
        public Builder setVolume(float v) { s.volume = v; return this; }
        public GMAdSlotNative build() { return s; }
    }
}
