/* Stand-in for the Audience Network SDK (not the real SDK): the internal settings that the FairBid
 * adapter sets by reflection; it keeps the data processing options it is given. */
package com.facebook.ads.internal.settings;

public final class AdInternalSettings {
    /** Read by the tests only. */
    public static volatile String[] dataProcessingOptions;

    private AdInternalSettings() {
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
    }
}
