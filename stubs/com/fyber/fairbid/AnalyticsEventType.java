/* Stand-in for the FairBid SDK: the analytics events the manager reports. */
package com.fyber.fairbid;

public enum AnalyticsEventType {
    LOSS_NOTIFICATION, BANNER_REFRESH_TRIGGERS_REQUEST, PLACEMENT_AUTO_REQUEST, PLACEMENT_MANUAL_REQUEST, SHOW_FAILURE_NO_FILL
}
