package com.cleversolutions.ads

/**
 * The state of the ad source that serves an impression.
 */
interface AdStatusHandler {
    val adType: AdType
    val versionInfo: String
    val identifier: String
    val status: String
    val error: String
    val isAdCached: Boolean

    fun toggleIgnoreMode()
}
