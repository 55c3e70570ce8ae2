package com.cleversolutions.ads.mediation

import android.graphics.Point
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.basement.CASHandler

/**
 * One banner ad of one network entry: the core sets [size] before each load, and [showAd] puts
 * the network's [view] into the banner view.
 */
abstract class MediationBannerAgent(
    /** False keeps the refresh timer off for this banner. */
    var isRefreshable: Boolean,
    /** The loading mode the network's banner is made for. */
    val loadingMode: Int
) : MediationAgent() {

    /**
     * Refreshable, with loading mode 2.
     */
    constructor() : this(true, 2)

    /**
     * While null, showAd throws "No ad view".
     */
    open val view: View?
        get() = null

    /** The size the core asks for. */
    var size: AdSize = AdSize.default

    /** The size the network's view was loaded for. */
    var loadedSize: AdSize = AdSize(0, 0)

    /** The index of the candidate chosen by [findClosestSize], -1 while none. */
    var loadedSizeIndex: Int = -1

    /** True when this banner's price is above the others'; the core compares no prices, so it stays false. */
    var isOverpriced: Boolean = false
        /**
         * Only this module sets it.
         */
        internal set

    /** The banner view the core shows this agent in. */
    internal var bannerContainer: ViewGroup? = null

    /** The refresh timer waits while true. */
    @set:JvmName("setRefreshTimerPauseValue")
    var refreshTimerPause: Boolean = false

    /**
     * The property setter is renamed, so from Java setRefreshTimerPause(boolean) is this function.
     */
    fun setRefreshTimerPause(pause: Boolean) {
        refreshTimerPause = pause
    }

    /**
     * Chooses the largest candidate (width x height in dp) that fits in [size], keeps [size] as
     * [loadedSize] and the candidate's index as [loadedSizeIndex]; -1 and a wrong-size failure
     * when none fits.
     */
    fun findClosestSize(vararg sizes: Point): Int {
        // loadedSize becomes size even when no candidate fits.
        loadedSize = size
        loadedSizeIndex = -1
        // Starting at 0 means a candidate with zero area never wins, and a tie keeps the earlier
        // index.
        var bestArea = 0
        sizes.forEachIndexed { index, point ->
            val area = point.x * point.y
            // For size 728x250 the medium rectangle (75000) beats the leaderboard (65520), giving
            // index 2; for 320x50 only the banner fits, giving 0.
            if (point.x <= size.width && point.y <= size.height && area > bestArea) {
                bestArea = area
                loadedSizeIndex = index
            }
        }
        // A miss reports the load failure here, so callers only need to return.
        if (loadedSizeIndex < 0) onAdWrongSize()
        return loadedSizeIndex
    }

    /** [findClosestSize] among the standard sizes: 0 banner, 1 leaderboard, 2 medium rectangle. */
    fun validateSize(): Boolean = findClosestSize(
        Point(AdSize.BANNER.width, AdSize.BANNER.height),
        Point(AdSize.LEADERBOARD.width, AdSize.LEADERBOARD.height),
        Point(AdSize.MEDIUM_RECTANGLE.width, AdSize.MEDIUM_RECTANGLE.height)
    ) >= 0

    /** The network cannot serve [size]: the load fails and the next network is tried. */
    fun onAdWrongSize() {
        onAdFailedToLoad("Not supported size $size")
    }

    /** Puts [view] into the banner view, centred; called on the main thread. */
    override fun showAd() {
        // Checked on the calling thread, so a missing container or view throws and startShowing
        // reports a show failure.
        val container = bannerContainer ?: throw IllegalStateException("No banner view")
        val adView = view ?: throw IllegalStateException("No ad view")
        // Work posted from another thread runs later, so its throws are not caught by
        // startShowing.
        onMain {
            // One ad view at a time: a view shown before (this agent's last one) is taken out.
            for (i in container.childCount - 1 downTo 0) {
                // Walking backwards keeps the indexes not yet visited valid while views are
                // removed.
                if (container.getChildAt(i) !== adView) container.removeViewAt(i)
            }
            // A view that is already a child is not added again and keeps its layout params.
            if (adView.parent !== container) {
                (adView.parent as? ViewGroup)?.removeView(adView)
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                container.addView(adView, params)
            }
            adView.visibility = View.VISIBLE
        }
    }

    open fun hideAd() {
        // By default hiding only detaches the view.
        detachView()
    }

    /** Removes [view] from its parent. */
    fun detachView() {
        val adView = view ?: return
        onMain {
            (adView.parent as? ViewGroup)?.removeView(adView)
        }
    }

    private fun onMain(action: () -> Unit) {
        // Runs at once on the main thread, otherwise it is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else CASHandler.main(0, action)
    }

    /** The refresh timer fired, before the reload; the core ignores the returned seconds. */
    open fun onRefreshed(): Float = adSettings.bannerRefreshInterval.toFloat()
}
