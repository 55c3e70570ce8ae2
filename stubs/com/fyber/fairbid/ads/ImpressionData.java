/* Stand-in for the FairBid SDK: what an impression pays and who served it. */
package com.fyber.fairbid.ads;

public class ImpressionData {
    private final String demandSource;
    private final double netPayout;
    private final PriceAccuracy priceAccuracy;
    private final String currency;

    public ImpressionData(String demandSource, double netPayout, PriceAccuracy priceAccuracy, String currency) {
        this.demandSource = demandSource;
        this.netPayout = netPayout;
        this.priceAccuracy = priceAccuracy;
        this.currency = currency;
    }

    public String getDemandSource() { return demandSource; }
    /** Per impression, in the currency. */
    public double getNetPayout() { return netPayout; }
    public PriceAccuracy getPriceAccuracy() { return priceAccuracy; }
    public String getCurrency() { return currency; }

    public enum PriceAccuracy { UNDISCLOSED, PREDICTED, PROGRAMMATIC }
}
