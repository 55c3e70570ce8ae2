/* Stand-in for the Audience Network SDK (not the real SDK): its version, read by reflection. */
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.5.0";

    private BuildConfig() {
    }
}
