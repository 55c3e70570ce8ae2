/*
 * Loads and shows a Yandex rewarded ad for the mediation layer. requestAd routes to
 * onRequestMainThread, which builds a new RewardedAd with the placement, targeting and this agent
 * as listener, then stores it in rewardedAd. Readiness needs the base check, a network connection
 * and the ad reporting itself loaded on the main thread. The reward callback becomes
 * onAdCompleted. Failure, dismissal and disposal each destroy the stored ad and clear the field,
 * so the next show needs a fresh request.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

class YandexRewardedAgent(private val placement: String) : MediationAgent(), RewardedAdEventListener {

    private var rewardedAd: RewardedAd? = null

    override fun getVersionInfo(): String =
        MobileAds.getLibraryVersion()

    override fun isAdCached(): Boolean =
        super.isAdCached() && rewardedAd != null

    override fun isAdReady(): Boolean =
        super.isAdReady()
                && CASHandler.isNetworkConnected()
                && checkAdReadyMainThread()

    override fun isAdReadyMainThread(): Boolean =
        rewardedAd?.isLoaded ?: false

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(rewardedAd)
        rewardedAd = null
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        // A stored ad is required here; if the field was cleared, the non-null assertion throws.
        rewardedAd!!.show()
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        destroyMainThread(rewardedAd)
        rewardedAd = null

        // Error code 4 is reported as no fill
        if (error.code == 4)
            onAdFailedToLoad("No Fill")
        else onAdFailedToLoad(error.description)
    }

    override fun onAdDismissed() {
        destroyMainThread(rewardedAd)
        rewardedAd = null

        // The field is cleared before onAdClosed, so isAdCached already returns false while the
        // close is handled.
        onAdClosed()
    }

    override fun onLeftApplication() {
        onAdClicked()
    }

    override fun onReturnedToApplication() {
    }

    override fun onRewarded(reward: Reward) {
        // Any reward is reported as completion; the Reward's contents are not read.
        onAdCompleted()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is RewardedAd) {
            target.destroy()
        }
    }

    override fun onRequestMainThread() {
        val context = contextService.context
        val ad = RewardedAd(context)
        ad.setBlockId(placement)
        // Set event listener
        ad.setRewardedAdEventListener(this)

        // Create yandex request
        val request = AdRequest.Builder()
        val options = CAS.targetingOptions
        if (options.age > 0) {
            request.setAge(options.age.toString())
        }
        // Gender 1 is male, 2 is female
        when (options.gender) {
            1 -> request.setGender("male")
            2 -> request.setGender("female")
        }
        options.location?.let { request.setLocation(it) }
        ad.loadAd(request.build())

        // The ad is stored only after loadAd is issued, and is held from the moment this method
        // returns.
        rewardedAd = ad
    }

}
