/* Stand-in for the FairBid SDK: the test suite's view of one network instance of a placement. */
package com.fyber.fairbid;

public class InstanceStatus {
    public final String instanceId, networkName;
    public final int iconResource;
    public final double pricingValue;
    public final RequestState state;

    public InstanceStatus(String instanceId, String networkName, int iconResource, double pricingValue, double floorPrice,
                          double estimatedPrice, RequestState state, boolean enabled) {
        this.instanceId = instanceId;
        this.networkName = networkName;
        this.iconResource = iconResource;
        this.pricingValue = pricingValue;
        this.state = state;
    }
}
