/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;
    private static Boolean doNotSell;
    private static Boolean ageRestricted;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        ageRestricted = value;
    }
}
