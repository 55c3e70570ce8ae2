package com.cleversolutions.ads

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.cleversolutions.internal.ManagerHolder

/**
 * The app open ad of a manager ID: served by the first network of the manager's settings that
 * has one, once that manager is initialized.
 */
class CASAppOpen(val managerId: String) {
    private var adapter: AppOpenAdAdapter? = null

    fun loadAd(context: Context, isLandscape: Boolean, callback: LoadAdCallback?) {
        // A source found once is kept and reused by later loads.
        val source = adapter ?: ManagerHolder.current.mediationManager
            ?.takeIf { it.managerID == managerId }?.createAppOpenAd(this)
        // A null source is stored too, so the next load asks the manager again.
        adapter = source
        if (source == null) callback?.onAdFailedToLoad(AdError(0, "No app open ad source"))
        else source.loadAd(context, isLandscape, callback)
    }

    fun isAdAvailable(): Boolean = adapter?.isAdAvailable() == true

    fun show(activity: Activity, callback: AdCallback?, immersiveMode: Boolean = false) {
        val source = adapter
        // A show before any load has found a source fails at once.
        if (source == null) callback?.onShowFailed("Not ready")
        else source.show(activity, callback, immersiveMode)
    }
}
