// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the Pangle network settings; the builder only holds them.
package com.bytedance.msdk.api.v2;

public final class GMPangleOption {
    private boolean paid, allowShowNotify, allowShowPageWhenScreenLock, useTextureView;
    private int titleBarTheme;
    private int[] directDownloadNetworkType;
    private String[] needClearTaskReset;
    private String keywords;

    private GMPangleOption() {
    }

    public static class Builder {
        private final GMPangleOption o = new GMPangleOption();

        public Builder setIsPaid(boolean v) { o.paid = v; return this; }
        public Builder setTitleBarTheme(int v) { o.titleBarTheme = v; return this; }
        public Builder setAllowShowNotify(boolean v) { o.allowShowNotify = v; return this; }
        public Builder setAllowShowPageWhenScreenLock(boolean v) { o.allowShowPageWhenScreenLock = v; return this; }
        public Builder setDirectDownloadNetworkType(int... v) { o.directDownloadNetworkType = v; return this; }
        public Builder setIsUseTextureView(boolean v) { o.useTextureView = v; return this; }
        public Builder setNeedClearTaskReset(String... v) { o.needClearTaskReset = v; return this; }
        public Builder setKeywords(String v) { o.keywords = v; return this; }
        public GMPangleOption build() { return o; }
    }
}
