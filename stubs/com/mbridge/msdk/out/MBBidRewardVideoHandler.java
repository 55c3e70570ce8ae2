/* Stand-in for the Mintegral SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mbridge.msdk.out;

import android.app.Activity;

import standin.StandIn;

/** Loads one rewarded video from a bid token; it is ready until shown. */
public class MBBidRewardVideoHandler {
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean mute;
    /** The loaded video, named on the placeholder: its bid token, after "muted " when loaded muted. */
    private String loaded = "";
    private boolean ready;

    public MBBidRewardVideoHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** 1 mutes the video, any other value plays its sound. */
    public void playVideoMute(int state) {
        mute = state == 1;
    }

    public void loadFromBid(String bidToken) {
        final boolean muted = mute;
        StandIn.onMain(() -> {
            RewardVideoListener l = listener;
            if (l == null) return;
            if (StandIn.fills("Mintegral", bidToken)) {
                loaded = (muted ? "muted " : "") + bidToken;
                ready = true;
                l.onLoadSuccess(placementId, unitId);
                l.onVideoLoadSuccess(placementId, unitId);
            } else {
                l.onVideoLoadFail("No fill");
            }
        });
    }

    public boolean isBidReady() {
        return ready;
    }

    public void showFromBid(String rewardId) {
        RewardVideoListener l = listener;
        Activity activity = MBridgeSDK.currentActivity();
        if (l == null) return;
        if (!ready || activity == null) {
            l.onShowFail(ready ? "No activity" : "Not ready");
            return;
        }
        ready = false;
        StandIn.showFullScreen(activity, "Mintegral " + loaded, new StandIn.Listener() {
            @Override
            public void onClick() {
                l.onVideoAdClicked(placementId, unitId);
            }

            @Override
            public void onClose() {
                l.onVideoComplete(placementId, unitId);
                l.onAdClose(true, "Reward", 1f);
            }
        });
        l.onAdShow();
    }
}
