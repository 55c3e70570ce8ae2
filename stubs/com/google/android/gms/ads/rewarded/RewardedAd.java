/* Stand-in for the AdMob SDK: a rewarded ad, loaded once and shown once; its close grants the reward. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFullScreenAd;

public final class RewardedAd extends StandInFullScreenAd {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnit, AdRequest request, RewardedAdLoadCallback callback) {
        answer(adUnit, new RewardedAd(), callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Every close grants the reward here, however early.
        open(activity, "AdMob Rewarded", () -> listener.onUserEarnedReward(new RewardItem()));
    }
}
