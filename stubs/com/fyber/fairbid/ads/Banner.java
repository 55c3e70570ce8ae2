/* Stand-in for the FairBid SDK: the banner API's listener slot. */
package com.fyber.fairbid.ads;

import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.mediation.MediationManager;

public final class Banner {
    public static void setBannerListener(BannerListener listener) {
        MediationManager.getInstance().getBannerLifecycleEventConsumer().listener = listener;
    }
}
