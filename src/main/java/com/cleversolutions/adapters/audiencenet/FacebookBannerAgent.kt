/*
 * Loads and holds a single Audience Network banner view, sized to whichever of three fixed heights
 * is nearest the requested size. requestAd picks the size, then reuses a still-valid view or
 * creates a new one, and starts loading with this class as listener. SDK callbacks then report
 * load, click or failure to the base class. Failed or disposed views are destroyed and the field
 * is cleared, so the next request builds a fresh view.
 */
package com.cleversolutions.adapters.audiencenet

import android.graphics.Point
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class FacebookBannerAgent(private val placementId: String) : MediationBannerAgent(), AdListener {

    private var adView: AdView? = null

    override fun getVersionInfo(): String {
        return "6.5.0"
    }

    override fun isAdReady(): Boolean {
        // Ready only when the base state agrees, a view exists and the SDK has not invalidated it.
        val view = view
        return super.isAdReady() && view != null && !view.isAdInvalidated
    }

    override val view: AdView? get() {
        return adView
    }

    fun setAdView(value: AdView?) {
        adView = value
    }

    override fun disposeAd() {
        super.disposeAd()
        // Resetting the index forces requestAd to run size selection again on the next request.
        loadedSizeIndex = -1
        destroyMainThread(view)
        setAdView(null)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)

        if (target is AdView) target.destroy()
    }

    override fun requestAd() {
        // Size selection runs only when the requested size changed or no index is recorded. For
        // example, a 320-wide request is matched against 320x50, 320x90 and 320x250, and a
        // negative result ends the request without any callback.
        if (loadedSize != size || loadedSizeIndex < 0) {
            val width = size.width
            val index = findClosestSize(
                Point(width, 50),  // AdSize.BANNER_HEIGHT_50
                Point(width, 90),  // AdSize.BANNER_HEIGHT_90
                Point(width, 250) // AdSize.RECTANGLE_HEIGHT_250
            )
            if (index < 0) {
                return
            }
        }
        // A still-valid view is reported as loaded again without making a new network request.
        if (isAdReady()) {
            onAdLoaded()
            return
        }
        var view = view
        if (view == null) {
            // The view's fixed AdSize follows loadedSizeIndex; an index outside 0 to 2 is reported
            // as a wrong size, and nothing is loaded.
            val adSize = when (loadedSizeIndex) {
                0 -> AdSize.BANNER_HEIGHT_50
                1 -> AdSize.BANNER_HEIGHT_90
                2 -> AdSize.RECTANGLE_HEIGHT_250
                else -> {
                    onAdWrongSize()
                    return
                }
            }
            view = AdView(context, placementId, adSize)
            setAdView(view)
        }
        // Request an ad
        view.loadAd(view.buildLoadAdConfig().withAdListener(this).build())
        super.requestAd()
    }

    override fun onLoggingImpression(ad: Ad?) {
    }

    override fun onAdLoaded(ad: Ad?) {
        onAdLoaded()
    }

    override fun onAdClicked(ad: Ad?) {
        onAdClicked()
    }

    /**
     * The failed view is destroyed and cleared so the next request creates a new one; the reported
     * text joins the SDK message and error code.
     */
    override fun onError(ad: Ad?, e: AdError?) {
        destroyMainThread(view)
        setAdView(null)
        if (e == null) onAdFailedToLoad("Error is NULL")
        else onAdFailedToLoad(e.errorMessage + " Code " + e.errorCode, 180f)
    }

}
