/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

import android.app.Application;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIn;

public final class AdColony {
    static final String NET = "AdColony";
    private static final Set<String> zones = ConcurrentHashMap.newKeySet();
    private static volatile Application app;
    private static volatile AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    /** Fails for a missing application, a blank app ID or zone ID, or no zone at all. */
    public static boolean configure(Application application, AdColonyAppOptions options, String appId,
                                    String... zoneIds) {
        if (application == null || appId == null || appId.trim().isEmpty() || zoneIds.length == 0) return false;
        for (String zone : zoneIds) {
            if (zone == null || zone.trim().isEmpty()) return false;
        }
        app = application;
        Collections.addAll(zones, zoneIds);
        Log.i(NET, "configured " + appId + " with " + options);
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static AdColonyZone getZone(String zoneId) {
        return zoneId != null && zones.contains(zoneId) ? new AdColonyZone(zoneId) : null;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        if (app == null || listener == null) return false;
        StandIn.onMain(() -> {
            if (fills(zoneId)) listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            else listener.onRequestNotFilled(new AdColonyZone(zoneId));
        });
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        Application context = app;
        if (context == null || listener == null || size == null) return false;
        StandIn.onMain(() -> {
            if (fills(zoneId)) listener.onRequestFilled(new AdColonyAdView(context, zoneId, listener, size));
            else listener.onRequestNotFilled(new AdColonyZone(zoneId));
        });
        return true;
    }

    /**
     * Here a zone fills only if configure listed it and StandIn.fills agrees; the AdColony SDK
     * asks its ad servers instead.
     */
    private static boolean fills(String zoneId) {
        return zoneId != null && zones.contains(zoneId) && StandIn.fills(NET, zoneId);
    }

    static Application application() {
        return app;
    }

    static void reward(String zoneId) {
        AdColonyRewardListener listener = rewardListener;
        AdColonyZone zone = getZone(zoneId);
        if (listener != null && zone != null && zone.isRewarded()) listener.onReward(new AdColonyReward(zoneId, true));
    }
}
