/*
 * Builds and holds, in a lazily created singleton, status lists for mediation adapters and
 * placements, and pushes snapshots to a main-thread Handler. The constructor registers
 * onAdaptersLoaded on the adapter pool's future, to run on a cached thread pool. That callback
 * fills the shared fields, builds sorted AdapterStatus entries and PlacementStatus entries,
 * dispatches state, completes the ready future and only then subscribes to config changes, which
 * rebuild placements. adapterConfigs, networkAdapterFromCanonicalName and placementForName iterate
 * lists that stay null until that callback has run, so callers should wait on ready first.
 */
package com.fyber.fairbid.sdk.testsuite.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fyber.fairbid.AdUnit;
import com.fyber.fairbid.AsyncUtils;
import com.fyber.fairbid.FairBidServices;
import com.fyber.fairbid.InstanceStatus;
import com.fyber.fairbid.MediationAnalysis;
import com.fyber.fairbid.PlacementStatus;
import com.fyber.fairbid.AdapterStatus;
import com.fyber.fairbid.RequestState;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.testsuite.bus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class AdapterStatusRepository {

    /**
     * Assigned only by getInstance.
     */
    public static AdapterStatusRepository instance;

    /**
     * Final list that onAdaptersLoaded clears and refills in place, so anyone holding it sees the
     * new contents; dispatchState copies it before sending.
     */
    public final List<AdapterStatus> statuses = new ArrayList<AdapterStatus>();
    public final Handler mainHandler;
    public final ExecutorService executor;
    /**
     * Stored in a field so the same Runnable instance is the one registered with mediationConfig.
     */
    public final Runnable configChangedCallback;
    public final MediationConfig mediationConfig;
    public final SettableFuture.Listener<List<NetworkAdapter>> adaptersListener;
    /**
     * Replaced on every dispatchState with an analysis of the copied statuses.
     */
    public MediationAnalysis mediationAnalysis;
    public List<PlacementStatus> placements;
    /**
     * Completed with null at the end of onAdaptersLoaded; init and external callers hang work on
     * it.
     */
    public final SettableFuture<Void> ready;
    public List<NetworkAdapter> networkAdapters;
    public List<AdapterConfiguration> adapterConfigurations;

    public AdapterStatusRepository() {
        mainHandler = EventBus.eventBusMainThread;
        executor = Executors.newCachedThreadPool();
        mediationConfig = MediationManager.getInstance().getMediationConfig();
        ready = SettableFuture.create();
        configChangedCallback = this::refreshState;
        adaptersListener = this::onAdaptersLoaded;
        MediationManager.getInstance().adapterPool.getAdapterPool().addListener(adaptersListener, executor);
    }

    /**
     * The order is deliberate. Statuses are refreshed and message 6 is sent before placements are
     * built and state is dispatched. ready completes only after dispatch, so its listeners see
     * filled fields. The config listener is added last, so refreshState cannot run before
     * placements exist. The throwable argument is not read.
     */
    private void onAdaptersLoaded(List<NetworkAdapter> networkAdapterList, Throwable throwable) {
        MediationManager mediationManager;
        synchronized (MediationManager.class) {
            mediationManager = MediationManager.getInstance();
        }
        // Kept for networkAdapterFromCanonicalName.
        networkAdapters = mediationManager.adapterPool.getAllAdapters();
        adapterConfigurations = mediationConfig.getAdapterConfigurations();
        statuses.clear();
        statuses.addAll(buildAdapterStatuses(networkAdapterList));
        mainHandler.sendEmptyMessage(6);
        placements = buildPlacements();
        dispatchState();
        ready.set(null);
        mediationConfig.addConfigChangedListener(configChangedCallback);
    }

    /**
     * A config change rebuilds only placements; adapter statuses are re-sent unchanged.
     */
    private void refreshState() {
        placements = buildPlacements();
        dispatchState();
    }

    /**
     * Synchronized so concurrent first calls create one instance, since each construction starts a
     * thread pool and registers a listener.
     */
    public synchronized static AdapterStatusRepository getInstance() {
        if (instance == null) {
            instance = new AdapterStatusRepository();
        }
        return instance;
    }

    /**
     * Linear search by exact canonical name; returns null when nothing matches.
     */
    public AdapterConfiguration adapterConfigs(String canonical) {
        for (AdapterConfiguration config : adapterConfigurations) {
            if (canonical.equals(config.getCanonicalName())) {
                return config;
            }
        }
        return null;
    }

    /**
     * Copying into a LinkedList means the analysis and the message payload are not affected when
     * statuses is cleared and refilled later. Message 1 carries an unmodifiable view of that copy.
     */
    public final void dispatchState() {
        final List<AdapterStatus> currentStatuses = new LinkedList<>(statuses);
        mediationAnalysis = new MediationAnalysis(currentStatuses);
        Message message = mainHandler.obtainMessage(1);
        message.obj = Collections.unmodifiableList(currentStatuses);
        mainHandler.sendMessage(message);
    }

    @Nullable
    public AdapterStatus forName(String adapterName) {
        for (AdapterStatus status : statuses) {
            if (status.name.equals(adapterName)) {
                return status;
            }
        }
        return null;
    }

    public MediationAnalysis getMediationAnalysis() {
        return mediationAnalysis;
    }


    public List<PlacementStatus> getPlacements() {
        return placements;
    }

    public SettableFuture<Void> getReady() {
        return ready;
    }

    /**
     * Re-sends the current state on the executor once ready completes.
     */
    public void init() {
        ready.addListener(this::dispatchState, executor);
    }

    public NetworkAdapter networkAdapterFromCanonicalName(@Nullable String canonicalName) {
        // A null name returns null instead of being compared.
        if (canonicalName == null) {
            return null;
        }
        for (NetworkAdapter networkAdapter : networkAdapters) {
            if (networkAdapter.getCanonicalName().equals(canonicalName)) {
                return networkAdapter;
            }
        }
        return null;
    }

    @Nullable
    public PlacementStatus placementForName(String placementName) {
        for (PlacementStatus placementStatus : placements) {
            if (placementStatus.name.equals(placementName)) {
                return placementStatus;
            }
        }
        return null;
    }

    public void publishCurrentState() {
        MediationManager mediationManager;
        synchronized (MediationManager.class) {
            mediationManager = MediationManager.getInstance();
        }
        // Publishes only when allAdaptersLoaded yields true, with Boolean.FALSE passed as the
        // default. Message 6 follows the state message.
        if (AsyncUtils.valueOrDefault(mediationManager.adapterPool.allAdaptersLoaded, Boolean.FALSE)) {
            dispatchState();
            mainHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Case-insensitive, through lowercasing in the default locale. For example, "applovin" sorts
     * before "Vungle", whereas a plain compareTo would put "Vungle" first because 'V' is below
     * 'a'.
     */
    public static int compareByName(AdapterStatus a, AdapterStatus b) {
        return a.name.toLowerCase().compareTo(b.name.toLowerCase());
    }

    @NonNull
    public final List<AdapterStatus> buildAdapterStatuses(List<NetworkAdapter> list) {
        List<AdapterStatus> statuses = new ArrayList<>();
        for (NetworkAdapter adapter : list) {
            // An adapter is hidden if its canonical name equals Network.FYBERMARKETPLACE's, or if
            // it is neither on board nor configured. An on-board adapter without a configuration
            // is still shown.
            boolean hidden = adapter.getCanonicalName().equals(Network.FYBERMARKETPLACE.getCanonicalName()) || (!adapter.isOnBoard() && adapter.getConfiguration() == null);
            if (!hidden) {

                Context context = FairBidServices.INSTANCE.getContext().getApplicationContext();
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();

                ArrayList<String> missingPermissions = new ArrayList<>();

                for (String permission : adapter.getPermissions()) {
                    // A permission counts as held unless checkPermission returns
                    // PERMISSION_DENIED; each one missing is logged and listed.
                    boolean hasPermission = packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_DENIED;
                    if (!hasPermission) {
                        Logger.warn("Permission " + permission + " is missing from your manifest and is required for " + adapter.getMarketingName());
                        missingPermissions.add(permission);
                    }
                }

                ArrayList<String> missingActivities = new ArrayList<>();

                for (String activity : adapter.getActivities()) {
                    if (!Utils.activityExistsInPackage(context, activity)) {
                        missingActivities.add(activity);
                    }
                }

                // Credentials info is read only when a configuration exists; otherwise an empty
                // list is used.
                List credsInfo = adapter.getConfiguration() == null ? Collections.emptyList() : adapter.getCredentialsInfo();

                statuses.add(new AdapterStatus(
                        adapter.isOnBoard(),
                        adapter.getIconResource(),
                        adapter.getNetwork(),
                        adapter.getAdapterDisabledReason(),
                        adapter.getInstanceNameResource(),
                        adapter.getMarketingName(),
                        adapter.getMarketingVersion(),
                        adapter.getConfiguration() != null,
                        missingPermissions,
                        missingActivities,
                        adapter.areCredentialsAvailable(),
                        credsInfo,
                        adapter.hasTestMode(),
                        new Utils().isEmulator())
                );
            }
        }
        // Sorted with compareByName before returning.
        Collections.sort(statuses, AdapterStatusRepository::compareByName);
        return statuses;
    }

    @NotNull
    public final ArrayList<PlacementStatus> buildPlacements() {
        final ArrayList<PlacementStatus> placementList = new ArrayList<>();

        MediationManager mediationManager;
        synchronized (MediationManager.class) {
            mediationManager = MediationManager.getInstance();
        }
        for (Placement placement : mediationManager.getPlacementsHandler().getPlacements().values()) {
            ArrayList<InstanceStatus> disabled = new ArrayList<>();
            ArrayList<InstanceStatus> enabled = new ArrayList<>();
            
            final AdUnit adUnit = placement.getAdUnits().get(0);
            final int adUnitId = adUnit.id;
            final String placementName = placement.getName();

            // Add an entry for Fyber Marketplace
            InstanceStatus marketplaceInstance = new InstanceStatus(
                    placementName,
                    Network.FYBERMARKETPLACE.getCanonicalName(),
                    R.drawable.fb_ic_fyber,
                    0d,
                    0d,
                    0d,
                    RequestState.IDLE,
                    true
            );
            enabled.add(marketplaceInstance);

            for (NetworkModel network : adUnit.networkModels) {
                Logger.debug("trying to get adapter for instance with network name: " + network.getName());
                MediationManager currentManager;
                // The manager is re-read for every network under the MediationManager class lock,
                // and the pool is queried under its own lock.
                synchronized (MediationManager.class) {
                    currentManager = MediationManager.getInstance();
                }
                final AdapterPool adapterPool = currentManager.adapterPool;
                final String networkName = network.getName();
                NetworkAdapter adapter;
                synchronized (adapterPool) {
                    adapter = adapterPool.getAdapter(networkName, true);
                }
                // The warning icon stays when the pool has no adapter for this network name.
                int iconRes = R.drawable.fb_ic_warning;
                if (adapter != null) {
                    iconRes = adapter.getIconResource();
                }

                // Enabled networks start IDLE and disabled ones NOT_REQUESTED; the next branch
                // routes each into its matching list.
                InstanceStatus instanceNetwork = new InstanceStatus(
                        network.getPlacementId(),
                        network.getName(),
                        iconRes,
                        network.pricingValue,
                        network.floorPrice,
                        network.estimatedPrice,
                        network.isEnabled() ? RequestState.IDLE : RequestState.NOT_REQUESTED,
                        network.isEnabled()
                );
                if (network.isEnabled()) {
                    enabled.add(instanceNetwork);
                } else {
                    disabled.add(instanceNetwork);
                }
            }
            // The disabled list is passed before the enabled list.
            placementList.add(new PlacementStatus(
                    placement.getName(),
                    placement.getId(),
                    adUnitId,
                    placement.getAdType(),
                    disabled,
                    enabled
            ));
        }
        return placementList;
    }

}
