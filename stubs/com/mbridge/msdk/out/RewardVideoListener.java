/* Stand-in for the Mintegral SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mbridge.msdk.out;

public interface RewardVideoListener {
    void onLoadSuccess(String placementId, String unitId);

    void onVideoLoadSuccess(String placementId, String unitId);

    void onVideoLoadFail(String error);

    void onVideoAdClicked(String placementId, String unitId);

    void onVideoComplete(String placementId, String unitId);

    void onAdShow();

    void onShowFail(String error);

    void onEndcardShow(String placementId, String unitId);

    void onAdClose(boolean complete, String rewardName, float amount);
}
