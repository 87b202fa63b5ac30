// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the splash ad request; the builder only holds its values.
package com.bytedance.msdk.api.v2.slot;

public final class GMAdSlotSplash {
    private int width, height, timeOut, splashButtonType, downloadType;
    private boolean muted;

    private GMAdSlotSplash() {
    }

    public static class Builder {
        private final GMAdSlotSplash s = new GMAdSlotSplash();

        public Builder setImageAdSize(int width, int height) { s.width = width; s.height = height; return this; }
        public Builder setMuted(boolean v) { s.muted = v; return this; }
        public Builder setTimeOut(int v) { s.timeOut = v; return this; }
        public Builder setSplashButtonType(int v) { s.splashButtonType = v; return this; }
        public Builder setDownloadType(int v) { s.downloadType = v; return this; }
        public GMAdSlotSplash build() { return s; }
    }
}
