/*
 * Bridges the SuperAwesome SDK into the mediation framework, with one agent per banner or
 * fullscreen placement. Each banner agent owns its SABannerAd view and is that view's listener.
 * Interstitial and rewarded agents are stored by placement id in two maps, and the adapter is the
 * single listener for the static SAInterstitialAd and SAVideoAd classes. Their events reach
 * onEvent, which posts them to CASHandler and then passes them to whichever agent owns the
 * placement id. initMain must register the adapter as listener before fullscreen events can reach
 * any agent.
 */
package com.cleversolutions.adapters.awesome

import android.util.Log
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import tv.superawesome.lib.sautils.SAUtils
import tv.superawesome.sdk.publisher.AwesomeAds
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVersion
import tv.superawesome.sdk.publisher.SAVideoAd
import java.lang.reflect.Method

class SuperAwesomeAdapter : MediationAdapter("SuperAwesome"), SAInterface {

    override fun getVersionAndVerify(): String {
        // The SDK version getter is not public, so it is read through reflection
        val method: Method = SAVersion::class.java.getDeclaredMethod("getVersion")
        // The method is looked up on the class and invoked with a null receiver, so it must be
        // static; a missing method or a non-String result throws out of this call.
        method.isAccessible = true
        return method.invoke(null) as String
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
    }

    /**
     * Keyed by placement id, and each map holds at most one agent per id because the init methods
     * throw on duplicates. The two maps are checked separately, so one id may sit in both.
     */
    private val interstitialAgents = LinkedHashMap<Int, FullscreenAgent>()
    private val rewardedAgents = LinkedHashMap<Int, FullscreenAgent>()

    override fun initMain() {
        val app = contextService.application
        // Registering the adapter for both static ad classes is what sends every fullscreen event
        // through onEvent below.
        SAInterstitialAd.setListener(this)
        SAVideoAd.setListener(this)
        // Initialize AwesomeAds SDK
        AwesomeAds.init(app, settings.debugMode)
        SAVideoAd.enableSmallClickButton()
        SAVideoAd.enableCloseButton()
        onInitializeDelayed()
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        if (info.isDemo)
            return BannerAgent(30471, 30475, 30472)

        // Missing keys default to 0, and requestAd treats an id below 1 as an unsupported size
        // rather than failing here.
        val json =  info.readSettings()
        return BannerAgent(
            json.optInt("banner_Id", 0),
            json.optInt("banner_tablet", 0),
            json.optInt("banner_mpu", 0)
        )
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        var placementId: Int
        val isVideo: Boolean
        if (info.isDemo) {
           SAInterstitialAd.enableTestMode()
            placementId = 30473
            isVideo = false
        } else {
            val settings = info.readSettings()
            placementId = settings.optInt("inter_Id", 0)
            // A missing or non-positive id rejects the placement outright.
            if (placementId < 1)
                throw Error("Empty ID")
            // Any positive isInterVideo value makes this placement load and play through SAVideoAd
            // instead of SAInterstitialAd.
            isVideo = settings.optInt("isInterVideo", 0) > 0
        }
        if (placementId in interstitialAgents)
            throw Error("Placement already exist")
        val agent = FullscreenAgent(placementId, isVideo, false)
        interstitialAgents[placementId] = agent
        return agent
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        if (info.isDemo) {
            SAVideoAd.enableTestMode()
        }
        val placementId = info.getInt("reward_Id", 30479, 0)
        if (placementId in rewardedAgents)
            throw Error("Placement already exist")
        // Rewarded placements are always video and rewardable, so they get the close-button
        // warning and completion callbacks.
        val agent = FullscreenAgent(placementId, true, true)
        rewardedAgents[placementId] = agent
        return agent
    }

    override fun onEvent(placementId: Int, event: SAEvent?) {
        // Both maps are checked, so an id registered in both delivers the event to both agents.
        CASHandler.post {
            interstitialAgents[placementId]?.handleEvent(event)
            rewardedAgents[placementId]?.handleEvent(event)
        }
    }

    override fun getRequiredVersion(): String {
        return "7.2.20"
    }

    /**
     * The three ids match loadedSizeIndex values 1 (tabletId), 2 (mpuId) and anything else
     * (bannerId) in requestAd.
     */
    private class BannerAgent(
        private val bannerId: Int,
        private val tabletId: Int,
        private val mpuId: Int
    ) : MediationBannerAgent(), SAInterface {
        override fun getVersionInfo(): String {
            return SAVersion.getSDKVersion(null)
        }

        private var playPending = false
        /**
         * Fixed for the agent's lifetime and set as the view id of every banner it creates.
         */
        private val randomId = SAUtils.randomNumberBetween(1000000, 1500000)
        var banner: SABannerAd? = null

        override val view get() = banner

        override fun isAdReady(): Boolean {
            // A null banner counts as not ready, so disposeAd and onAdFailedToLoad make this false
            // at once.
            return super.isAdReady() && (banner?.hasAdAvailable() ?: false)
        }

        override fun disposeAd() {
            super.disposeAd()
            // destroyMainThread leads to onDestroyMainThread below, which closes the SDK banner;
            // the reference is cleared so view and isAdReady stop reporting it.
            destroyMainThread(banner)
            banner = null
        }

        override fun onAdFailedToLoad(message: String?, delay: Float) {
            destroyMainThread(banner)
            banner = null
            super.onAdFailedToLoad(message, delay)
        }

        override fun onEvent(placementId: Int, event: SAEvent?) {
            // Events from other placements are dropped, so only this agent's three ids change its
            // state.
            if (placementId != bannerId && placementId != tabletId && placementId != mpuId)
                return
            when (event) {
                SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> onAdLoaded()
                SAEvent.adEmpty -> onAdFailedToLoad("No Fill")
                SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                SAEvent.adFailedToShow -> showFailed("Internal", 4000)
                SAEvent.adClicked -> onAdClicked()
                else-> log("Unknown event: $event")
            }
        }

        override fun requestAd() {
            // A banner that is already ready is reported again without loading a new one, so
            // playPending is not set and it is not played a second time.
            if (!validateSize()) return
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            val id = when(loadedSizeIndex) {
                1 -> tabletId
                2 -> mpuId
                else -> bannerId
            }
            // For example, with loadedSizeIndex 2 and mpuId 0, the size is rejected instead of
            // loading.
            if (id < 1) {
                onAdWrongSize()
                return
            }
            // A new view is created on every load; the old one is not closed here.
            val banner = SABannerAd(findActivity())
            banner.id = randomId
            banner.apply {
                setListener(this@BannerAgent)
                if (isDemo){
                   setTestMode(true)
                }
                setColorTransparent()
                layoutParams = ViewGroup.LayoutParams(loadedSize.width, loadedSize.height)
                load(id)
            }
            this.banner = banner
            // Marks the freshly loaded banner to be played on the next showAd call, only once.
            this.playPending = true
            super.requestAd()
        }

        override fun showAd() {
            super.showAd()
            if (playPending) {
                playPending = false
                // playPending is only set in requestAd, together with a new banner.
                val banner = banner!!
                banner.play(findActivity())
            }
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            if (target is SABannerAd) target.close()
        }
    }

    private class FullscreenAgent(
        private val placementId: Int,
        private val isVideo: Boolean,
        private val rewardable: Boolean
    ) : MediationAgent() {
        override fun getVersionInfo(): String {
            return SAVersion.getSDKVersion(null)
        }

        private var shown = false

        override fun isAdReady(): Boolean {
            return super.isAdReady() && checkAdReadyMainThread()
        }

        /**
         * isVideo picks which static SDK class is asked, matching the class used for load and
         * play.
         */
        override fun isAdReadyMainThread() = if (isVideo) {
            SAVideoAd.hasAdAvailable(placementId)
        } else {
            SAInterstitialAd.hasAdAvailable(placementId)
        }

        override fun onRequestMainThread() {
            // An ad the SDK already holds is reported as loaded without starting a new load.
            if (isAdReadyMainThread()) onAdLoaded()
            else if (isVideo) {
                SAVideoAd.load(placementId, findActivity())
            }
            else {
                SAInterstitialAd.load(placementId, findActivity())
            }
        }

        override fun requestAd() {
            requestMainThread()
        }

        override fun showAd() {
            // Show-related events below are ignored unless this flag is set, and closing or a show
            // failure clears it.
            shown = true
            if (isVideo) {
                // Only rewarded placements warn the user before closing early.
                SAVideoAd.setCloseButtonWarning(rewardable)
                SAVideoAd.play(placementId, findActivity())
            } else {
                SAInterstitialAd.play(placementId, findActivity())
            }
        }

        fun handleEvent(event: SAEvent?) {
            when (event) {
                SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> onAdLoaded()
                SAEvent.adEmpty -> onAdFailedToLoad("No Fill")
                SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                SAEvent.adFailedToShow -> if (shown) {
                    shown = false
                    // A fresh Error is passed only so that the log entry carries a stack trace.
                    Log.e("CAS", "Catched SuperAwesome", Error())
                    showFailed("Internal", -1)
                }
                SAEvent.adShown -> if (shown) onAdShown()
                SAEvent.adClicked -> if (shown) onAdClicked()
                // Completion is reported only for rewarded placements while they are being shown.
                SAEvent.adEnded -> if (shown && rewardable) onAdCompleted()
                SAEvent.adClosed -> if (shown) {
                    shown = false
                    onAdClosed()
                }
                else -> {}
            }
        }
    }
}
