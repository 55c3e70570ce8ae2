package com.cleversolutions.ads.mediation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.CASAppOpen;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.internal.CASLogger;

import org.json.JSONObject;

/**
 * The base of one ad network's adapter: the core creates it by class name, prepares it with the
 * network's settings, starts it with {@link #initMain()} and asks it for one agent per entry.
 */
public abstract class MediationAdapter {

    /** What the core gives an adapter and hears from it. */
    public interface Host {
        @NonNull
        ContextService getContextService();

        boolean isDemoAdMode();

        void onAdapterInitialized(@NonNull MediationAdapter adapter);

        void lockInitializeNetwork(@NonNull String net);

        void unlockInitializeNetwork(@NonNull String net);
    }

    private final String net;
    private String appID = "";
    private Host host;
    /**
     * null until the first report; volatile because start callbacks can arrive on other threads.
     */
    private volatile Boolean initialized;

    public MediationAdapter(@NonNull String net) {
        this.net = net;
    }

    /** The network key; settings entries name their adapter by it. */
    @NonNull
    public final String getNet() {
        return net;
    }

    /** Called by the core before anything else. */
    public final void attach(@NonNull Host host) {
        // Every call through host before attach throws NullPointerException.
        this.host = host;
    }

    /** Null while starting, then whether the network started. */
    @Nullable
    public final Boolean getInitialized() {
        return initialized;
    }

    @NonNull
    public String getAppID() {
        return appID;
    }

    public void setAppID(@NonNull String appID) {
        // MintegralAdapter treats a non-empty app ID as "already prepared".
        this.appID = appID;
    }

    public boolean isDemoAdMode() {
        return host.isDemoAdMode();
    }

    @NonNull
    public AdsSettings getSettings() {
        return CAS.getSettings();
    }

    @NonNull
    public ContextService getContextService() {
        return host.getContextService();
    }

    /** True to start at CAS start, before the other networks. */
    public boolean isEarlyInit() {
        return false;
    }

    /** The version of the network's SDK; throws when the SDK is missing. */
    @NonNull
    public abstract String getVersionAndVerify();

    /** The least SDK version the adapter works with; empty means any. */
    @NonNull
    public String getRequiredVersion() {
        return "";
    }

    /** Called once per settings entry of this network, before {@link #initMain()}. */
    public void prepareSettings(@NonNull MediationInfo info) {
    }

    /** Starts the SDK; ends in {@link #onInitialized(boolean, String)} or {@link #onInitializeDelayed()}. */
    public abstract void initMain();

    @NonNull
    public MediationBannerAgent initBanner(@NonNull MediationInfo info) {
        // These defaults throw, so an adapter overrides only the formats its network has.
        throw new UnsupportedOperationException("Banner is not supported by " + net);
    }

    @NonNull
    public MediationAgent initInterstitial(@NonNull MediationInfo info) {
        throw new UnsupportedOperationException("Interstitial is not supported by " + net);
    }

    @NonNull
    public MediationAgent initRewarded(@NonNull MediationInfo info) {
        throw new UnsupportedOperationException("Rewarded is not supported by " + net);
    }

    @NonNull
    public AppOpenAdAdapter initAppOpenAd(@NonNull String settings, @NonNull CASAppOpen manager) {
        throw new UnsupportedOperationException("App open ad is not supported by " + net);
    }

    /** Bidding: the default makes no bridge; the core asks for no bids. */
    @Nullable
    public MediationBridge initInterstitialBidding(@NonNull MediationAgent agent, @Nullable JSONObject data) {
        // A null bridge means no bidding for this agent.
        return null;
    }

    @Nullable
    public MediationBridge initRewardedBidding(@NonNull MediationAgent agent, @Nullable JSONObject data) {
        return null;
    }

    public void buildBiddingRequest(@NonNull JSONObject settings, @NonNull AdType type, @NonNull JSONObject result) {
    }

    public void onDebugModeChanged(boolean enabled) {
    }

    public void onMuteAdSoundsChanged(boolean mute) {
    }

    public void onInitSecondProcess(@NonNull Context context) {
    }

    /** Reports the end of the start: success, or the reason of the failure. */
    public void onInitialized(boolean success, @NonNull String message) {
        // Only the first report counts, so the host hears about each adapter once.
        if (initialized != null) return;
        initialized = success;
        if (success) log("Initialized");
        else warning("Initialization failed: " + message);
        // The result is set before the host is told, so the host reads it through getInitialized.
        host.onAdapterInitialized(this);
    }

    /** For SDKs without a completion callback: the start counts as done. */
    public void onInitializeDelayed() {
        // Counts as a success with an empty message.
        onInitialized(true, "");
    }

    /** Defers the start of the named network until it is unlocked. */
    public void lockInitializeNetwork(@NonNull String net) {
        host.lockInitializeNetwork(net);
    }

    public void unlockInitializeNetwork(@NonNull String net) {
        host.unlockInitializeNetwork(net);
    }

    /** The application manifest's meta-data value for the key, or null. */
    @Nullable
    public String getMetaData(@NonNull String key) {
        try {
            // Any throw here, such as a missing package, gives null.
            Context context = getContextService().getContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // metaData is null when the manifest declares none; a non-string value is returned as
            // text, for example 5 as "5".
            Object value = data == null ? null : data.get(key);
            return value == null ? null : value.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /** A static constant of a class read by reflection; throws when the class is missing. */
    @NonNull
    public String getConstValue(@NonNull String className, @NonNull String field) throws Exception {
        // getField finds only public fields; a static field whose value is null gives "null".
        return String.valueOf(Class.forName(className).getField(field).get(null));
    }

    public void log(@NonNull String message) {
        // Debug lines are written only in CAS debug mode; warnings are always written.
        if (CASLogger.INSTANCE.isDebug()) Log.d("CAS", net + ": " + message);
    }

    public void warning(@NonNull String message) {
        Log.w("CAS", net + ": " + message);
    }
}
