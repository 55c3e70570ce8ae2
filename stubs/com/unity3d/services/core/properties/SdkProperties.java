/* Stand-in for the Unity Ads SDK (not the real SDK): only the members the adapter calls. */
package com.unity3d.services.core.properties;

public final class SdkProperties {
    private SdkProperties() {
    }

    public static String getVersionName() {
        return "3.7.2";
    }
}
