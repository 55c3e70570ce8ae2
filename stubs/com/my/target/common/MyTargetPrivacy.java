/* Stand-in for the myTarget SDK: only what the CAS adapter calls. */
package com.my.target.common;

public final class MyTargetPrivacy {
    private static Boolean ccpaUserConsent;
    private static Boolean userConsent;
    private static Boolean userAgeRestricted;

    private MyTargetPrivacy() {
    }

    /** Read by the tests only, as is getUserConsent. */
    public static Boolean getCcpaUserConsent() {
        return ccpaUserConsent;
    }

    public static Boolean getUserConsent() {
        return userConsent;
    }

    public static void setCcpaUserConsent(boolean value) {
        ccpaUserConsent = value;
    }

    public static void setUserConsent(boolean value) {
        userConsent = value;
    }

    public static void setUserAgeRestricted(boolean value) {
        userAgeRestricted = value;
    }
}
