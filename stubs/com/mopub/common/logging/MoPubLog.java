/* Stand-in for the MoPub SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mopub.common.logging;

public final class MoPubLog {
    private MoPubLog() {
    }

    public enum LogLevel { DEBUG, NONE }
}
