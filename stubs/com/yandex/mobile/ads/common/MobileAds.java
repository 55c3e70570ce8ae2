/* Stand-in for the Yandex Mobile Ads SDK (not the real SDK): initialisation completes through its listener. */
package com.yandex.mobile.ads.common;

import android.content.Context;

import standin.StandIn;

public final class MobileAds {
    private static Boolean userConsent;
    private static boolean logging;

    private MobileAds() {
    }

    public static String getLibraryVersion() {
        return "4.1.1";
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    public static void initialize(Context context, InitializationListener listener) {
        StandIn.onMain(listener::onInitializationCompleted);
    }
}
