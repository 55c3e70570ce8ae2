/* Stand-in for the FairBid SDK: the outcome of one placement's waterfall. */
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

public class WaterfallAuditResult {
    private final MediationRequest request;
    private final Placement placement;
    private final Fill selectedNetwork;
    private final long createdAt;

    public WaterfallAuditResult(MediationRequest request, Placement placement, Fill selectedNetwork, long createdAt) {
        this.request = request;
        this.placement = placement;
        this.selectedNetwork = selectedNetwork;
        this.createdAt = createdAt;
    }

    public boolean isSuccess() { return selectedNetwork != null; }
    public Fill getSelectedNetwork() { return selectedNetwork; }
    public MediationRequest getRequest() { return request; }
    public long getCreatedAt() { return createdAt; }
    public Placement placementInfo() { return placement; }

    /** What the auction saw: the placement and, on a fill, the winning instance. */
    public String getAuctionData() {
        return placement.getId() + (selectedNetwork == null ? "" : ":" + selectedNetwork.networkModel.getPlacementId());
    }

    public enum Outcome { FILL, NO_FILL, ERROR }

    /** The network that filled and at what price. */
    public static class Fill {
        public final NetworkAdapter networkAdapter;
        public final NetworkModel networkModel;
        public final double pricingValue;

        public Fill(NetworkAdapter networkAdapter, NetworkModel networkModel) {
            this.networkAdapter = networkAdapter;
            this.networkModel = networkModel;
            this.pricingValue = networkModel.pricingValue;
        }
    }
}
