/*
 * Requests and shows FairBid rewarded ads for one placement id and turns SDK callbacks, including
 * completion, into mediation events. The SDK takes a single static listener, so requestAd stores
 * the agent in the companion's map under its placement id, and the companion forwards each
 * callback to that entry. When an ad becomes available its impression data goes to PriceLogger. If
 * the data is still missing, one retry runs 1000 ms later through invoke. A second miss or an
 * exception there fails the load.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.rewarded.RewardedListener
import java.util.concurrent.ConcurrentHashMap

internal class FairBidRewardedAgent(
        private val placementId: String
) : MediationAgent(), RewardedListener, () -> Unit {

    override fun getVersionInfo() = "3.15.1"

    /**
     * With waitImpression true, a miss schedules this agent as the delayed callback; with false, a
     * miss ends the load with a failure, so at most one retry happens.
     */
    private fun tryReportImpression(waitImpression: Boolean) {
        val impressionData = Rewarded.getImpressionData(placementId)
        if (impressionData != null) {
            PriceLogger.logImpression(this, impressionData)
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

    fun checkImpression() {
        try {
            tryReportImpression(false)
        } catch (t: Throwable) {
            onAdFailedToLoad(t.toString())
        }
    }

    override fun invoke() {
        checkImpression()
    }

    override fun isAdReady(): Boolean {
        // Both the base state and the SDK's own availability for the placement must hold.
        return super.isAdReady() && Rewarded.isAvailable(placementId)
    }

    override fun onAvailable(placementId: String) {
        tryReportImpression(true)
    }

    override fun onClick(placementId: String) {
        onAdClicked()
    }

    /**
     * onAdCompleted is reported only when the user watched the ad to its end.
     */
    override fun onCompletion(placementId: String, completed: Boolean) {
        if (completed) onAdCompleted()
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
        // Show failures are reported with a fixed "Internal" reason, whatever the SDK passes in
        // info.
        showFailed("Internal", 0L)
    }

    override fun onUnavailable(placementId: String) {
        onAdFailedToLoad("No Fill")
    }

    override fun requestAd() {
        // The SDK has one static listener: the companion, which hands each callback to the agent
        // that requested its placement last.
        agents[placementId] = this
        Rewarded.setRewardedListener(Companion)
        Rewarded.request(placementId)
    }

    override fun showAd() {
        Rewarded.show(placementId, findActivity())
    }

    private companion object : RewardedListener {
        /**
         * Callbacks for ids with no entry are dropped.
         */
        val agents = ConcurrentHashMap<String, FairBidRewardedAgent>()

        override fun onShow(id: String, info: ImpressionData) { agents[id]?.onShow(id, info) }
        override fun onClick(id: String) { agents[id]?.onClick(id) }
        override fun onHide(id: String) { agents[id]?.onHide(id) }
        override fun onShowFailure(id: String, info: ImpressionData) {
            agents[id]?.onShowFailure(id, info)
        }
        override fun onAvailable(id: String) { agents[id]?.onAvailable(id) }
        override fun onUnavailable(id: String) { agents[id]?.onUnavailable(id) }
        override fun onRequestStart(id: String) { agents[id]?.onRequestStart(id) }
        /**
         * The completed flag is passed through unchanged, so the agent alone decides whether to
         * report completion.
         */
        override fun onCompletion(id: String, completed: Boolean) {
            agents[id]?.onCompletion(id, completed)
        }
    }
}
