// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the rewarded video ad request; the builder only holds its values.
package com.bytedance.msdk.api.v2.slot;

import java.util.Map;

public final class GMAdSlotRewardVideo {
    private GMAdSlotGDTOption gdtOption;
    private GMAdSlotBaiduOption baiduOption;
    private boolean muted;
    private float volume;
    private Map<String, String> customData;
    private String rewardName, userId;
    private int rewardAmount, orientation;

    private GMAdSlotRewardVideo() {
    }

    public static class Builder {
        private final GMAdSlotRewardVideo s = new GMAdSlotRewardVideo();

        public Builder setMuted(boolean v) { s.muted = v; return this; }
        public Builder setVolume(float v) { s.volume = v; return this; }
        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption v) { s.gdtOption = v; return this; }
        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption v) { s.baiduOption = v; return this; }
        public Builder setCustomData(Map<String, String> v) { s.customData = v; return this; }
        public Builder setRewardName(String v) { s.rewardName = v; return this; }
        public Builder setRewardAmount(int v) { s.rewardAmount = v; return this; }
        public Builder setUserID(String v) { s.userId = v; return this; }
        public Builder setOrientation(int v) { s.orientation = v; return this; }
        public GMAdSlotRewardVideo build() { return s; }
    }
}
