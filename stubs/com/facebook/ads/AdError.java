/* Stand-in for the Audience Network SDK (not the real SDK): a load error. */
package com.facebook.ads;

import standin.StandIn;

public final class AdError {
    private final int errorCode;
    private final String errorMessage;

    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The stand-in's answer to a load of this placement: null when it fills. */
    static AdError forLoad(String placementId) {
        if (StandIn.fills("Facebook", placementId)) return null;
        if (placementId == null || placementId.isEmpty()) return new AdError(2, "Empty placement ID");
        return new AdError(1, "No fill");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
