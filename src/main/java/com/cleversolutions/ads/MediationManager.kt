package com.cleversolutions.ads

import android.app.Activity

/**
 * Ad source management and ad provision of the application.
 */
interface MediationManager {
    var bannerSize: AdSize

    /** Content of the last page ad, shown as the last interstitial when no network is ready. */
    var lastPageAdContent: LastPageAdContent?

    val isInterstitialReady: Boolean

    val isRewardedAdReady: Boolean

    fun showInterstitial(activity: Activity, callback: AdCallback?)

    fun showRewardedAd(activity: Activity, callback: AdCallback?)
}
