/* Stand-in for the FairBid SDK: an analytics record of a request or a network. */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

public class ImpressionRecord {
    public final String networkName;
    public final String instanceId;
    public final AdFormat adFormat;
    public final int placementId;
    public boolean isFilled;

    public ImpressionRecord(String networkName, String instanceId, AdFormat adFormat, int placementId) {
        this.networkName = networkName;
        this.instanceId = instanceId;
        this.adFormat = adFormat;
        this.placementId = placementId;
    }

    public enum AdFormat {
        BANNER, INTERSTITIAL, REWARDED;

        public static AdFormat from(Constants.AdType type) {
            return valueOf(type.name());
        }
    }
}
