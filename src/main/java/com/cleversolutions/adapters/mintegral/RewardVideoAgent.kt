/*
 * Loads and shows a Mintegral rewarded video through bidding, using the same flow as the
 * interstitial agent. On the main thread it takes a bid token from `bidLoader`, creates an
 * `MBBidRewardVideoHandler` and loads it from that token. Listener callbacks become the agent's
 * loaded, failed, shown, clicked, completed and closed events. `videoHandler` is the state shared
 * by the request, readiness, show and dispose paths.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.RewardVideoListener

class RewardVideoAgent(placementId: String, unitId: Int) : MediationAgent(), RewardVideoListener {

    private val bidLoader = BidLoader(this)
    private val requestParams = CommonBidRequestParams(placementId, unitId.toString())
    private var videoHandler: MBBidRewardVideoHandler? = null

    init {
        // Flags the agent as bidding-based, in line with `loadFromBid` and `showFromBid`.
        isRtbMode = true
    }

    override fun onLoadSuccess(placementId: String?, unitId: String?) {
        // Nothing to do
    }

    override fun onVideoLoadSuccess(placementId: String?, unitId: String?) {
        // The bid state is stored first, then the load is reported.
        bidLoader.save(context)
        onAdLoaded()
    }

    override fun onVideoLoadFail(error: String) {
        onAdFailedToLoad(error)
    }

    override fun onVideoAdClicked(placementId: String, unitId: String) {
        onAdClicked()
    }

    override fun onVideoComplete(placementId: String, unitId: String) {
        // Nothing to do
    }

    override fun onAdShow() {
        onAdShown()
    }

    override fun onShowFail(error: String) {
        showFailed(error, 0L)
    }

    override fun onEndcardShow(placementId: String, unitId: String) {
        // Nothing to do
    }

    override fun onAdClose(complete: Boolean, rewardName: String?, amount: Float) {
        // Completion is reported only when `complete` is true, and always before the close. A user
        // who skips early produces a close with no completion.
        if (complete) onAdCompleted()
        onAdClosed()
    }

    override fun getVersionInfo(): String = "MAL_15.5.31"

    override fun onExpiring() {
        // The bid state is cleared before the base expiry handling.
        bidLoader.reset(context)
        super.onExpiring()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is detached before the handler is released.
        videoHandler?.setRewardVideoListener(null)
        videoHandler = null
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // With a null token nothing is created or loaded.
        val bidToken = bidLoader.getBidToken(requestParams)
        if (bidToken != null) {
            val video = MBBidRewardVideoHandler(requestParams.getmPlacementId(), requestParams.getmUnitId())
            video.setRewardVideoListener(this)
            if (adSettings.mutedAdSounds) video.playVideoMute(1)
            // The handler is assigned before loading starts, so callbacks and `isAdReady` see it.
            videoHandler = video
            video.loadFromBid(bidToken)
        }
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && videoHandler != null
    }

    override fun isAdReady(): Boolean {
        // This is false while no handler exists or the handler reports that its bid is not ready.
        return super.isAdReady() && videoHandler?.isBidReady() == true
    }

    override fun showAd() {
        videoHandler!!.showFromBid("")
    }
}
