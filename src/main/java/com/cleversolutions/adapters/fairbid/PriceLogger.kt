package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationAgent
import com.fyber.fairbid.ads.ImpressionData

/**
 * Turns a FairBid impression into a price report followed by a loaded callback. A non-USD currency
 * only warns. Undisclosed accuracy reports no price, a positive payout is reported scaled by 1000,
 * and anything else falls back to a tiny floor.
 */
object PriceLogger {

    @JvmStatic
    fun logImpression(agent: MediationAgent, info: ImpressionData) {
        if (info.currency != "USD") {
            agent.warning("Loaded in not supported price currency: ${info.currency}")
        }
        val bidderName = "${info.demandSource} with ${info.priceAccuracy} accuracy"
        when {
            info.priceAccuracy == ImpressionData.PriceAccuracy.UNDISCLOSED -> {
                agent.warning("Loaded with unknown price by $bidderName")
            }
            info.netPayout > 0.0 -> {
                agent.log("Loaded price %.6f by ".format(info.netPayout) + bidderName)
                // For example, a net payout of 0.002 is reported as 2.0.
                agent.onAdFetched(info.netPayout * 1000.0)
            }
            else -> {
                agent.warning("Loaded with zero price by $bidderName")
                agent.onAdFetched(0.0001)
            }
        }
        agent.onAdLoaded()
    }
}
