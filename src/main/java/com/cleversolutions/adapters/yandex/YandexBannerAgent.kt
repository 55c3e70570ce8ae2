/*
 * Wraps a Yandex BannerAdView as a mediation banner. requestAd either reuses a ready ad or records
 * the requested size and hands off to onRequestMainThread, which replaces any previous view, sets
 * its block id, size and targeting, and starts the load. The agent is its own view listener, so
 * load results, clicks and app switches come back here. Failures and disposal destroy the view
 * through destroyMainThread, whose onDestroyMainThread step detaches the listener before
 * destroying it. bannerView is the single view that all these paths read and clear.
 */
package com.cleversolutions.adapters.yandex

import android.graphics.Point
import android.view.View
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds

class YandexBannerAgent(private val placement: String) : MediationBannerAgent(), BannerAdEventListener {

    var bannerView: BannerAdView? = null

    override fun getVersionInfo(): String =
        MobileAds.getLibraryVersion()

    override val view: View?
        get() = bannerView

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        // Destroy unused view
        destroyMainThread(bannerView)
        bannerView = null

        // Error code 4 is reported as no fill
        if (error.code == 4)
            onAdFailedToLoad("No Fill")
        else onAdFailedToLoad(error.description)
    }

    override fun onLeftApplication() {
        // Leaving the application is reported as a click.
        onAdClicked()
        // Pause refresh timer while the user is outside the application
        refreshTimerPause = true
    }

    override fun onReturnedToApplication() {
        // Resume refresh timer after user action back to application
        refreshTimerPause = false
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is BannerAdView) {
            // The listener is cleared first so the destroyed view cannot call back into this
            // agent.
            target.setBannerAdEventListener(null)
            target.destroy()
        }
    }

    override fun requestAd() {
        // A banner that is already ready is reported as loaded again, and no new view is created.
        if (isAdReady()) {
            onAdLoaded()
        } else {
            // loadedSize must be set before requestMainThread, because onRequestMainThread reads
            // it to size the new view.
            loadedSize = size
            requestMainThread()
            super.requestAd()
        }
    }

    private fun resolveBlockId(): String {
        // Outside demo mode the configured placement is used unchanged.
        if (!isDemo) return placement

        // In demo mode the closest of three candidate sizes picks the demo block; a result of 1 or
        // 2 selects the matching block, and any other result falls back to the first one.
        return when (findClosestSize(Point(320, 50), Point(728, 90), Point(300, 250))) {
            1 -> "R-M-DEMO-728x90"
            2 -> "R-M-DEMO-300x250"
            else -> "R-M-DEMO-320x50"
        }
    }

    override fun onRequestMainThread() {
        // Destroy unused view to prevent leak
        bannerView?.let {
            try {
                it.setBannerAdEventListener(null)
                it.destroy()
            } catch (e: Throwable) {
                // A failure while destroying the old view is only logged, so the new request still
                // goes ahead.
                warning("Destroy view: $e")
            }
        }

        val context = contextService.context
        val view = BannerAdView(context)
        // The field is replaced before loading so that callbacks, disposeAd and failure handling
        // all act on this new view.
        bannerView = view
        // Define a banner block
        view.setBlockId(resolveBlockId())
        // Configure banner size
        if (loadedSize.isAdaptive) view.adSize = AdSize.flexibleSize(loadedSize.width, loadedSize.height)
        else view.adSize = AdSize(loadedSize.width, loadedSize.height)
        // Set banner event listener
        view.setBannerAdEventListener(this)

        // Create yandex request
        val request = AdRequest.Builder()
        val options = CAS.targetingOptions
        // Age is sent only when it is positive, converted to a string.
        if (options.age > 0) {
            request.setAge(options.age.toString())
        }
        // Gender 1 is male, 2 is female
        when (options.gender) {
            1 -> request.setGender("male")
            2 -> request.setGender("female")
        }
        // Location is added only when the targeting options provide one.
        options.location?.let { request.setLocation(it) }
        // The result arrives later through onAdLoaded or onAdFailedToLoad on this agent.
        view.loadAd(request.build())
    }
}
