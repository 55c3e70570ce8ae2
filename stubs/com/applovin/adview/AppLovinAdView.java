/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import standin.StandIn;

/** A plain placeholder banner: a solid colour and the word "Ad"; a click reports an ad click. */
public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize size;
    private AppLovinAdClickListener clickListener;
    private boolean paused;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
    }

    /** Read by the tests only. */
    public AppLovinAdSize getSize() {
        return size;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void renderAd(AppLovinAd ad) {
        StandIn.fillBanner(this, Color.rgb(255, 200, 120));
        setOnClickListener(v -> {
            if (clickListener != null) clickListener.adClicked(ad);
        });
    }

    /**
     * Only sets a flag here; the AppLovin banner pauses its refresh.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        clickListener = null;
        removeAllViews();
    }
}
