/* Stand-in for the FairBid SDK: told when a waterfall of an ad type ends; it logs the outcome. */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

public class WaterfallRequestCallback implements SettableFuture.Listener<WaterfallAuditResult> {
    private final Constants.AdType adType;

    public WaterfallRequestCallback(MediationManager manager, Constants.AdType adType) {
        this.adType = adType;
    }

    @Override
    public void onComplete(WaterfallAuditResult result, Throwable error) {
        Logger.debug("WaterfallRequestCallback - " + adType + ": " + (result != null && result.isSuccess() ? "fill" : "no fill"));
    }
}
