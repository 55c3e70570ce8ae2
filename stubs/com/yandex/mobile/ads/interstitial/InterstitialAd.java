/* Stand-in for the Yandex Mobile Ads SDK (not the real SDK): shows the shared full-screen placeholder. */
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

import standin.StandIn;

public class InterstitialAd {
    private final Context context;
    private String blockId;
    private InterstitialAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the request's targeting, while the Yandex SDK sends it along with the
     * load.
     */
    public void loadAd(AdRequest request) {
        StandIn.onMain(() -> {
            if (destroyed) return;
            AdRequestError error = AdRequestError.forLoad(blockId);
            loaded = error == null;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(error);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) throw new IllegalStateException("Interstitial is not loaded");
        loaded = false;
        StandIn.showFullScreen((Activity) context, "Yandex", new StandIn.Listener() {
            public void onClick() {
                listener.onLeftApplication();
            }

            public void onClose() {
                listener.onAdDismissed();
            }
        });
        listener.onAdShown();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
