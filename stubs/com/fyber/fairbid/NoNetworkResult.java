/* Stand-in for the FairBid SDK: the network info of a result with no network. */
package com.fyber.fairbid;

import com.fyber.fairbid.sdk.placements.Placement;

public class NoNetworkResult {
    public final Placement placement;

    public NoNetworkResult(Placement placement) {
        this.placement = placement;
    }
}
