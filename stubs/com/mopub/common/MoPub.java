/* Stand-in for the MoPub SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mopub.common;

import android.content.Context;
import android.util.Log;

import com.mopub.common.logging.MoPubLog;

import standin.StandIn;

public final class MoPub {
    /** Read by the adapter through reflection. */
    public static final String SDK_VERSION = "5.17.0";

    private static volatile boolean initialized;

    private MoPub() {
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /** Starts the SDK and reports through the listener on the main thread. */
    public static void initializeSdk(Context context, SdkConfiguration config, SdkInitializationListener listener) {
        StandIn.onMain(() -> {
            initialized = true;
            if (config.logLevel == MoPubLog.LogLevel.DEBUG) {
                Log.d("MoPub", "SDK initialized for " + config.adUnitId);
            }
            listener.onInitializationFinished();
        });
    }
}
