/* Stand-in for the FairBid SDK: the marketplace bridge, asked only for its version. */
package com.fyber.marketplace.fairbid.bridge;

public final class MarketplaceBridge {
    public static String getVersion() {
        return "3.15.1";
    }
}
