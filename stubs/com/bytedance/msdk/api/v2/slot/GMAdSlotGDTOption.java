// Stand-in for the GroMore ads SDK (an ad service, not rebuilt): the GDT network options of an ad slot; nothing is set here.
package com.bytedance.msdk.api.v2.slot;

public final class GMAdSlotGDTOption {
    private GMAdSlotGDTOption() {
    }

    public static class Builder {
        public GMAdSlotGDTOption build() { return new GMAdSlotGDTOption(); }
    }
}
