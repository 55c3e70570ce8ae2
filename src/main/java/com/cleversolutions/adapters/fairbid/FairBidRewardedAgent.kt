package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.rewarded.RewardedListener

/**
 * Rewarded agent for one placement. It also serves as a zero-argument callback for the delayed
 * impression check.
 */
internal class FairBidRewardedAgent(
        private val placementId: String
) : MediationAgent(), RewardedListener, () -> Unit {

    override fun getVersionInfo() = "3.15.1"

    /**
     * When waitImpression is true and the data is missing, a single recheck is scheduled in 1000
     * ms. That recheck passes false, so a second miss becomes a load failure rather than another
     * retry.
     */
    private fun tryReportImpression(waitImpression: Boolean) {
        val currentRewarded = Rewarded.getImpressionData(placementId)
        if (currentRewarded != null) {
            PriceLogger.logImpression(this, currentRewarded)
            return
        }
        when (waitImpression) {
            true -> {
                warning("Loaded but Impression Data is null")
                CASHandler.main(1000, this)
            }
            false -> onAdFailedToLoad("Loaded but Impression Data is null")
        }
    }

    /**
     * Any exception from the SDK lookup is turned into a load failure instead of propagating to
     * the handler.
     */
    fun checkImpression() {
        try {
            tryReportImpression(false)
        } catch (t: Throwable) {
            onAdFailedToLoad(t.toString())
        }
    }

    /**
     * Called by CASHandler.main after the 1000 ms delay.
     */
    override fun invoke() {
        checkImpression()
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && Rewarded.isAvailable(placementId)
    }

    override fun onAvailable(placementId: String) {
        tryReportImpression(true)
    }

    override fun onClick(placementId: String) {
        onAdClicked()
    }

    /**
     * onAdCompleted is reported whatever the value of completed.
     */
    override fun onCompletion(placementId: String, completed: Boolean) {
        onAdCompleted()
    }

    override fun onHide(placementId: String) {
        onAdClosed()
    }

    override fun onRequestStart(placementId: String) {
    }

    override fun onShow(placementId: String, info: ImpressionData) {
        onAdShown()
    }

    override fun onShowFailure(placementId: String, info: ImpressionData) {
        showFailed("Internal", 0L)
    }

    override fun onUnavailable(placementId: String) {
        onAdFailedToLoad("No Fill")
    }

    override fun requestAd() {
        // The static listener is re-registered on every request, so this agent receives the
        // callbacks for its placement.
        Rewarded.setRewardedListener(this)
        Rewarded.request(placementId)
    }

    override fun showAd() {
        Rewarded.show(placementId, findActivity())
    }

}
