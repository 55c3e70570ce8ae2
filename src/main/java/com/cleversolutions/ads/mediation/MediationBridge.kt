package com.cleversolutions.ads.mediation

/**
 * A network's ad served from a bid response and driven by its agent.
 */
interface MediationBridge {
    /**
     * Loads the ad from the given data, which may be null.
     */
    fun requestAd(data: String?)

    /** Throws when the ad cannot be shown. */
    fun showAd()

    fun disposeAd()
}
