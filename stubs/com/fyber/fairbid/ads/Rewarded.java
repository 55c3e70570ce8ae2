/* Stand-in for the FairBid SDK: the rewarded API, over the project's MediationManager. */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.request.MediationRequest;

public final class Rewarded {
    private static final Constants.AdType TYPE = Constants.AdType.REWARDED;

    public static void setRewardedListener(RewardedListener listener) {
        MediationManager.getInstance().getRewardedLifecycleEventConsumer().listener = listener;
    }

    public static void request(String placementId) {
        MediationManager.getInstance().requestAd(new MediationRequest(TYPE, Integer.parseInt(placementId)));
    }

    public static boolean isAvailable(String placementId) {
        return FairBid.hasStarted() && MediationManager.getInstance().isAdReady(TYPE, Integer.parseInt(placementId));
    }

    public static ImpressionData getImpressionData(String placementId) {
        return FairBid.hasStarted() ? MediationManager.getInstance().getImpressionData(TYPE, Integer.parseInt(placementId)) : null;
    }

    public static void show(String placementId, Activity activity) {
        MediationManager manager = MediationManager.getInstance();
        manager.getContextRef().foregroundActivity = activity;
        manager.showAd(TYPE, Integer.parseInt(placementId), null);
    }
}
