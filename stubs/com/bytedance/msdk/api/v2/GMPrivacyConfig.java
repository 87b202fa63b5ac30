// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the app's privacy answers; the app overrides what it wants to change.
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {
    public boolean isCanUsePhoneState() {
        return true;
    }
}
