/* Stand-in for the FairBid SDK: config defaults. */
package com.fyber.fairbid;

public final class ConfigurationDefaultValues {
    public static final long[] DEFAULT_AUTO_REQUEST_BACKOFF = {5, 10, 20, 40, 80};
}
