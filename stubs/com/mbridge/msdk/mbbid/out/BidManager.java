/* Stand-in for the Mintegral SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mbridge.msdk.mbbid.out;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandIn;

/** One bid request for a unit; a fill answers a new bid token. */
public class BidManager {
    private static final AtomicInteger bids = new AtomicInteger();
    private final CommonBidRequestParams params;
    private BidListener listener;

    public BidManager(CommonBidRequestParams params) {
        this.params = params;
    }

    public void setBidListener(BidListener listener) {
        this.listener = listener;
    }

    /**
     * Tokens here read bid3_u1, unlike the SDK's.
     */
    public void bid() {
        StandIn.onMain(() -> {
            if (StandIn.fills("Mintegral", params.getmUnitId())) {
                listener.onSuccess("bid" + bids.incrementAndGet() + "_" + params.getmUnitId());
            } else {
                listener.onFailed("No bid");
            }
        });
    }
}
