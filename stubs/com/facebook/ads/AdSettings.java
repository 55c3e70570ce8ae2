/* Stand-in for the Audience Network SDK (not the real SDK): keeps the settings it is given. */
package com.facebook.ads;

import android.content.Context;

public final class AdSettings {
    private static boolean testMode;
    private static boolean debugBuild;
    private static boolean debugger;
    private static String[] dataProcessingOptions;
    private static int country;
    private static int state;
    private static boolean mixedAudience;

    private AdSettings() {
    }

    /**
     * Only recorded here, and no stub load reads it, whereas Audience Network serves test ads
     * while test mode is on.
     */
    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setDebugBuild(boolean enabled) {
        debugBuild = enabled;
    }

    public static void turnOnSDKDebugger(Context context) {
        debugger = true;
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
        AdSettings.country = country;
        AdSettings.state = state;
    }

    public static void setMixedAudience(boolean mixed) {
        mixedAudience = mixed;
    }
}
