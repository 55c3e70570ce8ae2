/* Stand-in for the FairBid SDK: the test suite's view of one placement. */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

import java.util.List;

public class PlacementStatus {
    public final String name;
    public final int id;
    public final int adUnitId;
    public final Constants.AdType adType;
    public final List<InstanceStatus> disabled;
    public final List<InstanceStatus> enabled;

    public PlacementStatus(String name, int id, int adUnitId, Constants.AdType adType, List<InstanceStatus> disabled,
                           List<InstanceStatus> enabled) {
        this.name = name;
        this.id = id;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.disabled = disabled;
        this.enabled = enabled;
    }
}
