/*
 * Loads a FairBid banner into a FrameLayout held by this agent and reports its lifecycle to the
 * mediation base class. requestAd checks the size and cache, records loadedSize and schedules
 * onRequestMainThread. onRequestMainThread clears the container, destroys any earlier
 * BannerAdView, sizes a new one in pixels and passes it to the SDK with a fresh MediationRequest.
 * showAd and hideAd only toggle visibility and adDisplayed, while disposeAd and load errors
 * release the view through destroyMainThread, which ends in onDestroyMainThread.
 */
package com.cleversolutions.adapters.fairbid

import android.view.View
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerAdView
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest

internal class FairBidBannerAgent(
    private val spotId: Int
) : MediationBannerAgent(), BannerListener {

    /**
     * Created on the first request when setContainer was not called, then reused by later
     * requests.
     */
    private var adContainer: FrameLayout? = null
    private var bannerView: BannerAdView? = null
    /**
     * Kept so showAd and hideAd can flip its adDisplayed flag; cleared on dispose.
     */
    private var mediationRequest: MediationRequest? = null

    init {
        // The listener is a static SDK setting, so the most recently constructed banner agent
        // receives every banner callback.
        Banner.setBannerListener(this)
    }

    fun setContainer(container: FrameLayout?){
        adContainer = container
    }

    override fun disposeAd() {
        super.disposeAd()
        mediationRequest = null
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun getVersionInfo() = "3.15.1"

    override val view: FrameLayout? get() = adContainer

    override fun hideAd() {
        mediationRequest?.adDisplayed = false
        bannerView?.visibility = View.INVISIBLE
        super.hideAd()
    }

    override fun isAdCached(): Boolean {
        // Becomes false after a non-UNKNOWN error or dispose, because both null the view.
        return super.isAdCached() && bannerView != null
    }

    override fun onClick(placementId: String) {
        onAdClicked()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? BannerAdView)?.apply {
            setBannerListener(null)
            destroy()
        }
    }

    override fun onError(placementId: String, error: BannerError) {
        // An UNKNOWN failure is only logged and the current view is kept; any other failure
        // destroys it and reports the load as failed.
        if (error.failure == RequestFailure.UNKNOWN){
            warning(error.errorMessage)
            return
        }
        destroyMainThread(bannerView)
        bannerView = null
        onAdFailedToLoad(error.errorMessage)
    }

    override fun onLoad(placementId: String) {
        // Loading is not reported here; the view stays GONE until showAd makes it visible.
        log("On Ad loaded. Wait of On Show callback")
    }

    override fun onRequestMainThread() {
        val activity = findActivity()
        val context = contextService.context
        val scale = context.resources.displayMetrics.density
        val container = view ?: FrameLayout(context).also(::setContainer)
        container.removeAllViews()
        try {
            // A failing destroy of the previous view is only logged, so the new request still goes
            // ahead.
            bannerView?.apply {
                setBannerListener(null)
                destroy()
            }
        } catch (ex: Throwable) {
            warning("On destroy last $ex")
        }
        val view = BannerAdView(activity, spotId)
        view.visibility = View.GONE
        view.setInternalBannerOptions(BannerOptions().placeInContainer(container).internalOptions)
        // Sizes are in dp and converted with the screen density, e.g. a 320x50 size at density 2.0
        // gives 640x100 pixels for both container and view.
        val containerParams = FrameLayout.LayoutParams(
            (loadedSize.width * scale).toInt(),
            (loadedSize.height * scale).toInt()
        )
        container.layoutParams = containerParams
        container.addView(
            view,
            FrameLayout.LayoutParams(containerParams.width, containerParams.height)
        )

        val mediationRequest = MediationRequest(Constants.AdType.BANNER, spotId)
        mediationRequest.bannerRefreshInterval = 0

        view.a(spotId, true, mediationRequest)
        mediationRequest.bannerRefreshInterval = 0

        bannerView = view
        this.mediationRequest = mediationRequest
    }

    override fun onRequestStart(placementId: String) {
    }

    override fun onShow(placementId: String, info: ImpressionData) {
        PriceLogger.logImpression(this, info)
    }

    override fun requestAd() {
        // Medium rectangle is rejected before any SDK work.
        if (size == AdSize.MEDIUM_RECTANGLE) {
            onAdWrongSize()
            return
        }
        if (isAdReady()) {
            onAdLoaded()
            return
        }
        // Result is not used here
        findActivity()
        // Must be set before requestMainThread, since onRequestMainThread reads it to size the
        // container.
        loadedSize = size
        requestMainThread()
        super.requestAd()
    }

    override fun showAd() {
        super.showAd()
        mediationRequest?.adDisplayed = true
        bannerView?.visibility = View.VISIBLE
    }
}
