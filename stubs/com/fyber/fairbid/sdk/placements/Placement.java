/* Stand-in for the FairBid SDK: a placement of the config. */
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.AdUnit;
import com.fyber.fairbid.internal.Constants;

import java.util.List;

public class Placement {
    private final int id;
    private final String name;
    private final Constants.AdType adType;
    private final int bannerRefreshInterval;
    private final List<AdUnit> adUnits;

    public Placement(int id, String name, Constants.AdType adType, int bannerRefreshInterval, List<AdUnit> adUnits) {
        this.id = id;
        this.name = name;
        this.adType = adType;
        this.bannerRefreshInterval = bannerRefreshInterval;
        this.adUnits = adUnits;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public Constants.AdType getAdType() { return adType; }
    public int getBannerRefreshInterval() { return bannerRefreshInterval; }
    public List<AdUnit> getAdUnits() { return adUnits; }
}
