/* Stand-in for the FairBid SDK: shared constants. */
package com.fyber.fairbid.internal;

public final class Constants {
    public enum AdType { BANNER, INTERSTITIAL, REWARDED }
}
