/*
 * Requests and shows MoPub rewarded ads through the static `MoPubRewardedAds` API using only a
 * unit ID; no ad object is held. Before loading and before showing, the current context is
 * registered as the activity when it is one.
 */
package com.cleversolutions.adapters.mopub

import android.app.Activity
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.MoPubRewardedAdManager
import com.mopub.mobileads.MoPubRewardedAdManager.RequestParameters
import com.mopub.mobileads.MoPubRewardedAds

class RewardedAgent(val unitId: String) : MediationAgent() {

    override fun getVersionInfo() = "5.17.0"

    private fun attachActivity() {
        // A context that is not an Activity is skipped without error, and the previously
        // registered activity stays in place.
        val activity = context as? Activity
        if (activity != null)
            MoPubRewardedAdManager.updateActivity(activity)
    }

    override fun isAdReady(): Boolean {
        // Readiness is checked by unit ID against the static MoPub state.
        return super.isAdReady() && MoPubRewardedAds.hasRewardedAd(unitId)
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        attachActivity()
        val location = CAS.targetingOptions.location
        val keywords = MoPubAdapter.getUserDataKeywords()
        // The keyword rule matches the other MoPub agents, and the targeting location is passed
        // through as is.
        val parameters = if (keywords.isEmpty())
            RequestParameters("gmext", "", location)
        else
            RequestParameters("", keywords, location)
        MoPubRewardedAds.loadRewardedAd(unitId, parameters)
    }

    override fun showAd() {
        attachActivity()
        MoPubRewardedAds.showRewardedAd(unitId)
    }
}
