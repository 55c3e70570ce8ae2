/*
 * Loads and shows a Mintegral interstitial video through bidding. A request moves to the main
 * thread, gets a bid token from `bidLoader`, and builds an `MBBidInterstitialVideoHandler` that
 * loads from that token. The SDK listener callbacks are forwarded to the mediation agent's
 * lifecycle calls: loaded, failed, shown, clicked and closed. The handler in `videoHandler` is
 * shared by the request, readiness, show and dispose paths, so a show needs a completed request
 * first.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

class InterstitialVideoAgent(placementId: String, unitId: Int) : MediationAgent(), InterstitialVideoListener {

    /**
     * Shared with the load and expiry callbacks: it is saved on a successful video load and reset
     * when the ad expires.
     */
    private val bidLoader = BidLoader(this)
    private val requestParams = CommonBidRequestParams(placementId, unitId.toString())
    private var videoHandler: MBBidInterstitialVideoHandler? = null

    init {
        // Marks the agent as bidding-based, which matches loading through `loadFromBid` rather
        // than a plain load.
        isRtbMode = true
    }

    override fun onLoadSuccess(placementId: String?, unitId: String?) {
        // Nothing to do
    }

    override fun onVideoLoadSuccess(placementId: String?, unitId: String?) {
        // The bid state is saved before `onAdLoaded`, so it is already stored when the mediation
        // layer reacts to the load.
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
        // The failure is reported with a delay of zero.
        showFailed(error, 0L)
    }

    override fun onEndcardShow(placementId: String, unitId: String) {
        // Nothing to do
    }

    override fun onAdClose(hasReward: Boolean) {
        onAdClosed()
    }

    override fun onAdCloseWithIVReward(hasReward: Boolean, id: Int) {
        // Nothing to do
    }

    override fun getVersionInfo(): String = "MAL_15.5.31"

    override fun onExpiring() {
        // The bid state is reset before the base expiry handling runs.
        bidLoader.reset(context)
        super.onExpiring()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is detached before the reference is dropped, so this agent is no longer
        // registered with the discarded handler.
        videoHandler?.setInterstitialVideoListener(null)
        videoHandler = null
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // When no token is returned, the method ends without creating or loading a handler, and
        // `videoHandler` keeps its previous value.
        val bidToken = bidLoader.getBidToken(requestParams)
        if (bidToken != null) {
            val video = MBBidInterstitialVideoHandler(requestParams.getmPlacementId(), requestParams.getmUnitId())
            video.setInterstitialVideoListener(this)
            // The mute call is made only when the settings ask for muted ad sounds.
            if (adSettings.mutedAdSounds) video.playVideoMute(1)
            // The handler is stored before `loadFromBid`, so the load callbacks find it in place.
            videoHandler = video
            video.loadFromBid(bidToken)
        }
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && videoHandler != null
    }

    override fun isAdReady(): Boolean {
        // A null handler makes this false, because `null == true` is false.
        return super.isAdReady() && videoHandler?.isBidReady() == true
    }

    override fun showAd() {
        videoHandler!!.showFromBid()
    }
}
