package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.LoadAdCallback

/**
 * A network's app open ad, loaded and shown for a CASAppOpen.
 */
interface AppOpenAdAdapter {
    fun isAdAvailable(): Boolean

    fun loadAd(context: Context, isLandscape: Boolean, callback: LoadAdCallback?)

    /**
     * immersiveMode is the flag passed to CASAppOpen.show, false by default.
     */
    fun show(activity: Activity, callback: AdCallback?, immersiveMode: Boolean)
}
