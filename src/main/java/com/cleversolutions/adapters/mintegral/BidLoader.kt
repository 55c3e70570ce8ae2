package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.BidListener
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

/**
 * The bid tokens of one agent. A fresh token is handed out once: a load that fails with it bids
 * again. The token of a loaded ad is saved and used by the agent's loads until reset (expiry).
 */
class BidLoader(private val agent: MediationAgent) : BidListener {
    /**
     * fresh holds a bid's token not yet handed out; handedOut holds the token of the load in
     * progress, kept on save.
     */
    private var fresh: String? = null
    private var handedOut: String? = null
    private var saved: String? = null
    private var bidding = false

    /** The token to load from, or null while a bid runs; the bid's answer loads the agent again. */
    fun getBidToken(params: CommonBidRequestParams): String? {
        // A saved token takes precedence over a fresh token and over bidding.
        saved?.let { return it }
        fresh?.let {
            // Cleared, so a load that fails with this token bids again instead of reusing it.
            fresh = null
            handedOut = it
            return it
        }
        // Only one bid runs at a time; calls made while it runs return null.
        if (!bidding) {
            bidding = true
            val manager = BidManager(params)
            manager.setBidListener(this)
            manager.bid()
        }
        return null
    }

    override fun onSuccess(bidToken: String) {
        bidding = false
        fresh = bidToken
        // The reload calls getBidToken, which hands out the new token.
        agent.startLoading()
    }

    override fun onFailed(message: String) {
        bidding = false
        // Without a token the load fails.
        agent.onAdFailedToLoad(message)
    }

    /** The handed-out token loaded the agent's ad. */
    fun save(context: Context?) {
        // A save with nothing handed out keeps the previous saved token.
        saved = handedOut ?: saved
        handedOut = null
    }

    /** The saved token expired with its ad: the next load bids again. */
    fun reset(context: Context?) {
        // fresh and handedOut are left as they are.
        saved = null
    }
}
