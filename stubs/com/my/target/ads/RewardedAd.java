/* Stand-in for the myTarget SDK: only what the CAS adapter calls. */
package com.my.target.ads;

import android.app.Activity;
import android.content.Context;

import com.my.target.common.CustomParams;

import standin.StandIn;

/** Loads fill for a slot above 0; a loaded ad is ready (adSource set) until shown. */
public final class RewardedAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);
    }

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private boolean mediationEnabled = true;
    private RewardedAdListener listener;
    private Object adSource;

    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void setMediationEnabled(boolean enabled) {
        mediationEnabled = enabled;
    }

    /**
     * The custom params and the mediation flag never reach a load in this stub.
     */
    public CustomParams getCustomParams() {
        return customParams;
    }

    public Object getAdSource() {
        return adSource;
    }

    public void load() {
        boolean fills = StandIn.fills("myTarget", slotId > 0 ? String.valueOf(slotId) : "");
        StandIn.onMain(() -> {
            if (listener == null) return;
            if (fills) {
                adSource = "slot " + slotId;
                listener.onLoad(this);
            } else {
                listener.onNoAd("No ad", this);
            }
        });
    }

    public void show(Activity activity) {
        if (adSource == null) throw new IllegalStateException("No ad loaded");
        adSource = null;
        StandIn.showFullScreen(activity, "myTarget", new StandIn.Listener() {
            public void onClick() {
                if (listener != null) listener.onClick(RewardedAd.this);
            }

            public void onClose() {
                if (listener == null) return;
                // Every close grants the reward here, even when the ad was cut short, unlike
                // myTarget, which calls onReward only when the user earns it.
                listener.onReward(new Reward(), RewardedAd.this);
                listener.onDismiss(RewardedAd.this);
            }
        });
        listener.onDisplay(this);
    }

    public void destroy() {
        listener = null;
        adSource = null;
    }
}
