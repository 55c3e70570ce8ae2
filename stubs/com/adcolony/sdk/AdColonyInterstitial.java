/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

    /** False when the ad was shown, destroyed or expired; the ad opens in the SDK's own activity. */
    public synchronized boolean show() {
        Application app = AdColony.application();
        if (done || app == null) return false;
        finish();
        AdColonyFullScreenActivity.pending.add(this);
        app.startActivity(new Intent(app, AdColonyFullScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Opens the placeholder over the SDK's activity, which finishes with its close. */
    void open(Activity activity) {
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
                activity.finish();
            }
        });
        listener.onOpened(this);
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
