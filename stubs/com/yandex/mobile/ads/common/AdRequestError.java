/* Stand-in for the Yandex Mobile Ads SDK (not the real SDK): a load error; code 4 is no fill. */
package com.yandex.mobile.ads.common;

import standin.StandIn;

public final class AdRequestError {
    private final int code;
    private final String description;

    private AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /** The stand-in's answer to a load of this block: null when it fills. */
    public static AdRequestError forLoad(String blockId) {
        if (StandIn.fills("Yandex", blockId)) return null;
        if (blockId == null || blockId.isEmpty()) return new AdRequestError(2, "Empty block ID");
        return new AdRequestError(4, "No fill");
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
