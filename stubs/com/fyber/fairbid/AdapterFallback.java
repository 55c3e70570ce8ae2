/* Stand-in for the FairBid SDK: the marketplace's own adapter, always in the pool. */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge;

public class AdapterFallback extends NetworkAdapter {
    public AdapterFallback(ContextReference contextReference) {
        super(contextReference, Network.FYBERMARKETPLACE.getCanonicalName(), Network.FYBERMARKETPLACE.getMarketingName(),
                MarketplaceBridge.getVersion());
    }
}
