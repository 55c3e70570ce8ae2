/* Stand-in for the ironSource SDK (not the real SDK): only the members the adapter calls. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.utils.ContextProvider;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIn;

/**
 * Unlike the ironSource SDK, the metadata, consent, segment and adapter-debug setters and the
 * onResume and onPause calls only log here and change nothing.
 */
public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    /** Test-only switch: while non-zero, every load fails with this error code. */
    public static volatile int failLoadsWith;

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static LogListener logListener;
    private static volatile String demandOnlyKey = "";
    private static volatile String bannerKey = "";
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewarded = ConcurrentHashMap.newKeySet();

    private IronSource() {
    }

    private static void log(String message) {
        Log.i("IronSource", message);
        LogListener l = logListener;
        if (l != null) l.onLog(IronSourceLogger.IronSourceTag.API, message, 1);
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void setMetaData(String key, String value) {
        log("metadata " + key + "=" + value);
    }

    public static void setConsent(boolean consent) {
        log("consent=" + consent);
    }

    public static void setSegment(IronSourceSegment segment) {
        log("segment " + segment);
    }

    public static void setAdaptersDebug(boolean enabled) {
        log("adaptersDebug=" + enabled);
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    /**
     * Only records the app key that demand-only loads check; the context and ad units are ignored,
     * and nothing is initialized as in the real SDK.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... units) {
        demandOnlyKey = appKey;
        log("initISDemandOnly " + appKey + " " + Arrays.toString(units));
    }

    /**
     * Likewise only keeps the key that banner loads check; the activity and ad units are ignored.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        bannerKey = appKey;
        log("init " + appKey + " " + Arrays.toString(units));
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getLocalClassName());
    }

    /** The error a load answers, or null for a fill. */
    private static IronSourceError loadError(String key, String id) {
        if (key.isEmpty()) return new IronSourceError(508, "Init not called");
        if (failLoadsWith != 0) return new IronSourceError(failLoadsWith, "Load failed " + failLoadsWith);
        if (!StandIn.fills("IronSource", id)) return new IronSourceError(509, "No ads to show");
        return null;
    }

    /**
     * Nothing is fetched and the activity is ignored: loadError alone decides the answer, posted
     * to the main thread, and a fill stays ready until one show removes it.
     */
    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        StandIn.onMain(() -> {
            IronSourceError error = loadError(demandOnlyKey, instanceId);
            if (error != null) {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, error);
            } else {
                readyInterstitials.add(instanceId);
                interstitialListener.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener l = interstitialListener;
        Activity activity = ContextProvider.getInstance().getActivity();
        if (activity == null || !readyInterstitials.remove(instanceId)) {
            StandIn.onMain(() -> l.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show")));
            return;
        }
        StandIn.onMain(() -> {
            l.onInterstitialAdOpened(instanceId);
            StandIn.showFullScreen(activity, "IronSource", new StandIn.Listener() {
                @Override
                public void onClick() {
                    l.onInterstitialAdClicked(instanceId);
                }

                @Override
                public void onClose() {
                    l.onInterstitialAdClosed(instanceId);
                }
            });
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        StandIn.onMain(() -> {
            IronSourceError error = loadError(demandOnlyKey, instanceId);
            if (error != null) {
                rewardedListener.onRewardedVideoAdLoadFailed(instanceId, error);
            } else {
                readyRewarded.add(instanceId);
                rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener l = rewardedListener;
        Activity activity = ContextProvider.getInstance().getActivity();
        if (activity == null || !readyRewarded.remove(instanceId)) {
            StandIn.onMain(() -> l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show")));
            return;
        }
        StandIn.onMain(() -> {
            l.onRewardedVideoAdOpened(instanceId);
            StandIn.showFullScreen(activity, "IronSource", new StandIn.Listener() {
                @Override
                public void onClick() {
                    l.onRewardedVideoAdClicked(instanceId);
                }

                @Override
                public void onClose() {
                    l.onRewardedVideoAdRewarded(instanceId);
                    l.onRewardedVideoAdClosed(instanceId);
                }
            });
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** A banner fills for the app key given to init; the placement may be empty (the default one). */
    public static void loadBanner(IronSourceBannerLayout layout, String placement) {
        StandIn.onMain(() -> {
            if (layout.destroyed || layout.getBannerListener() == null) return;
            IronSourceError error = loadError(bannerKey, bannerKey);
            if (error != null) {
                layout.getBannerListener().onBannerAdLoadFailed(error);
            } else {
                StandIn.fillBanner(layout, Color.rgb(220, 220, 180));
                layout.getBannerListener().onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        if (layout == null) return;
        layout.destroyed = true;
        StandIn.onMain(layout::removeAllViews);
    }
}
