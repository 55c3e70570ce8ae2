/*
 * Wraps one Audience Network interstitial for the mediation layer. requestAd defers to the main
 * thread, where onRequestMainThread builds a fresh InterstitialAd and loads it with this class as
 * listener. Readiness is checked on the main thread against the ad's loaded and invalidated flags.
 * Callbacks are forwarded to the base class, and on dismissal or error the ad is destroyed and the
 * field cleared.
 */
package com.cleversolutions.adapters.audiencenet

import com.cleversolutions.ads.mediation.MediationAgent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialAgent(private val placementId: String) : MediationAgent(),
    InterstitialAdListener {

    private var interstitialAd: InterstitialAd? = null

    override fun getVersionInfo(): String {
        return "6.5.0"
    }

    override fun isAdReady(): Boolean {
        // The base state and the main-thread check of the SDK object must both pass.
        return super.isAdReady() && checkAdReadyMainThread()
    }

    override fun isAdReadyMainThread(): Boolean {
        val ad = interstitialAd
        return ad != null && ad.isAdLoaded && !ad.isAdInvalidated
    }

    override fun disposeAd() {
        super.disposeAd()
        // The SDK object is released and the reference dropped, so isAdReadyMainThread reports
        // false afterwards.
        destroyMainThread(interstitialAd)
        interstitialAd = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is InterstitialAd) target.destroy()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // A new ad object is created for every request; any earlier one is destroyed first.
        interstitialAd?.destroy()
        // The activity found here is the one the new SDK ad is bound to.
        val ad = InterstitialAd(findActivity(), placementId)
        interstitialAd = ad
        // Request an ad
        ad.loadAd(
            ad.buildLoadAdConfig()
                .withAdListener(this)
                .build()
        )
    }

    override fun showAd() {
        interstitialAd!!.show()
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        onAdShown()
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        // The reference is cleared before onAdClosed, so the dismissed ad can never be reported as
        // ready again and each show needs a new request.
        destroyMainThread(interstitialAd)
        interstitialAd = null
        onAdClosed()
    }

    override fun onLoggingImpression(ad: Ad?) {
    }

    override fun onAdLoaded(ad: Ad?) {
        onAdLoaded()
    }

    override fun onAdClicked(ad: Ad?) {
        onAdClicked()
    }

    override fun onError(ad: Ad?, e: AdError?) {
        // On a load error the half-built ad is discarded the same way; a null error still reports
        // a failure, using a fixed message.
        destroyMainThread(interstitialAd)
        interstitialAd = null
        if (e == null) onAdFailedToLoad("Error is NULL")
        else onAdFailedToLoad(e.errorMessage + " Code " + e.errorCode, 180f)
    }

}
