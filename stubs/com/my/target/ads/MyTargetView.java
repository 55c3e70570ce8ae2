/* Stand-in for the myTarget SDK: only what the CAS adapter calls. */
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.my.target.common.CustomParams;

import standin.StandIn;

/** A plain placeholder banner: a solid colour and the word "Ad"; a load fills for a slot above 0. */
public class MyTargetView extends FrameLayout {
    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);
        public static final AdSize ADSIZE_728x90 = new AdSize(728, 90);
        public static final AdSize ADSIZE_300x250 = new AdSize(300, 250);
        final int width;
        final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The context is ignored here, and the height comes from the width alone: 728 dp or more
         * gives 90 and less gives 50, so 320 gives 320x50.
         */
        public static AdSize getAdSizeForCurrentOrientation(int dpWidth, Context context) {
            return new AdSize(dpWidth, dpWidth < 728 ? 50 : 90);
        }
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);

        void onShow(MyTargetView view);
    }

    private final CustomParams customParams = new CustomParams();
    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private boolean refreshAd = true;
    private boolean mediationEnabled = true;
    private MyTargetViewListener listener;
    private boolean loaded;

    public MyTargetView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onClick(this);
        });
    }

    /** Read by the tests only. */
    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * refreshAd never rotates the ad in this stub, unlike myTarget, which reloads the banner on a
     * timer while refreshAd is true.
     */
    public void setRefreshAd(boolean refreshAd) {
        this.refreshAd = refreshAd;
    }

    public void setMediationEnabled(boolean enabled) {
        mediationEnabled = enabled;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void load() {
        boolean fills = StandIn.fills("myTarget", slotId > 0 ? String.valueOf(slotId) : "");
        StandIn.onMain(() -> {
            if (listener == null) return;
            if (fills) {
                StandIn.fillBanner(this, Color.rgb(120, 200, 255));
                loaded = true;
                listener.onLoad(this);
            } else {
                listener.onNoAd("No ad", this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) listener.onShow(this);
    }

    public void destroy() {
        listener = null;
        loaded = false;
        removeAllViews();
    }
}
