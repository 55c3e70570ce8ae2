/* Stand-in for the FairBid SDK: one ad request. This stand-in makes no banner refresh or test
 * suite requests. */
package com.fyber.fairbid.mediation.request;

import com.fyber.fairbid.internal.Constants;

import java.util.concurrent.ExecutorService;

public class MediationRequest {
    private final Constants.AdType adType;
    private final int placementId;
    private int bannerRefreshInterval;
    private int bannerRefreshLimit;
    private String mediationSessionId;
    private boolean autoRequest;
    public volatile boolean adDisplayed;
    public volatile ExecutorService executorService;

    public MediationRequest(Constants.AdType adType, int placementId) {
        this.adType = adType;
        this.placementId = placementId;
    }

    public MediationRequest(MediationRequest other) {
        this(other.adType, other.placementId);
        bannerRefreshInterval = other.bannerRefreshInterval;
        bannerRefreshLimit = other.bannerRefreshLimit;
        mediationSessionId = other.mediationSessionId;
        autoRequest = other.autoRequest;
        executorService = other.executorService;
    }

    public Constants.AdType getAdType() { return adType; }
    public int getPlacementId() { return placementId; }
    public int getBannerRefreshInterval() { return bannerRefreshInterval; }
    public void setBannerRefreshInterval(int seconds) { bannerRefreshInterval = seconds; }
    public void setBannerRefreshLimit(int limit) { bannerRefreshLimit = limit; }
    public void setMediationSessionId(String id) { mediationSessionId = id; }
    public boolean isAutoRequest() { return autoRequest; }
    public void setAutoRequest() { autoRequest = true; }
    public boolean isRefresh() { return false; }
    public boolean isTestSuiteRequest() { return false; }
}
