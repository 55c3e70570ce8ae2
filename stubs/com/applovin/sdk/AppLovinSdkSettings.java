/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdkSettings {
    private boolean muted;
    private boolean verboseLogging;
    private List<String> testDeviceIds = new ArrayList<>();

    public AppLovinSdkSettings(Context context) {
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Stored only; AppLovin mutes its video ads.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceIds = new ArrayList<>(ids);
    }
}
