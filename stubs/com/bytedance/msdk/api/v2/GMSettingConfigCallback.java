// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): told when the mediation config has loaded.
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
