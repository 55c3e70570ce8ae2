/* Stand-in for the MoPub SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mopub.mobileads;

import android.app.Activity;
import android.location.Location;

public final class MoPubRewardedAdManager {
    /** The activity a rewarded ad is shown over. */
    static Activity activity;

    private MoPubRewardedAdManager() {
    }

    public static void updateActivity(Activity activity) {
        MoPubRewardedAdManager.activity = activity;
    }

    public static final class RequestParameters {
        final String keywords;
        final String userDataKeywords;
        final Location location;

        public RequestParameters(String keywords, String userDataKeywords, Location location) {
            this.keywords = keywords;
            this.userDataKeywords = userDataKeywords;
            this.location = location;
        }
    }
}
