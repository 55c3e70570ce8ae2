package com.cleversolutions.ads

/**
 * Result of an ad load.
 */
interface LoadAdCallback {
    fun onAdLoaded()

    fun onAdFailedToLoad(error: AdError)
}
