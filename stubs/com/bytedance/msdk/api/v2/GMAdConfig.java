// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the init settings; the builder only holds them.
package com.bytedance.msdk.api.v2;

public final class GMAdConfig {
    private String appId, appName, publisherDid;
    private boolean debug, openAdnTest;
    private GMPangleOption pangleOption;
    private GMPrivacyConfig privacyConfig;

    private GMAdConfig() {
    }

    public static class Builder {
        private final GMAdConfig c = new GMAdConfig();

        public Builder setAppId(String v) { c.appId = v; return this; }
        public Builder setAppName(String v) { c.appName = v; return this; }
        public Builder setDebug(boolean v) { c.debug = v; return this; }
        public Builder setPublisherDid(String v) { c.publisherDid = v; return this; }
        public Builder setOpenAdnTest(boolean v) { c.openAdnTest = v; return this; }
        public Builder setPangleOption(GMPangleOption v) { c.pangleOption = v; return this; }
        public Builder setPrivacyConfig(GMPrivacyConfig v) { c.privacyConfig = v; return this; }
        public GMAdConfig build() { return c; }
    }
}
