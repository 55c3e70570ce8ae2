/* Stand-in for the FairBid SDK: an ad unit of a placement and its network models in waterfall order. */
package com.fyber.fairbid;

import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.List;

public class AdUnit {
    public final int id;
    public final List<NetworkModel> networkModels;

    public AdUnit(int id, List<NetworkModel> networkModels) {
        this.id = id;
        this.networkModels = networkModels;
    }
}
