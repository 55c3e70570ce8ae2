/* Stand-in for the FairBid SDK: the network adapters found on this device. configure() gives each
 * its config entry, starts the available ones that have one (and the marketplace) and completes
 * the pool's futures. */
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.AdapterFallback;
import com.fyber.fairbid.ConfigValues;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.LocationProvider;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class AdapterPool {
    public final ContextReference contextReference;
    public final Map<String, NetworkAdapter> availableAdapters = new ConcurrentHashMap<>();
    public final Map<String, NetworkAdapter> unavailableAdapters = new ConcurrentHashMap<>();
    public final SettableFuture<List<NetworkAdapter>> startedAdaptersFuture = SettableFuture.create();
    public final SettableFuture<Boolean> allAdaptersLoaded = SettableFuture.create();

    public AdapterPool(ContextReference contextReference, ScheduledThreadPoolExecutor executor, ExecutorService awaiting,
                       LocationProvider locationProvider, Utils.ClockHelper clock) {
        this.contextReference = contextReference;
    }

    public void configure(List<AdapterConfiguration> configurations, ConfigValues.Sdk sdkConfiguration) {
        List<NetworkAdapter> started = new ArrayList<>();
        for (NetworkAdapter adapter : getAllAdapters()) {
            for (AdapterConfiguration c : configurations) {
                if (c.getCanonicalName().equals(adapter.getCanonicalName())) adapter.setConfiguration(c);
            }
            if (availableAdapters.containsValue(adapter) && (adapter.getConfiguration() != null || adapter instanceof AdapterFallback)) {
                started.add(adapter);
            }
        }
        startedAdaptersFuture.set(started);
        allAdaptersLoaded.set(true);
    }

    /** All the pool's adapters, as they are once the pool is configured. */
    public SettableFuture<List<NetworkAdapter>> getAdapterPool() {
        SettableFuture<List<NetworkAdapter>> adapters = SettableFuture.create();
        allAdaptersLoaded.addListener(() -> adapters.set(getAllAdapters()), Runnable::run);
        return adapters;
    }

    public List<NetworkAdapter> getAllAdapters() {
        List<NetworkAdapter> all = new ArrayList<>(availableAdapters.values());
        all.addAll(unavailableAdapters.values());
        return all;
    }

    public NetworkAdapter getAdapter(String canonicalName, boolean alsoUnavailable) {
        NetworkAdapter adapter = availableAdapters.get(canonicalName);
        return adapter == null && alsoUnavailable ? unavailableAdapters.get(canonicalName) : adapter;
    }
}
