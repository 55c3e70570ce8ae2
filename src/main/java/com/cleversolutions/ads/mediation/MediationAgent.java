package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.basement.CASHandler;
import com.cleversolutions.internal.CASLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * One ad of one network entry: the core asks it to load and show, and it reports back through
 * the on... methods, from any thread.
 */
public abstract class MediationAgent {

    /** What the core hears from an agent. */
    public interface Owner {
        void onAgentLoaded(@NonNull MediationAgent agent);

        void onAgentFailed(@NonNull MediationAgent agent, float delay);

        void onAgentExpired(@NonNull MediationAgent agent);

        void onAgentShown(@NonNull MediationAgent agent);

        void onAgentShowFailed(@NonNull MediationAgent agent, @NonNull String message);

        void onAgentClicked(@NonNull MediationAgent agent);

        void onAgentCompleted(@NonNull MediationAgent agent);

        void onAgentClosed(@NonNull MediationAgent agent);
    }

    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int LOADED = 2;
    private static final int FAILED = 3;

    private MediationAdapter adapter;
    private MediationInfo info;
    private Owner owner;
    /**
     * volatile because the network callbacks that write it can run on any thread.
     */
    private volatile int state = IDLE;
    private String lastError = "";
    /**
     * Set only by onAdFetched, so it keeps the price of an earlier ad until the next fetch.
     */
    private double cpm;
    private boolean rtbMode;

    /** Called by the core once, before the first load. */
    public final void attach(@NonNull MediationAdapter adapter, @NonNull MediationInfo info, @NonNull Owner owner) {
        this.adapter = adapter;
        this.info = info;
        this.owner = owner;
    }

    @NonNull
    public final MediationInfo getInfo() {
        return info;
    }

    @NonNull
    public final MediationAdapter getAdapter() {
        return adapter;
    }

    /** The last load error, empty while none. */
    @NonNull
    public final String getLastError() {
        return lastError;
    }

    /** The price of the loaded ad reported by the network, 0 while unknown. */
    public final double getCpm() {
        return cpm;
    }

    public final boolean isLoading() {
        return state == LOADING;
    }

    /**
     * Called by the core off the main thread: starts a load through {@link #requestAd()}. A loaded
     * ad stays loaded, so a network can report it again at once.
     */
    public final void startLoading() {
        // A loaded agent stays loaded during the reload, so isAdCached stays true.
        if (state != LOADED) state = LOADING;
        try {
            requestAd();
        } catch (Throwable e) {
            // A throw becomes a load failure, so the owner always hears back.
            onAdFailedToLoad(e.toString());
        }
    }

    /** Called by the core on the main thread: a throw of {@link #showAd()} is a show failure. */
    public final void startShowing() {
        try {
            showAd();
        } catch (Throwable e) {
            // Delay 0 reports the failure at once on this thread.
            showFailed(e.toString(), 0L);
        }
    }

    /** Starts a load; most networks hop to the main thread with {@link #requestMainThread()}. */
    protected void requestAd() {
    }

    protected final void requestMainThread() {
        // A throw of onRequestMainThread is reported as a load failure.
        CASHandler.INSTANCE.main(0L, () -> {
            try {
                onRequestMainThread();
            } catch (Throwable e) {
                onAdFailedToLoad(e.toString());
            }
            return Unit.INSTANCE;
        });
    }

    protected void onRequestMainThread() {
    }

    protected void showAd() {
        throw new UnsupportedOperationException("Show is not supported");
    }

    /** Drops the loaded ad. */
    public void disposeAd() {
        // An override that skips this call leaves isAdCached true.
        state = IDLE;
    }

    /** Destroys a network object on the main thread; null is skipped. */
    public final void destroyMainThread(@Nullable Object target) {
        // Nothing is posted for null.
        if (target == null) return;
        CASHandler.INSTANCE.main(0L, () -> {
            try {
                onDestroyMainThread(target);
            } catch (Throwable e) {
                // A failed destroy is only logged.
                warning("Destroy failed: " + e);
            }
            return Unit.INSTANCE;
        });
    }

    protected void onDestroyMainThread(@NonNull Object target) {
    }

    /** True from a load until the ad is disposed or a later load fails. */
    public boolean isAdCached() {
        return state == LOADED;
    }

    public boolean isAdReady() {
        return isAdCached();
    }

    /** Answers {@link #isAdReadyMainThread()} on the main thread, waiting for it from another. */
    public final boolean checkAdReadyMainThread() {
        // On the main thread it answers directly; waiting there would block the posted task for
        // the full second.
        if (Looper.myLooper() == Looper.getMainLooper()) return isAdReadyMainThread();
        AtomicBoolean result = new AtomicBoolean();
        CountDownLatch latch = new CountDownLatch(1);
        CASHandler.INSTANCE.main(0L, () -> {
            result.set(isAdReadyMainThread());
            latch.countDown();
            return Unit.INSTANCE;
        });
        try {
            // Waits at most 1 s; after a timeout or an interrupt the answer is false.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        return result.get();
    }

    public boolean isAdReadyMainThread() {
        // True by default, leaving the check to isAdReady.
        return true;
    }

    /** The loaded ad's lifetime ended: it is dropped and loaded again. */
    public void onExpiring() {
        // Dropped before the owner is told, so the owner sees no cached ad.
        disposeAd();
        owner.onAgentExpired(this);
    }

    public void onAdFetched(double cpm) {
        this.cpm = cpm;
    }

    public void onAdLoaded() {
        // The state is set before the owner is told, so the owner sees the ad as cached.
        state = LOADED;
        lastError = "";
        owner.onAgentLoaded(this);
    }

    public final void onAdFailedToLoad(@Nullable String message) {
        // -1 means the default delay.
        onAdFailedToLoad(message, -1f);
    }

    /** A failed load; delay is the seconds before this agent is tried again, 0 or less for the default. */
    public void onAdFailedToLoad(@Nullable String message, float delay) {
        state = FAILED;
        // A null message is stored as "Unknown"; lastError stays until the next load succeeds.
        lastError = message == null ? "Unknown" : message;
        log("Load failed: " + lastError);
        owner.onAgentFailed(this, delay);
    }

    public void onAdShown() {
        owner.onAgentShown(this);
    }

    public void onAdClicked() {
        owner.onAgentClicked(this);
    }

    public void onAdCompleted() {
        owner.onAgentCompleted(this);
    }

    public void onAdClosed() {
        owner.onAgentClosed(this);
    }

    /** A failed show, reported after delay ms (at once for 0 or less). */
    public void showFailed(@NonNull String message, long delay) {
        // A positive delay posts the report to the main thread.
        if (delay > 0) {
            CASHandler.INSTANCE.main(delay, () -> {
                owner.onAgentShowFailed(this, message);
                return Unit.INSTANCE;
            });
        } else {
            owner.onAgentShowFailed(this, message);
        }
    }

    @NonNull
    public String getVersionInfo() {
        return "";
    }

    @NonNull
    public ContextService getContextService() {
        return adapter.getContextService();
    }

    @NonNull
    public Context getContext() {
        return getContextService().getContext();
    }

    @NonNull
    public Activity findActivity() {
        return getContextService().getActivity();
    }

    @NonNull
    public AdsSettings getAdSettings() {
        return adapter.getSettings();
    }

    public boolean isDemo() {
        // Demo when either the adapter's demo mode or the entry says so.
        return adapter.isDemoAdMode() || info.isDemo();
    }

    public boolean isRtbMode() {
        return rtbMode;
    }

    public void setRtbMode(boolean rtbMode) {
        this.rtbMode = rtbMode;
    }

    @Nullable
    public String getMetaData(@NonNull String key) {
        return adapter.getMetaData(key);
    }

    public void log(@NonNull String message) {
        // Uses info, so calling this before attach throws.
        if (CASLogger.INSTANCE.isDebug()) Log.d("CAS", info.getIdentifier() + ": " + message);
    }

    public void warning(@NonNull String message) {
        Log.w("CAS", info.getIdentifier() + ": " + message);
    }
}
