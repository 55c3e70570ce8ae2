/* Stand-in for the FairBid SDK: one network instance in an ad unit's waterfall. */
package com.fyber.fairbid.mediation.display;

import com.fyber.fairbid.ads.ImpressionData;

public class NetworkModel {
    private final String name;
    private final String placementId;
    public final double pricingValue;
    public final double floorPrice;
    public final double estimatedPrice;
    public final ImpressionData.PriceAccuracy priceAccuracy;
    private final boolean enabled;

    public NetworkModel(String name, String placementId, double pricingValue, double floorPrice, double estimatedPrice,
                        ImpressionData.PriceAccuracy priceAccuracy, boolean enabled) {
        this.name = name;
        this.placementId = placementId;
        this.pricingValue = pricingValue;
        this.floorPrice = floorPrice;
        this.estimatedPrice = estimatedPrice;
        this.priceAccuracy = priceAccuracy;
        this.enabled = enabled;
    }

    public String getName() { return name; }
    public String getPlacementId() { return placementId; }
    public boolean isEnabled() { return enabled; }
}
