/* Stand-in for the ironSource SDK (not the real SDK): only the members the adapter calls. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * A click anywhere on this layout reports onBannerAdClicked, and it holds no ad but what
 * StandIn.fillBanner adds.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;
    volatile boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
        setOnClickListener(v -> {
            if (bannerListener != null) bannerListener.onBannerAdClicked();
        });
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }
}
