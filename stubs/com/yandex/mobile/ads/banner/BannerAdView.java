/*
 * Stand-in for the Yandex Mobile Ads SDK (not the real SDK): a plain placeholder banner. A click
 * leaves the application; the next resume of an activity returns to it.
 */
package com.yandex.mobile.ads.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

import standin.StandIn;

public class BannerAdView extends FrameLayout {
    private String blockId;
    private AdSize adSize;
    private BannerAdEventListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
        setOnClickListener(v -> leaveApplication());
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the request's targeting, while the Yandex SDK sends it along with the
     * load.
     */
    public void loadAd(AdRequest request) {
        StandIn.onMain(() -> {
            if (destroyed || listener == null) return;
            AdRequestError error = AdRequestError.forLoad(blockId);
            if (error != null) {
                listener.onAdFailedToLoad(error);
            } else {
                StandIn.fillBanner(this, Color.rgb(255, 204, 0));
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    private void leaveApplication() {
        if (destroyed || listener == null) return;
        listener.onLeftApplication();
        Application app = (Application) getContext().getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                app.unregisterActivityLifecycleCallbacks(this);
                if (!destroyed && listener != null) listener.onReturnedToApplication();
            }

            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }
}
