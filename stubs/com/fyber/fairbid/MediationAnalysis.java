/* Stand-in for the FairBid SDK: the test suite's snapshot of the adapter statuses. */
package com.fyber.fairbid;

import java.util.List;

public class MediationAnalysis {
    public final List<AdapterStatus> statuses;

    public MediationAnalysis(List<AdapterStatus> statuses) {
        this.statuses = statuses;
    }
}
