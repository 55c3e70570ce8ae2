/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.sdk;

public final class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize("BANNER");
    public static final AppLovinAdSize LEADER = new AppLovinAdSize("LEADER");
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER");
    private final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
