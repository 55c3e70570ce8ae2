/* Stand-in for the FairBid SDK: the impressions store handed to the placements; nothing reads it here. */
package com.fyber.fairbid;

import android.content.Context;

public class ImpressionsStore {
    public ImpressionsStore(Context context) {
    }
}
