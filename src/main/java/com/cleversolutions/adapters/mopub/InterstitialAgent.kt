/*
 * Loads and shows MoPub interstitials for one unit ID. Each request, on the main thread, destroys
 * the previous `MoPubInterstitial`, builds a new one for the current activity, applies test mode
 * and keywords, and starts loading. The listener callbacks map directly to the agent's loaded,
 * failed, shown, clicked and closed events. Disposal destroys the held instance through
 * `destroyMainThread` and clears the field.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener

class InterstitialAgent(private val unitId: String) : MediationAgent(), InterstitialAdListener {
    private var interstitial: MoPubInterstitial? = null

    override fun getVersionInfo() = "5.17.0"

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Only `MoPubInterstitial` targets are destroyed; anything else gets only the base
        // handling.
        if (target is MoPubInterstitial) {
            target.destroy()
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(interstitial)
        interstitial = null
    }

    override fun isAdCached(): Boolean {
        // The ad counts as cached only after a request has created an instance.
        return super.isAdCached() && interstitial != null
    }

    override fun isAdReady(): Boolean {
        // A null instance gives false.
        return super.isAdReady() && interstitial?.isReady == true
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        try {
            // A throw from destroying the old instance is logged as a warning and the new load
            // goes ahead.
            interstitial?.destroy()
        } catch (e: Throwable) {
            warning("Destroy view error: $e")
        }
        // The instance is bound to the activity that `findActivity()` returns when the request
        // runs.
        val ad = MoPubInterstitial(findActivity(), unitId)
        ad.setInterstitialAdListener(this)
        if (isDemo) ad.setTesting(true)
        val keywords = MoPubAdapter.getUserDataKeywords()
        // When the user-data keywords are empty, only the plain keyword string is set; otherwise
        // only the user-data keywords are set.
        if (keywords.isEmpty()) {
            ad.setKeywords("gmext")
            ad.setUserDataKeywords("")
        } else {
            ad.setKeywords("")
            ad.setUserDataKeywords(keywords)
        }
        interstitial = ad
        ad.load()
    }

    override fun showAd() {
        // The non-null assertion relies on a request having run before `showAd`.
        interstitial!!.show()
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        onAdLoaded()
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
        onAdFailedToLoad(errorCode?.name)
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        onAdShown()
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        onAdClicked()
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        onAdClosed()
    }
}
