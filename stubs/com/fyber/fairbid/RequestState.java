/* Stand-in for the FairBid SDK: a test suite instance's request state. */
package com.fyber.fairbid;

public enum RequestState { IDLE, NOT_REQUESTED }
