/* Stand-in for the FairBid SDK: the loaded mediation config. init() completes the loaded future
 * the first time and tells the config-changed listeners on later times. */
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.ConfigParser;
import com.fyber.fairbid.ConfigValues;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.sdk.placements.Placement;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediationConfig {
    private static final ConfigParser.Result EMPTY = new ConfigParser.Result();
    private final SettableFuture<Boolean> loaded = SettableFuture.create();
    private final List<Runnable> changedListeners = new CopyOnWriteArrayList<>();
    private volatile ConfigParser.Result config;

    static {
        EMPTY.sdkConfiguration = new ConfigValues.Sdk(new JSONObject());
    }

    public SettableFuture<Boolean> getLoadedFuture() {
        return loaded;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public void init(ConfigParser.Result result) {
        config = result;
        if (!loaded.set(true)) {
            for (Runnable listener : changedListeners) listener.run();
        }
    }

    public void addConfigChangedListener(Runnable listener) {
        changedListeners.add(listener);
    }

    private ConfigParser.Result current() {
        ConfigParser.Result c = config;
        return c != null ? c : EMPTY;
    }

    public String getReportActiveUserUrl() { return current().reportActiveUserUrl; }
    public ConfigValues.Sdk getSDKConfiguration() { return current().sdkConfiguration; }
    public Map<String, Object> getExchangeData() { return current().exchangeData; }
    public List<AdapterConfiguration> getAdapterConfigurations() { return Collections.unmodifiableList(current().adapterConfigurations); }
    public Map<Integer, Placement> getPlacements() { return current().placements; }
}
