/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

public final class AppLovinSdk {
    public static final String VERSION = "10.3.0";
    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    final String key;
    private final AppLovinSdkSettings settings;
    private final AppLovinAdService adService = new AppLovinAdService(this);
    private String mediationProvider;

    private AppLovinSdk(String key, AppLovinSdkSettings settings) {
        this.key = key;
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(String key, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(key);
        if (sdk == null) {
            sdk = new AppLovinSdk(key, settings);
            instances.put(key, sdk);
        }
        return sdk;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    /**
     * Always reports success on the main thread with an empty configuration, with no network call
     * of the kind the AppLovin SDK makes.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        StandIn.onMain(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
