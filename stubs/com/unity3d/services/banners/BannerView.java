/* Stand-in for the Unity Ads SDK (not the real SDK): only the members the adapter calls. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

import standin.StandIn;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerClick(this);
        });
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.onMain(() -> {
            if (destroyed || listener == null) return;
            if (UnityAds.failLoads || !UnityAds.isInitialized()) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("Banner failed", BannerErrorCode.NATIVE_ERROR));
            } else if (!StandIn.fills("Unity", placementId)) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("No fill", BannerErrorCode.NO_FILL));
            } else {
                StandIn.fillBanner(this, Color.rgb(200, 200, 200));
                listener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
