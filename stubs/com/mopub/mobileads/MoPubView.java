/* Stand-in for the MoPub SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandIn;

/** A banner view that shows the plain placeholder once loaded. */
public class MoPubView extends FrameLayout {
    /** Size in dp of the placeholder creative; only a test changes it. */
    public static int creativeWidth = 300;
    public static int creativeHeight = 50;

    private BannerAdListener listener;
    private String adUnitId = "";
    private boolean autorefresh = true;
    private boolean testing;
    private String keywords;
    private String userDataKeywords;
    private int adWidth;
    private int adHeight;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null && adWidth > 0) listener.onBannerClicked(this);
        });
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Autorefresh is stored, but this stub never reloads a banner, unlike MoPub, which refreshes a
     * banner on a timer while autorefresh is on.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    /**
     * Keywords and user data keywords are kept, but no load ever sends them in this stub.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setUserDataKeywords(String userDataKeywords) {
        this.userDataKeywords = userDataKeywords;
    }

    public void loadAd() {
        StandIn.onMain(() -> {
            if (destroyed || listener == null) return;
            if (StandIn.fills("MoPub", adUnitId)) {
                adWidth = creativeWidth;
                adHeight = creativeHeight;
                StandIn.fillBanner(this, testing ? Color.LTGRAY : Color.YELLOW);
                listener.onBannerLoaded(this);
            } else {
                listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
