/*
 * Stand-in for the Audience Network SDK (not the real SDK): shows the shared full-screen
 * placeholder; its close completes the video and then closes it.
 */
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public RewardedVideoLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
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
        if (!loaded || destroyed) throw new IllegalStateException("Rewarded video is not loaded");
        loaded = false;
        // The context must be an Activity here or the cast throws, while Audience Network opens
        // its own full-screen activity from any context.
        StandIn.showFullScreen((Activity) context, "Audience Network", new StandIn.Listener() {
            public void onClick() {
                listener.onAdClicked(RewardedVideoAd.this);
            }

            public void onClose() {
                // Closing always reports the video as completed in this stub, while Audience
                // Network sends onRewardedVideoCompleted only when the video plays to its end.
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
        listener.onLoggingImpression(this);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static final class RewardedVideoLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public RewardedVideoLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static final class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
