// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the Pangle app and slot a splash load falls back to; only held.
package com.bytedance.msdk.adapter.pangle;

public class PangleNetworkRequestInfo {
    private final String appId, rit;

    public PangleNetworkRequestInfo(String appId, String rit) {
        this.appId = appId;
        this.rit = rit;
    }
}
