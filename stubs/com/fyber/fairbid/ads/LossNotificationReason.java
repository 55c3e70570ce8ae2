/* Stand-in for the FairBid SDK: why a loaded ad lost to another. */
package com.fyber.fairbid.ads;

public enum LossNotificationReason { LOST_TO_HIGHER_BIDDER, OTHER }
