/* Stand-in for the FairBid SDK: why a request failed (UNAVAILABLE: no fill). */
package com.fyber.fairbid.ads;

public enum RequestFailure { UNKNOWN, UNAVAILABLE }
