/* Stand-in for the ironSource SDK (not the real SDK): only the members the adapter calls. */
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    /**
     * A fixed value here, not the installed SDK's.
     */
    public static String getSDKVersion() {
        return "7.1.6";
    }
}
