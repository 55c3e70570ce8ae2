/* Stand-in for the FairBid SDK: its logger, over android.util.Log. */
package com.fyber.fairbid.internal;

import android.util.Log;

public final class Logger {
    private static final String TAG = "FairBid";
    private static volatile boolean debug;
    private static volatile boolean automation;

    public static void setDebugLogging(boolean enabled) {
        debug = enabled;
    }

    public static void enableAutomationLogging() {
        automation = true;
    }

    public static void disableAutomationLogging() {
        automation = false;
    }

    public static void debug(String message) {
        if (debug) Log.d(TAG, message);
    }

    public static void info(String message) {
        if (debug) Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void automation(String message) {
        if (automation) Log.i(TAG, message);
    }

    public static void trace(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
