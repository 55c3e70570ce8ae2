/* Stand-in for the myTarget SDK: only what the CAS adapter calls. */
package com.my.target.ads;

import android.app.Activity;
import android.content.Context;

import com.my.target.common.CustomParams;

import standin.StandIn;

/** Loads fill for a slot above 0; a loaded ad is ready (adSource set) until shown. */
public final class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        /**
         * This stub never calls onVideoCompleted, unlike myTarget, which reports it when an
         * interstitial video plays to its end.
         */
        void onVideoCompleted(InterstitialAd ad);
    }

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private boolean mediationEnabled = true;
    private InterstitialAdListener listener;
    private Object adSource;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setMediationEnabled(boolean enabled) {
        mediationEnabled = enabled;
    }

    /**
     * The custom params and the mediation flag are never sent with a load in this stub.
     */
    public CustomParams getCustomParams() {
        return customParams;
    }

    public Object getAdSource() {
        return adSource;
    }

    public void load() {
        boolean fills = StandIn.fills("myTarget", slotId > 0 ? String.valueOf(slotId) : "");
        StandIn.onMain(() -> {
            if (listener == null) return;
            if (fills) {
                adSource = "slot " + slotId;
                listener.onLoad(this);
            } else {
                listener.onNoAd("No ad", this);
            }
        });
    }

    public void show(Activity activity) {
        if (adSource == null) throw new IllegalStateException("No ad loaded");
        adSource = null;
        StandIn.showFullScreen(activity, "myTarget", new StandIn.Listener() {
            public void onClick() {
                if (listener != null) listener.onClick(InterstitialAd.this);
            }

            public void onClose() {
                if (listener == null) return;
                listener.onDismiss(InterstitialAd.this);
            }
        });
        listener.onDisplay(this);
    }

    public void destroy() {
        listener = null;
        adSource = null;
    }
}
