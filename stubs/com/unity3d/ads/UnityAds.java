/* Stand-in for the Unity Ads SDK (not the real SDK): only the members the adapter calls. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIn;

public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    /** Test-only switch: while true, every load fails with an internal error. */
    public static volatile boolean failLoads;

    private static volatile boolean initialized;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private UnityAds() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * This stub only logs the flag, whereas Unity Ads turns its debug logging on or off.
     */
    public static void setDebugMode(boolean debugMode) {
        Log.i("UnityAds", "debugMode=" + debugMode);
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  boolean enablePerPlacementLoad, IUnityAdsInitializationListener listener) {
        // testMode is only logged and enablePerPlacementLoad is ignored here, unlike Unity Ads,
        // which serves test ads when testMode is true.
        Log.i("UnityAds", "initialize " + gameId + " testMode=" + testMode);
        StandIn.onMain(() -> {
            if (gameId == null || gameId.isEmpty()) {
                if (listener != null) listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Empty game ID");
            } else {
                initialized = true;
                if (listener != null) listener.onInitializationComplete();
            }
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        StandIn.onMain(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized");
            } else if (failLoads) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INTERNAL_ERROR, "Internal error");
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Empty placement");
            } else if (!StandIn.fills("Unity", placementId)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for " + placementId);
            } else {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /** Closing by the button completes the ad; a back press skips it. */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!initialized || !loaded.remove(placementId)) {
            StandIn.onMain(() -> listener.onUnityAdsShowFailure(placementId,
                    initialized ? UnityAdsShowError.NOT_READY : UnityAdsShowError.NOT_INITIALIZED, "Not ready"));
            return;
        }
        final boolean[] skipped = {false};
        StandIn.onMain(() -> {
            listener.onUnityAdsShowStart(placementId);
            StandIn.showFullScreen(activity, "Unity", new StandIn.Listener() {
                @Override
                public void onClick() {
                    listener.onUnityAdsShowClick(placementId);
                }

                @Override
                public void onClose() {
                    listener.onUnityAdsShowComplete(placementId, skipped[0]
                            ? UnityAdsShowCompletionState.SKIPPED : UnityAdsShowCompletionState.COMPLETED);
                }
            }).setOnCancelListener(d -> skipped[0] = true);
        });
    }
}
