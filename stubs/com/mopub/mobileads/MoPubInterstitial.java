/* Stand-in for the MoPub SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mopub.mobileads;

import android.app.Activity;

import standin.StandIn;

public class MoPubInterstitial {
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean testing;
    private String keywords;
    private String userDataKeywords;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    /**
     * Keywords and user data keywords are stored but never sent with a load in this stub, unlike
     * MoPub, which adds them to the ad request.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setUserDataKeywords(String userDataKeywords) {
        this.userDataKeywords = userDataKeywords;
    }

    public void load() {
        StandIn.onMain(() -> {
            if (destroyed || listener == null) return;
            if (StandIn.fills("MoPub", adUnitId)) {
                ready = true;
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready || destroyed) return false;
        ready = false;
        StandIn.showFullScreen(activity, testing ? "MoPub Test" : "MoPub", new StandIn.Listener() {
            @Override
            public void onClick() {
                if (listener != null) listener.onInterstitialClicked(MoPubInterstitial.this);
            }

            @Override
            public void onClose() {
                if (listener != null) listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        listener.onInterstitialShown(this);
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
