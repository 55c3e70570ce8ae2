/* Stand-in for the FairBid SDK: options of a show; none are used here. */
package com.fyber.fairbid.ads;

public class ShowOptions {
}
