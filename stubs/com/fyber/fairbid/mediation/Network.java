/* Stand-in for the FairBid SDK: the networks it knows by name. */
package com.fyber.fairbid.mediation;

public enum Network {
    FYBERMARKETPLACE("marketplace", "Marketplace");

    private final String canonicalName;
    private final String marketingName;

    Network(String canonicalName, String marketingName) {
        this.canonicalName = canonicalName;
        this.marketingName = marketingName;
    }

    public String getCanonicalName() { return canonicalName; }
    public String getMarketingName() { return marketingName; }
}
