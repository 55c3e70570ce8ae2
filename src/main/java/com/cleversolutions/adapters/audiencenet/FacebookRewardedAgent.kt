/*
 * Wraps one Audience Network rewarded video for the mediation layer. requestAd defers to the main
 * thread, where a fresh RewardedVideoAd is built for the placement and loaded with this class as
 * listener. Cached and ready checks both require the SDK object to exist, and the ready check also
 * requires it to be loaded and not invalidated. Impression, completion, click and close callbacks
 * map to the base class's shown, completed, clicked and closed events. The ad is destroyed and
 * cleared on error or close.
 */
package com.cleversolutions.adapters.audiencenet

import com.cleversolutions.ads.mediation.MediationAgent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

class FacebookRewardedAgent(private val placementId: String) : MediationAgent(),
    RewardedVideoAdListener {

    private var rewardedVideoAd: RewardedVideoAd? = null

    override fun getVersionInfo(): String {
        return "6.5.0"
    }

    override fun isAdCached(): Boolean {
        // Cached also requires an SDK object, so after an error or close the base cached state
        // alone is not enough.
        return super.isAdCached() && rewardedVideoAd != null
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && checkAdReadyMainThread()
    }

    /**
     * Runs on the main thread and checks the SDK's loaded and invalidated flags on the current ad.
     */
    override fun isAdReadyMainThread(): Boolean {
        val ad = rewardedVideoAd
        return ad != null && ad.isAdLoaded && !ad.isAdInvalidated
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(rewardedVideoAd)
        rewardedVideoAd = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)

        // Destroy ad resources
        if (target is RewardedVideoAd) target.destroy()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // A new ad object is created for every request; any earlier one is destroyed first.
        rewardedVideoAd?.destroy()
        val ad = RewardedVideoAd(findActivity(), placementId)
        rewardedVideoAd = ad
        // Request an ad
        ad.loadAd(
            ad.buildLoadAdConfig()
                .withAdListener(this)
                .build()
        )
    }

    override fun showAd() {
        rewardedVideoAd!!.show()
    }

    /**
     * Here the impression callback, not a display callback, is what reports the ad as shown.
     */
    override fun onLoggingImpression(ad: Ad?) {
        onAdShown()
    }

    override fun onAdLoaded(ad: Ad?) {
        onAdLoaded()
    }

    override fun onAdClicked(ad: Ad?) {
        onAdClicked()
    }

    override fun onError(ad: Ad?, e: AdError?) {
        // A failed load discards the ad object; the reported text joins the SDK message and error
        // code.
        destroyMainThread(rewardedVideoAd)
        rewardedVideoAd = null
        if (e == null) onAdFailedToLoad("Error is NULL")
        else onAdFailedToLoad(e.errorMessage + " Code " + e.errorCode, 180f)
    }

    /**
     * Completion is reported separately from closing, so a closed video need not have completed.
     */
    override fun onRewardedVideoCompleted() {
        onAdCompleted()
    }

    override fun onRewardedVideoClosed() {
        // The ad is destroyed and cleared before onAdClosed, so each show needs a fresh request.
        destroyMainThread(rewardedVideoAd)
        rewardedVideoAd = null
        onAdClosed()
    }

}
