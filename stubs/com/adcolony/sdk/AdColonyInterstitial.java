/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import standin.StandIn;

public class AdColonyInterstitial {
    /** A filled ad that is not shown expires after this time. */
    static final long LIFETIME_MS = 60 * 60 * 1000L;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final String zoneID;
    private final AdColonyInterstitialListener listener;
    private final Runnable expire = this::expire;
    private boolean done;

    AdColonyInterstitial(String zoneID, AdColonyInterstitialListener listener) {
        this.zoneID = zoneID;
        this.listener = listener;
        main.postDelayed(expire, LIFETIME_MS);
    }

    public String getZoneID() {
        return zoneID;
    }

    /** False when the ad was shown, destroyed or expired, or no activity of the app is open. */
    public synchronized boolean show() {
        Activity activity = AdColony.currentActivity();
        if (done || activity == null || activity.isFinishing()) return false;
        finish();
        StandIn.onMain(() -> {
            StandIn.showFullScreen(activity, AdColony.NET, new StandIn.Listener() {
                @Override
                public void onClick() {
                    listener.onClicked(AdColonyInterstitial.this);
                    listener.onLeftApplication(AdColonyInterstitial.this);
                }

                @Override
                public void onClose() {
                    AdColony.reward(zoneID);
                    listener.onClosed(AdColonyInterstitial.this);
                }
            });
            listener.onOpened(this);
        });
        return true;
    }

    public synchronized void destroy() {
        finish();
    }

    private synchronized void expire() {
        if (done) return;
        done = true;
        listener.onExpiring(this);
    }

    private void finish() {
        done = true;
        main.removeCallbacks(expire);
    }
}
