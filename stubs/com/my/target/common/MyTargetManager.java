/* Stand-in for the myTarget SDK: only what the CAS adapter calls. */
package com.my.target.common;

import android.content.Context;

public final class MyTargetManager {
    private static volatile boolean initialized;
    private static volatile boolean debugMode;

    public MyTargetManager() {
    }

    public static void initSdk(Context context) {
        // Only sets a flag; the real call starts the SDK.
        initialized = true;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }
}
