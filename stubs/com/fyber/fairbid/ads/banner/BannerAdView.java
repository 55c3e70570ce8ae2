/* Stand-in for the FairBid SDK: a banner's view. a() makes it the target of its placement's
 * banner and requests one; destroy() gives the target up. */
package com.fyber.fairbid.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BannerAdView extends FrameLayout {
    private static final Map<Integer, BannerAdView> targets = new ConcurrentHashMap<>();
    private final int placementId;
    private volatile BannerListener listener;

    public BannerAdView(Activity activity, int placementId) {
        super(activity);
        this.placementId = placementId;
    }

    public static BannerAdView forPlacement(int placementId) {
        return targets.get(placementId);
    }

    public static BannerListener listenerOf(int placementId) {
        BannerAdView view = targets.get(placementId);
        return view != null ? view.listener : null;
    }

    public void setInternalBannerOptions(BannerOptions.Internal options) {
        // The view is placed by its caller; the options add nothing here.
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void a(int placementId, boolean load, MediationRequest request) {
        targets.put(placementId, this);
        if (load) MediationManager.getInstance().requestBanner(request);
    }

    public void destroy() {
        targets.remove(placementId, this);
        removeAllViews();
    }
}
