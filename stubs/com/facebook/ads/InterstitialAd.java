/* Stand-in for the Audience Network SDK (not the real SDK): shows the shared full-screen placeholder. */
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public InterstitialLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        StandIn.onMain(() -> {
            if (destroyed) return;
            AdError error = AdError.forLoad(placementId);
            loaded = error == null;
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, error);
        });
    }

    public void show() {
        if (!loaded || destroyed) throw new IllegalStateException("Interstitial is not loaded");
        loaded = false;
        // The context must be an Activity here or the cast throws, while Audience Network opens
        // its own full-screen activity from any context.
        StandIn.showFullScreen((Activity) context, "Audience Network", new StandIn.Listener() {
            public void onClick() {
                listener.onAdClicked(InterstitialAd.this);
            }

            public void onClose() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static final class InterstitialLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
