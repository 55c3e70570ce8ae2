package com.cleversolutions.ads

/**
 * Events of one ad impression.
 */
interface AdCallback {
    /**
     * ad is the source serving this impression, for its identifier and state.
     */
    fun onShown(ad: AdStatusHandler)

    fun onShowFailed(message: String)

    fun onClicked()

    /** The user earned the reward of a rewarded ad. */
    fun onComplete()

    fun onClosed()
}
