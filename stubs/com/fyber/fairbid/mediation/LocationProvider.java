/* Stand-in for the FairBid SDK: the adapter pool's location source; it offers no location here. */
package com.fyber.fairbid.mediation;

public class LocationProvider {
}
