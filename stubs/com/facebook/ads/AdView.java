/* Stand-in for the Audience Network SDK (not the real SDK): a plain placeholder banner; a click on it is an ad click. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandIn;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setOnClickListener(v -> {
            if (!destroyed && listener != null) listener.onAdClicked(this);
        });
    }

    /**
     * True here only after destroy(), while Audience Network also reports an expired ad as
     * invalidated.
     */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        listener = config.listener;
        StandIn.onMain(() -> {
            if (destroyed) return;
            AdError error = AdError.forLoad(placementId);
            if (error != null) {
                listener.onError(this, error);
            } else {
                StandIn.fillBanner(this, Color.rgb(66, 103, 178));
                // This stub never sends onLoggingImpression for a banner, unlike Audience Network,
                // which reports the impression once the banner is seen.
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public static final class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static final class AdViewLoadConfig {
        private final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
