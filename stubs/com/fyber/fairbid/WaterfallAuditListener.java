/* Stand-in for the FairBid SDK: once a placement's audit is done, shows its fill (a full-screen ad,
 * or a banner into its view) and sends the display event. */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ShowOptions;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

public class WaterfallAuditListener implements Runnable {
    private final MediationManager manager;
    private final Constants.AdType adType;
    private final int placementId;
    private final ObservableFuture<WaterfallAuditResult> audit;

    public WaterfallAuditListener(MediationManager manager, Constants.AdType adType, int placementId, long timestamp,
                                  ShowOptions options, ObservableFuture<WaterfallAuditResult> audit,
                                  ObservableFuture<WaterfallAuditResult> display) {
        this.manager = manager;
        this.adType = adType;
        this.placementId = placementId;
        this.audit = audit;
    }

    @Override
    public void run() {
        WaterfallAuditResult result = AsyncUtils.valueOrDefault(audit, null);
        DisplayResult displayResult;
        if (result == null || !result.isSuccess()) {
            // A banner's no fill already reached its listener through the fetch event.
            if (adType == Constants.AdType.BANNER) return;
            displayResult = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.NOT_READY, "Ad not fetched",
                    com.fyber.fairbid.ads.RequestFailure.UNAVAILABLE));
        } else {
            WaterfallAuditResult.Fill fill = result.getSelectedNetwork();
            AdDisplay display = fill.networkAdapter.show(adType, fill.networkModel.getPlacementId(), placementId);
            manager.getPlacementsHandler().removeCachedPlacement(placementId, adType);
            displayResult = new DisplayResult(display, ImpressionDataFactory.create(fill, fill.pricingValue,
                    MediationManager.hasUserSessionTracker(manager) ? manager.getUserSessionTracker() : null));
        }
        manager.getAdLifecycleEventStream().eventBus.sendEvent(new AdLifecycleEventStream.DisplayEvent(adType, placementId, displayResult));
    }
}
