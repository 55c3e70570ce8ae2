/*
 * Loads and shows a Yandex interstitial for the mediation layer. requestAd routes to
 * onRequestMainThread, which builds a new InterstitialAd with the placement, targeting and this
 * agent as listener, then stores it in interstitialAd. Readiness needs the base check, a network
 * connection and the ad reporting itself loaded on the main thread. Failure, dismissal and
 * disposal each destroy the stored ad and clear the field, so a new request is needed before the
 * next show.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

class YandexInterstitialAgent(private val placement: String) : MediationAgent(), InterstitialAdEventListener {

    private var interstitialAd: InterstitialAd? = null

    override fun getVersionInfo(): String =
        MobileAds.getLibraryVersion()

    override fun isAdCached(): Boolean =
        super.isAdCached() && interstitialAd != null

    override fun isAdReady(): Boolean =
        super.isAdReady()
                && CASHandler.isNetworkConnected()
                && checkAdReadyMainThread()

    override fun isAdReadyMainThread(): Boolean =
        interstitialAd?.isLoaded ?: false

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(interstitialAd)
        interstitialAd = null
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        destroyMainThread(interstitialAd)
        interstitialAd = null

        // Error code 4 is reported as no fill
        if (error.code == 4)
            onAdFailedToLoad("No Fill")
        else onAdFailedToLoad(error.description)
    }

    override fun onAdDismissed() {
        destroyMainThread(interstitialAd)
        interstitialAd = null

        // The field is cleared before onAdClosed, so isAdCached already returns false while the
        // close is handled.
        onAdClosed()
    }

    override fun onLeftApplication() {
        onAdClicked()
    }

    override fun onReturnedToApplication() {
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is InterstitialAd) {
            target.destroy()
        }
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val context = contextService.context
        val ad = InterstitialAd(context)
        ad.setBlockId(placement)
        // Set event listener
        ad.setInterstitialAdEventListener(this)

        // Create Yandex request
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
        interstitialAd = ad
    }

    override fun showAd() {
        // A stored ad is required here; if the field was cleared, the non-null assertion throws.
        interstitialAd!!.show()
    }
}
