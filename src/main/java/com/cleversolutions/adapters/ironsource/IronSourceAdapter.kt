/*
 * Connects IronSource demand-only interstitial and rewarded ads, and its regular banner ads, to
 * the CAS mediation layer. initMain applies privacy settings and then posts the adapter itself, as
 * a () -> Unit, to the main handler, so initSdk runs later and sets the targeting segment before
 * starting the SDK on a worker thread. IronSource reports interstitial and rewarded events to the
 * single adapter instance with a unit id. The adapter finds the matching agent in a map keyed by
 * that id and forwards the event. Banner events go straight to the single BannerAgent, which owns
 * its IronSourceBannerLayout and its size mapping.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.logger.IronSourceLogger
import com.ironsource.mediationsdk.logger.LogListener
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.utils.ContextProvider
import com.ironsource.mediationsdk.utils.IronSourceUtils

class IronSourceAdapter : MediationAdapter("IronSource"), ISDemandOnlyInterstitialListener,
        ISDemandOnlyRewardedVideoListener, Application.ActivityLifecycleCallbacks, LogListener,
        () -> Unit {

    /**
     * Written only inside CASHandler.main blocks and read by SDK callbacks. A later agent with the
     * same unit id replaces the earlier entry, and events for ids that are not yet registered are
     * dropped.
     */
    private val interstitialAgents = LinkedHashMap<String, InterstitialAgent>()
    private val rewardedAgents = LinkedHashMap<String, RewardedAgent>()
    /**
     * Holds at most one banner agent, because initBanner throws if one already exists.
     */
    private var bannerAgent: BannerAgent? = null

    override fun getVersionAndVerify(): String {
        return IronSourceUtils.getSDKVersion()
    }

    override fun getRequiredVersion(): String {
        // Fixed minimum SDK version string that this adapter declares.
        return "7.1.6"
    }

    override fun initMain() {
        // Without an app key nothing is registered or initialized, and failure is reported at
        // once.
        if (appID.isEmpty()) {
            onInitialized(false, "Empty App ID")
            return
        }
        // Registers for lifecycle callbacks so that resume and pause reach IronSource.
        contextService.activity.application.registerActivityLifecycleCallbacks(this)

        onDebugModeChanged(settings.debugMode)
        IronSource.setISDemandOnlyInterstitialListener(this)
        IronSource.setISDemandOnlyRewardedVideoListener(this)

        // Values from the IS_ccpa and IS_gdpr metadata take precedence over the CAS settings. For
        // example, IS_ccpa "0" sends do_not_sell "false" and any other value sends "true". Without
        // metadata, ccpaStatus 2 sends "false", any other nonzero value sends "true", and 0 sends
        // nothing.
        val ccpa = getMetaData("IS_ccpa")
        if (ccpa != null) {
            IronSource.setMetaData("do_not_sell", if (ccpa == "0") "false" else "true")
        } else if (settings.ccpaStatus != 0) {
            IronSource.setMetaData("do_not_sell", if (settings.ccpaStatus == 2) "false" else "true")
        }
        // taggedAudience 1 marks the app as child directed; any other nonzero value sends "false";
        // 0 leaves it unset.
        if (settings.taggedAudience != 0) {
            IronSource.setMetaData("is_child_directed", if (settings.taggedAudience == 1) "true" else "false")
        }
        // IS_gdpr "1" grants consent and any other value denies it. Otherwise userConsent 1
        // grants, another nonzero value denies, and 0 leaves consent unset.
        val consent = getMetaData("IS_gdpr")
        if (consent != null) {
            IronSource.setConsent(consent == "1")
        } else if (settings.userConsent != 0) {
            IronSource.setConsent(settings.userConsent == 1)
        }

        // Posts this adapter as a function to the main handler, where invoke calls initSdk after
        // the current work finishes.
        CASHandler.main(0L, this)
    }

    override fun invoke() {
        initSdk()
    }

    fun initSdk() {
        try {
            // A segment is sent only when age or gender is set, so an empty segment never reaches
            // the SDK. Any failure here is logged and does not stop initialization.
            val options = CAS.targetingOptions
            val segment = IronSourceSegment()
            var needSetSegment = false
            if (options.age != 0) {
                needSetSegment = true
                segment.setAge(options.age)
            }
            // Gender codes: 1 - male, 2 - female
            if (options.gender == 1) {
                needSetSegment = true
                segment.gender = "male"
            } else if (options.gender == 2) {
                needSetSegment = true
                segment.gender = "female"
            }
            if (needSetSegment) IronSource.setSegment(segment)
        } catch (e: Throwable) {
            warning("Set Segment failed: $e")
        }

        // The SDK is initialized off the main thread with only the interstitial and rewarded
        // demand-only units. The current activity, if any, is handed to ContextProvider first. An
        // exception reports initialization as failed.
        CASHandler.runOnWorker {
            try {
                contextService.activityOrNull?.let { ContextProvider.getInstance().updateActivity(it) }
                IronSource.initISDemandOnly(contextService.application, appID,
                        IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO)
                onInitializeDelayed()
            } catch (e: Throwable) {
                onInitialized(false, e.localizedMessage ?: "Exception on init")
            }
        }
    }

    override fun prepareSettings(info: MediationInfo) {
        // Fills appID from the mediation info only when it has not already been set.
        info.setLoadingModeDefault(2)
        if (appID.isEmpty()) {
            appID = info.getString("appId", "YOUR_IRONSOURCE_APP_KEY", "")
        }
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        // When enabled, also registers this adapter as the log listener, so onLog forwards SDK
        // messages.
        IronSource.setAdaptersDebug(enabled)
        if (enabled) {
            IronSource.setLogListener(this)
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        if (bannerAgent != null) {
            throw Exception("Already exist")
        }
        // Banners use the regular IronSource init for the BANNER unit on the current activity,
        // separate from the demand-only init in initSdk.
        val placement = info.getString("banner_Placement", "", "")

        IronSource.init(contextService.activity, appID, IronSource.AD_UNIT.BANNER)
        return BannerAgent(placement).also {
            bannerAgent = it
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Falls back to unit id "0" when inter_Id is missing.
        val unitId = info.getString("inter_Id", "0", null)

        return InterstitialAgent(unitId).also { agent ->
            CASHandler.main {
                // Registration runs on the main handler, so a callback that arrives before this
                // block runs finds no agent.
                interstitialAgents[agent.unitId] = agent
            }
        }
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        // Falls back to unit id "0" when reward_Id is missing.
        val unitId = info.getString("reward_Id", "0", null)

        return RewardedAgent(unitId).also { agent ->
            CASHandler.main {
                rewardedAgents[agent.unitId] = agent
            }
        }
    }

    // IS life cycle
    override fun onActivityResumed(activity: Activity) {
        try {
            // Skips IronSource's own activities and forwards only the host app's activities.
            // Exceptions are logged, not rethrown.
            if (!activity.localClassName.startsWith("com.ironsource.sdk.")) {
                IronSource.onResume(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catched IronSource", e)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            if (!activity.localClassName.startsWith("com.ironsource.sdk.")) {
                IronSource.onPause(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catched IronSource", e)
        }
    }

    // Interstitial Listener
    override fun onInterstitialAdReady(adId: String?) {
        // Each listener method looks up the agent by unit id; a null or unknown id makes the call
        // a no-op.
        interstitialAgents[adId]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(adId: String?, e: IronSourceError?) {
        handleLoadFailure(interstitialAgents[adId], e)
    }

    override fun onInterstitialAdOpened(adId: String?) {
        interstitialAgents[adId]?.onAdShown()
    }

    override fun onInterstitialAdClosed(adId: String?) {
        interstitialAgents[adId]?.onAdClosed()
    }

    override fun onInterstitialAdShowFailed(adId: String?, e: IronSourceError?) {
        // Uses "Internal" when the SDK gives no error message.
        interstitialAgents[adId]?.showFailed(e?.errorMessage ?: "Internal", 0L)
    }

    override fun onInterstitialAdClicked(adId: String?) {
        interstitialAgents[adId]?.onAdClicked()
    }

    // Rewarded Listener
    override fun onRewardedVideoAdLoadSuccess(adId: String?) {
        rewardedAgents[adId]?.onAdLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(adId: String?, e: IronSourceError?) {
        handleLoadFailure(rewardedAgents[adId], e)
    }

    override fun onRewardedVideoAdOpened(adId: String?) {
        rewardedAgents[adId]?.onAdShown()
    }

    override fun onRewardedVideoAdClosed(adId: String?) {
        rewardedAgents[adId]?.onAdClosed()
    }

    override fun onRewardedVideoAdShowFailed(adId: String?, e: IronSourceError?) {
        rewardedAgents[adId]?.showFailed(e?.errorMessage ?: "Internal", 0L)
    }

    override fun onRewardedVideoAdClicked(adId: String?) {
        rewardedAgents[adId]?.onAdClicked()
    }

    override fun onRewardedVideoAdRewarded(adId: String?) {
        // The rewarded callback marks the ad as completed so the reward can be granted.
        rewardedAgents[adId]?.onAdCompleted()
    }

    /**
     * Maps IronSource error codes to CAS failure reports. For example, 606 becomes "No Fill", 1004
     * becomes "Empty Waterfall" and 520 becomes "No Internet". Code 600 passes the SDK message
     * with an extra value of 10, and 506 or 527 pass it with 120. A null error leaves the code
     * null, so it falls into the last branch with a null message.
     */
    private fun handleLoadFailure(agent: MediationAgent?, e: IronSourceError?) {
        if (agent == null) return
        val code = e?.errorCode
        if (code == 509 || code == 510 || code == 606 || code == 610) {
            agent.onAdFailedToLoad("No Fill")
        } else if (code == 600) {
            agent.onAdFailedToLoad(e!!.errorMessage, 10f)
        } else if (code == 1004) {
            agent.onAdFailedToLoad("Empty Waterfall")
        } else if (code == 520) {
            agent.onAdFailedToLoad("No Internet")
        } else if (code == 506 || code == 527) {
            agent.onAdFailedToLoad(e!!.errorMessage, 120f)
        } else {
            agent.onAdFailedToLoad(e?.errorMessage)
        }
    }

    private class InterstitialAgent(val unitId: String) : MediationAgent() {

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        override fun isAdReady(): Boolean {
            // Ready only when the base state, network connectivity and the SDK's readiness for
            // this unit id all agree.
            return super.isAdReady() && CASHandler.isNetworkConnected()
                    && IronSource.isISDemandOnlyInterstitialReady(unitId)
        }

        override fun requestAd() {
            IronSource.loadISDemandOnlyInterstitial(findActivity(), unitId)
        }

        override fun showAd() {
            (context as? Activity)?.let { ContextProvider.getInstance().updateActivity(it) }
            IronSource.showISDemandOnlyInterstitial(unitId)
        }
    }

    private class RewardedAgent(val unitId: String) : MediationAgent() {

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        override fun isAdReady(): Boolean {
            // Same three checks as the interstitial agent, using the rewarded availability query.
            return super.isAdReady() && CASHandler.isNetworkConnected()
                    && IronSource.isISDemandOnlyRewardedVideoAvailable(unitId)
        }

        override fun requestAd() {
            IronSource.loadISDemandOnlyRewardedVideo(findActivity(), unitId)
        }

        override fun showAd() {
            (context as? Activity)?.let { ContextProvider.getInstance().updateActivity(it) }
            IronSource.showISDemandOnlyRewardedVideo(unitId)
        }
    }

    /**
     * Inner class, so it can reach the adapter's warning and handleLoadFailure.
     */
    private inner class BannerAgent(private val placementId: String)
        : MediationBannerAgent(false, 3), BannerListener {

        private var bannerLayout: IronSourceBannerLayout? = null

        override val view: IronSourceBannerLayout?
            get() = bannerLayout

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyBanner()
        }

        private fun destroyBanner() {
            // Clears the field before destroying, so view is null afterwards even if destroyBanner
            // throws.
            view?.let {
                bannerLayout = null
                try {
                    IronSource.destroyBanner(it)
                } catch (e: Throwable) {
                    warning(e.toString())
                }
            }
        }

        override fun requestAd() {
            // An already loaded banner is reported as loaded again without a new SDK request.
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            val bannerSize: ISBannerSize
            val size = size
            // Only three CAS sizes map to IronSource sizes: BANNER to BANNER, LEADERBOARD to LARGE
            // and MEDIUM_RECTANGLE to RECTANGLE. Any other size is reported as wrong and nothing
            // is loaded.
            if (size == AdSize.BANNER) {
                bannerSize = ISBannerSize.BANNER
            } else if (size == AdSize.LEADERBOARD) {
                bannerSize = ISBannerSize.LARGE
            } else if (size == AdSize.MEDIUM_RECTANGLE) {
                bannerSize = ISBannerSize.RECTANGLE
            } else {
                onAdWrongSize()
                return
            }

            // Destroy the previous banner before creating a new one
            if (view != null) {
                try {
                    IronSource.destroyBanner(view)
                } catch (e: Throwable) {
                    Log.e("CAS", "Catched IronSource banner destroy previous", e)
                }
            }
            // Records the requested size before the new layout is created.
            loadedSize = size
            val newView = IronSource.createBanner(findActivity(), bannerSize)
            newView.bannerListener = this
            // Detaches the old view before the new layout replaces it in bannerLayout.
            detachView()
            bannerLayout = newView

            IronSource.loadBanner(newView, placementId)
            // The base request runs after the SDK load has started.
            super.requestAd()
        }

        override fun onBannerAdLoaded() {
            onAdLoaded()
        }

        override fun onBannerAdClicked() {
            onAdClicked()
        }

        override fun onBannerAdScreenPresented() {
            // Pauses the refresh timer while the banner's full-screen content is shown; the
            // dismissed callback resumes it.
            setRefreshTimerPause(true)
        }

        override fun onBannerAdScreenDismissed() {
            setRefreshTimerPause(false)
        }

        override fun onBannerAdLeftApplication() {
        }

        override fun onBannerAdLoadFailed(e: IronSourceError?) {
            // Drops the failed layout so a later request creates a new one, then maps the error
            // the same way as full-screen ads.
            destroyBanner()
            handleLoadFailure(this, e)
        }
    }

    override fun onLog(tag: IronSourceLogger.IronSourceTag?, message: String?, level: Int) {
        // Forwards every non-null message whatever its level or tag.
        if (message != null) log(message)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
