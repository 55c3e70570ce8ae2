/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.sdk;

import standin.StandIn;

/** Loads answer on the main thread: a fill for a non-empty SDK key (by size) or zone ID. */
public final class AppLovinAdService {
    /** A test's own switch: when non-zero, loads answer this error code. */
    public static volatile int testError;
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        load(sdk.key, listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, listener);
    }

    private void load(String id, AppLovinAdLoadListener listener) {
        int error = testError != 0 ? testError : id == null || id.isEmpty()
                ? AppLovinErrorCodes.INVALID_ZONE : AppLovinErrorCodes.NO_FILL;
        boolean fills = testError == 0 && StandIn.fills("AppLovin", id);
        StandIn.onMain(() -> {
            if (fills) listener.adReceived(new AppLovinAd());
            else listener.failedToReceiveAd(error);
        });
    }
}
