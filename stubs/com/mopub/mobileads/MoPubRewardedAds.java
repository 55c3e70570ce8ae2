/* Stand-in for the MoPub SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIn;

/** Rewarded ads by ad unit, reported through the one global listener. */
public final class MoPubRewardedAds {
    private static volatile MoPubRewardedAdListener listener;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private MoPubRewardedAds() {
    }

    public static void setRewardedAdListener(MoPubRewardedAdListener l) {
        listener = l;
    }

    public static void loadRewardedAd(String adUnitId, MoPubRewardedAdManager.RequestParameters parameters) {
        StandIn.onMain(() -> {
            MoPubRewardedAdListener l = listener;
            if (StandIn.fills("MoPub", adUnitId)) {
                loaded.add(adUnitId);
                if (l != null) l.onRewardedAdLoadSuccess(adUnitId);
            } else if (l != null) {
                l.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public static boolean hasRewardedAd(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedAd(String adUnitId) {
        MoPubRewardedAdListener l = listener;
        if (l == null) return;
        if (MoPubRewardedAdManager.activity == null || !loaded.remove(adUnitId)) {
            l.onRewardedAdShowError(adUnitId, MoPubErrorCode.AD_NOT_AVAILABLE);
            return;
        }
        StandIn.showFullScreen(MoPubRewardedAdManager.activity, "MoPub", new StandIn.Listener() {
            @Override
            public void onClick() {
                l.onRewardedAdClicked(adUnitId);
            }

            @Override
            public void onClose() {
                // Every close grants the reward here, even when the ad was cut short, unlike
                // MoPub, which grants it only for a completed view.
                l.onRewardedAdCompleted(Collections.singleton(adUnitId), new MoPubReward());
                l.onRewardedAdClosed(adUnitId);
            }
        });
        l.onRewardedAdStarted(adUnitId);
    }
}
