/*
 * Stand-in for the AdMob SDK: a banner view. A load answers on the main thread through its
 * AdListener, with the plain placeholder for a non-empty ad unit and no fill otherwise; a click
 * on a filled view reports a click.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandIn;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;
    /** The request of the last load; read by the tests only. */
    public AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            AdListener listener = adListener;
            if (getChildCount() > 0 && listener != null) listener.onAdClicked();
        });
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * AdMob throws IllegalStateException when the ad size or ad unit id is unset here; this stub
     * loads anyway.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        boolean fills = StandIn.fills("AdMob", adUnitId);
        StandIn.onMain(() -> {
            AdListener listener = adListener;
            if (destroyed || listener == null) return;
            if (fills) {
                StandIn.fillBanner(this, Color.rgb(255, 224, 130));
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(StandInFullScreenAd.noFill());
            }
        });
    }

    /** The placeholder has nothing running to pause. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
