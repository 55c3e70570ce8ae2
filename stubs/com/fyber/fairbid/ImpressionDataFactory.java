/* Stand-in for the FairBid SDK: the impression data of a fill. The config's pricing value is a
 * price per thousand impressions. */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionTracker;

public final class ImpressionDataFactory {
    /** With no fill, data with an undisclosed zero price. */
    public static ImpressionData create(WaterfallAuditResult.Fill fill, double pricingValue, UserSessionTracker tracker) {
        if (fill == null) return new ImpressionData("", 0, ImpressionData.PriceAccuracy.UNDISCLOSED, "USD");
        return new ImpressionData(fill.networkModel.getName(), pricingValue / 1000.0, fill.networkModel.priceAccuracy, "USD");
    }
}
