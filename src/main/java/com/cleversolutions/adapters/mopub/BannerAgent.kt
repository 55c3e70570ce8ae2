/*
 * Serves MoPub banners in three slot sizes, each backed by its own unit ID. `requestAd` maps the
 * requested height to a size code. It reuses a ready banner of the same code or records the size
 * and builds a new `MoPubView` on the main thread. The view's callbacks report load, failure and
 * clicks, and they pause or resume the refresh timer while the banner is expanded. Every failure
 * and dispose path destroys the current view on the main thread and clears `bannerView`.
 */
package com.cleversolutions.adapters.mopub

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.mopub.mobileads.MoPubView.BannerAdListener

class BannerAgent(private val unit320: String,
                  private val unit728: String,
                  private val unit300: String) : MediationBannerAgent(), BannerAdListener {

    /**
     * Holds the size code of the last request, starting at -1, which no unit maps to. It lets a
     * repeated request for the same code skip reloading.
     */
    private var sizeCode = -1
    var bannerView: MoPubView? = null

    // 1 - banner, 2 - leaderboard (falls back to banner), 3 - medium rectangle
    private fun unitIdForSize(size: Int): String {
        return when (size) {
            1 -> unit320
            // An empty leaderboard ID falls back to the banner unit, so code 2 yields an empty ID
            // only when `unit320` is also empty.
            2 -> if (unit728.isEmpty()) unit320 else unit728
            3 -> unit300
            else -> ""
        }
    }

    override val view: View? get() = bannerView

    override fun getVersionInfo() = "5.17.0"

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        // Only `MoPubView` targets are destroyed here; other targets get only the base handling.
        if (target is MoPubView) {
            target.destroy()
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onAdFailedToLoad(message: String?, delay: Float) {
        // The failed view is destroyed before the base failure handling runs.
        destroyMainThread(bannerView)
        bannerView = null
        super.onAdFailedToLoad(message, delay)
    }

    override fun requestAd() {
        // Heights are checked in ascending order, for example 50 maps to 1, 60 or 90 map to 2, 100
        // or 250 map to 3, and 300 maps to -1. The value -1 gives an empty unit ID and so a
        // wrong-size result.
        val newSize: Int = when {
            size.height <= 50 -> 1
            size.height <= 90 -> 2
            size.height <= 250 -> 3
            else -> -1
        }
        if (unitIdForSize(newSize).isEmpty()) {
            onAdWrongSize()
            return
        }

        // The same size code with a ready ad reports loaded again without any network request.
        if (sizeCode == newSize && isAdReady()) {
            onAdLoaded()
            return
        }

        sizeCode = newSize
        // The requested size is recorded here, and `onBannerLoaded` later checks the delivered
        // creative against it.
        loadedSize = size
        requestMainThread()
        super.requestAd()
    }

    override fun onRequestMainThread() {
        try {
            // Any earlier view is destroyed before it is replaced. A throw is logged as a warning
            // so the new request still goes ahead.
            bannerView?.destroy()
        } catch (e: Throwable) {
            warning("On destroy error: $e")
        }

        val unitId = unitIdForSize(sizeCode)
        // The unit ID is looked up again from `sizeCode` at the time this runs on the main thread.
        if (unitId.isEmpty()) {
            onAdWrongSize()
            return
        }

        val bannerAd = MoPubView(contextService.context)
        bannerAd.setBannerAdListener(this)
        bannerAd.adUnitId = unitId
        // Autorefresh is turned off, and each new banner goes through `requestAd`.
        bannerAd.setAutorefreshEnabled(false)
        if (isDemo) bannerAd.setTesting(true)

        val keywords = MoPubAdapter.getUserDataKeywords()
        // Exactly one of the two keyword setters gets a non-empty value; the other is set to an
        // empty string.
        if (keywords.isEmpty()) {
            bannerAd.setKeywords("gmext")
            bannerAd.setUserDataKeywords("")
        } else {
            bannerAd.setKeywords("")
            bannerAd.setUserDataKeywords(keywords)
        }
        bannerView = bannerAd
        bannerAd.loadAd()
    }

    override fun onBannerLoaded(banner: MoPubView) {
        val adHeight: Int = banner.adHeight
        val adWidth: Int = banner.adWidth
        // The banner fails if it is larger than the recorded size in either dimension. For
        // example, with a recorded size of 320x50, a 728x90 creative fails with the message
        // "Loaded invalid size (728:90)".
        if (loadedSize.height < adHeight || loadedSize.width < adWidth) {
            onAdFailedToLoad("Loaded invalid size ($adWidth:$adHeight)")
        } else {
            onAdLoaded()
        }
    }

    override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
        onAdFailedToLoad(errorCode?.name)
    }

    override fun onBannerClicked(banner: MoPubView?) {
        onAdClicked()
    }

    override fun onBannerExpanded(banner: MoPubView?) {
        setRefreshTimerPause(true)
    }

    override fun onBannerCollapsed(banner: MoPubView?) {
        setRefreshTimerPause(false)
    }
}
