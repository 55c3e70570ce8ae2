/* Stand-in for the AdMob SDK: an interstitial ad, loaded once and shown once. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public final class InterstitialAd extends StandInFullScreenAd {
    private InterstitialAd() {
    }

    /**
     * Ignores the request, unlike the SDK.
     */
    public static void load(Context context, String adUnit, AdRequest request, InterstitialAdLoadCallback callback) {
        answer(adUnit, new InterstitialAd(), callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        open(activity, "AdMob Interstitial", null);
    }
}
