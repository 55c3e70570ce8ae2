/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.sdk;

public final class AppLovinErrorCodes {
    public static final int NO_FILL = 204;
    public static final int SDK_DISABLED = -1;
    public static final int INVALID_ZONE = -2;
    public static final int INVALID_URL = -3;
    public static final int INVALID_RESPONSE = -4;
    public static final int FETCH_AD_TIMEOUT = -5;
    public static final int NO_NETWORK = -6;

    private AppLovinErrorCodes() {
    }
}
