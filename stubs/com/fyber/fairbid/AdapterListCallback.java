/* Stand-in for the FairBid SDK: once the configured adapters have started, restarts the
 * auto-requests of the config's placements. */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.placements.Placement;

import java.util.ArrayList;
import java.util.List;

public class AdapterListCallback implements SettableFuture.Listener<List<NetworkAdapter>> {
    private final MediationManager manager;
    private final boolean fromCache;

    public AdapterListCallback(MediationManager manager, boolean fromCache) {
        this.manager = manager;
        this.fromCache = fromCache;
    }

    @Override
    public void onComplete(List<NetworkAdapter> started, Throwable error) {
        Logger.info("AdapterListCallback - " + (started == null ? 0 : started.size()) + " adapters started, config from "
                + (fromCache ? "cache" : "network"));
        for (Constants.AdType type : Constants.AdType.values()) {
            List<Integer> ids = new ArrayList<>();
            for (Placement p : manager.getPlacementsHandler().getPlacements().values()) if (p.getAdType() == type) ids.add(p.getId());
            MediationManager.restartAutoRequests(manager, ids, type);
        }
    }
}
