/* Stand-in for the FairBid SDK: runs a placement's waterfall over its enabled network models, one
 * network after the other until one fills, and keeps each placement's latest audit. */
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.AdUnit;
import com.fyber.fairbid.AnalyticsReporter;
import com.fyber.fairbid.AsyncUtils;
import com.fyber.fairbid.ImpressionsStore;
import com.fyber.fairbid.WaterfallRequestCallback;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class PlacementsHandler {
    private final MediationConfig config;
    private final AdapterPool adapterPool;
    private final ScheduledThreadPoolExecutor executor;
    private final Utils.ClockHelper clock;
    private final Map<String, SettableFuture<WaterfallAuditResult>> audits = new ConcurrentHashMap<>();
    private volatile Map<Integer, Placement> placements;

    public PlacementsHandler(MediationConfig config, AdapterPool adapterPool, ImpressionsStore impressionsStore,
                             ScheduledThreadPoolExecutor executor, ContextReference contextReference,
                             AnalyticsReporter reporter, Utils.ClockHelper clock) {
        this.config = config;
        this.adapterPool = adapterPool;
        this.executor = executor;
        this.clock = clock;
    }

    public void setPlacements(Map<Integer, Placement> placements) {
        this.placements = placements;
    }

    /** The placements set, or the loaded config's until they are set. */
    public Map<Integer, Placement> getPlacements() {
        Map<Integer, Placement> p = placements;
        return p != null ? p : config.getPlacements();
    }

    /** An id missing from the config gets an empty placement, which never fills. */
    public Placement getPlacementForId(int id) {
        Placement p = getPlacements().get(id);
        return p != null ? p : new Placement(id, "", null, 0, Collections.emptyList());
    }

    private static String key(int id, Constants.AdType type) {
        return type + ":" + id;
    }

    public WaterfallAuditResult getAuditResultImmediately(Constants.AdType type, int id) {
        return AsyncUtils.valueOrDefault(audits.get(key(id, type)), null);
    }

    public SettableFuture<WaterfallAuditResult> getAuditResultFuture(int id, Constants.AdType type) {
        return audits.get(key(id, type));
    }

    public void removeCachedPlacement(int id, Constants.AdType type) {
        audits.remove(key(id, type));
    }

    public SettableFuture<WaterfallAuditResult> startWaterfallAudit(int id, Constants.AdType type, MediationRequest request,
                                                                    WaterfallRequestCallback callback) {
        SettableFuture<WaterfallAuditResult> audit = SettableFuture.create();
        audits.put(key(id, type), audit);
        Placement placement = getPlacementForId(id);
        List<NetworkModel> models = new ArrayList<>();
        for (AdUnit unit : placement.getAdUnits()) {
            for (NetworkModel model : unit.networkModels) if (model.isEnabled()) models.add(model);
        }
        next(models.iterator(), placement, type, request, audit);
        audit.addListener(callback, executor);
        return audit;
    }

    private void next(Iterator<NetworkModel> models, Placement placement, Constants.AdType type, MediationRequest request,
                      SettableFuture<WaterfallAuditResult> audit) {
        while (models.hasNext()) {
            NetworkModel model = models.next();
            NetworkAdapter adapter = adapterPool.getAdapter(model.getName(), false);
            if (adapter == null) continue;
            adapter.fetch(type, model.getPlacementId()).addListener((filled, error) -> {
                if (Boolean.TRUE.equals(filled)) {
                    audit.set(new WaterfallAuditResult(request, placement, new WaterfallAuditResult.Fill(adapter, model), clock.getCurrentTimeMillis()));
                } else {
                    next(models, placement, type, request, audit);
                }
            }, executor);
            return;
        }
        audit.set(new WaterfallAuditResult(request, placement, null, clock.getCurrentTimeMillis()));
    }
}
