/* Stand-in for the FairBid SDK: a network adapter. A fetch fills for a non-empty instance id
 * (unless a test asked StandIn.noFill for "FairBid"); the ad stays ready until shown. A show opens
 * the shared full-screen placeholder, or renders the plain banner into the placement's BannerAdView. */
package com.fyber.fairbid.mediation.abstr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.ads.banner.BannerAdView;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIn;

public abstract class NetworkAdapter {
    protected final ContextReference contextReference;
    private final String canonicalName;
    private final String marketingName;
    private final String marketingVersion;
    private final Set<String> ready = ConcurrentHashMap.newKeySet();
    private volatile AdapterConfiguration configuration;

    protected NetworkAdapter(ContextReference contextReference, String canonicalName, String marketingName, String marketingVersion) {
        this.contextReference = contextReference;
        this.canonicalName = canonicalName;
        this.marketingName = marketingName;
        this.marketingVersion = marketingVersion;
    }

    /** The adapter class of that name, made with the shared context reference; null when absent. */
    public static NetworkAdapter createAdapterFromKlass(String className) {
        try {
            return (NetworkAdapter) Class.forName(className).getConstructor(ContextReference.class)
                    .newInstance(com.fyber.fairbid.FairBidServices.INSTANCE.contextReference);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    public String getCanonicalName() { return canonicalName; }
    public String getMarketingName() { return marketingName; }
    public String getMarketingVersion() { return marketingVersion; }
    public boolean isOnBoard() { return true; }
    public List<String> getPermissions() { return Collections.emptyList(); }
    public List<String> getActivities() { return Collections.emptyList(); }
    public boolean hasTestMode() { return false; }
    public int getIconResource() { return 0; }
    public int getInstanceNameResource() { return 0; }
    public AdapterConfiguration getConfiguration() { return configuration; }
    public void setConfiguration(AdapterConfiguration configuration) { this.configuration = configuration; }

    public Network getNetwork() {
        for (Network n : Network.values()) if (n.getCanonicalName().equals(canonicalName)) return n;
        return null;
    }

    public String getAdapterDisabledReason() {
        return isOnBoard() ? null : marketingName + " SDK is not present";
    }

    public boolean checkActivities(Context context) {
        for (String activity : getActivities()) if (!Utils.activityExistsInPackage(context, activity)) return false;
        return true;
    }

    /** The names of the credentials the config gave. */
    public List<String> getCredentialsInfo() {
        AdapterConfiguration c = configuration;
        return c == null ? new ArrayList<>() : new ArrayList<>(c.credentials.values.keySet());
    }

    public boolean areCredentialsAvailable() {
        return !getCredentialsInfo().isEmpty();
    }

    private static String key(Constants.AdType type, String instanceId) {
        return type + ":" + instanceId;
    }

    /** Answers at once; the listeners hear it on the main thread through the lifecycle consumers. */
    public SettableFuture<Boolean> fetch(Constants.AdType type, String instanceId) {
        SettableFuture<Boolean> filled = SettableFuture.create();
        boolean fill = StandIn.fills("FairBid", instanceId);
        if (fill) ready.add(key(type, instanceId));
        filled.set(fill);
        return filled;
    }

    public boolean isReady(Constants.AdType type, String instanceId) {
        return ready.contains(key(type, instanceId));
    }

    public AdDisplay show(Constants.AdType type, String instanceId, int placementId) {
        AdDisplay display = new AdDisplay();
        StandIn.onMain(() -> {
            Activity activity = contextReference.foregroundActivity;
            BannerAdView view = BannerAdView.forPlacement(placementId);
            boolean banner = type == Constants.AdType.BANNER;
            if (!ready.remove(key(type, instanceId)) || (banner ? view == null : activity == null)) {
                display.shown.set(false);
                return;
            }
            if (banner) {
                StandIn.fillBanner(view, Color.rgb(255, 200, 60));
                view.setOnClickListener(v -> display.click());
            } else {
                boolean[] skipped = {false};
                StandIn.showFullScreen(activity, marketingName, new StandIn.Listener() {
                    public void onClick() { display.click(); }
                    public void onClose() {
                        if (type == Constants.AdType.REWARDED) display.rewarded.set(!skipped[0]);
                        display.closed.set(true);
                    }
                }).setOnCancelListener(d -> skipped[0] = true);
            }
            display.shown.set(true);
        });
        return display;
    }
}
