/*
 * Bridges the AdColony SDK into the CAS mediation framework. prepareSettings collects an app ID
 * and zone IDs, and initMain passes them with privacy options to AdColony.configure. The init*
 * factories then build agents for banner, interstitial and rewarded placements. Fullscreen agents
 * hand loading and showing to an AdColonyBridge, which is also the SDK interstitial listener and
 * drops callbacks for other zones; banners use AdColonyBannerAgent with its own
 * AdColonyBannerListener. Rewards arrive through the adapter's single onReward callback and go to
 * the bridge registered under the reward's zone ID, and prepareSettings must run before initMain,
 * which consumes and clears the zone sets.
 */
package com.cleversolutions.adapters.adcolony

import android.graphics.Point
import android.util.Log
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationBridge
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import org.json.JSONObject

class AdColonyAdapter : MediationAdapter("AdColony"), AdColonyRewardListener {

    private var earlyInit = false
    /**
     * Fullscreen zone IDs gathered by prepareSettings; initMain merges bannerZones into this set,
     * passes it to configure, then empties it.
     */
    private val interstitialZones = HashSet<String>()
    private val bannerZones = HashSet<String>()
    /**
     * Zone ID to bridge lookup used by onReward; initRewarded refuses a second entry for a zone,
     * while initRewardedBidding overwrites an existing one.
     */
    private val rewardedBridges = linkedMapOf<String, AdColonyBridge>()

    override fun isEarlyInit() = earlyInit

    override fun getRequiredVersion() = ""

    override fun getVersionAndVerify() = "4.4.1"

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        // In demo mode fixed test IDs are used and the JSON settings are never read; an app ID
        // that is already set is kept.
        if (info.isDemo) {
            if (appID.isEmpty()) setAppID("app185a7e71e1714831a49ec7")
            bannerZones += "vz785bc8d42d9c43fdaf"
            // With earlyInit set only banner zones are registered, matching initInterstitial and
            // initRewarded, which throw in that state.
            if (earlyInit) return
            interstitialZones += "vz06e8c32a037749699e7050"
            interstitialZones += "vz1fd5a8b2bf6841a0a4b826"
            return
        }
        val json = info.readSettings()
        if (appID.isEmpty()) {
            setAppID(json.optString("appId", ""))
        }
        // Missing or empty keys add nothing, so settings holding only "banner_Id" leave
        // interstitialZones empty, yet initMain still proceeds because bannerZones is checked too.
        val bannerId = json.optString("banner_Id", "")
        if (bannerId.isNotEmpty()) {
            bannerZones += bannerId
        }
        if (earlyInit) return
        json.optString("inter_Id", "").takeIf { it.isNotEmpty() }?.also {
            interstitialZones += it
        }
        json.optString("reward_Id", "").takeIf { it.isNotEmpty() }?.also {
            // Rewarded zones share the interstitial set because configure takes one list of zones
            // for every format.
            interstitialZones += it
        }
    }

    override fun buildBiddingRequest(settings: JSONObject, type: AdType, result: JSONObject) {
        // Nothing is added to the bidding request for AdColony
    }

    override fun initMain() {
        val id = appID
        if (id.isEmpty()) {
            onInitialized(false, "App ID Not found")
            return
        }
        // Banner zones count too: they are configured together with the fullscreen zones below.
        if (interstitialZones.isEmpty() && bannerZones.isEmpty()) {
            onInitialized(false, "Have no zones")
            return
        }
        val app = contextService.application
        val options = AdColonyAppOptions()
            .setTestModeEnabled(isDemoAdMode)
            .setKeepScreenOn(true)
        // A null metadata value keeps the SDK default; only the exact string "1" enables
        // multi-window, any other value disables it.
        getMetaData("AC_MW")?.also {
            options.setMultiWindowEnabled(it == "1")
        }
        getMetaData("AC_store")?.also {
            options.setOriginStore(it)
        }
        // Metadata takes precedence over settings. Without it, userConsent 0 leaves GDPR unset, 1
        // writes "1" and any other value writes "0", so userConsent 2 marks GDPR required with
        // consent "0".
        getMetaData("AC_gdpr")?.also {
            options.setPrivacyFrameworkRequired("GDPR", true)
            options.setPrivacyConsentString("GDPR", it)
        } ?: run {
            val consent = settings.userConsent
            if (consent != 0) {
                options.setPrivacyFrameworkRequired("GDPR", true)
                options.setPrivacyConsentString(
                    "GDPR",
                    if (consent == 1) "1" else "0"
                )
            }
        }
        // The metadata value is inverted: "1" is written as "0" and anything else as "1". Without
        // metadata, ccpaStatus 0 leaves CCPA unset, 2 writes "1" and any other nonzero value
        // writes "0".
        getMetaData("AC_ccpa")?.also {
            options.setPrivacyFrameworkRequired("CCPA", true)
            options.setPrivacyConsentString("CCPA", if (it == "1") "0" else "1")
        } ?: run {
            val consent = settings.ccpaStatus
            if (consent != 0) {
                options.setPrivacyFrameworkRequired("CCPA", true)
                options.setPrivacyConsentString(
                    "CCPA",
                    if (consent == 2) "1" else "0"
                )
            }
        }
        val coppa = settings.taggedAudience
        // taggedAudience 0 leaves COPPA untouched; 1 marks it required and any other nonzero value
        // marks it explicitly not required.
        if (coppa != 0) {
            options.setPrivacyFrameworkRequired("COPPA", coppa == 1)
        }

        // Banner zones are configured together with the fullscreen zones
        interstitialZones.addAll(bannerZones)
        // Being a set, an ID listed both as banner and as interstitial zone is passed to configure
        // only once.
        val zones = interstitialZones.toTypedArray()
        val success = AdColony.configure(app, options, id, *zones)
        // Clearing lets a later prepareSettings start fresh; agents take their zone IDs from
        // MediationInfo at creation, not from these sets.
        interstitialZones.clear()
        bannerZones.clear()

        // The reward listener is registered whether or not configure succeeded.
        AdColony.setRewardListener(this)
        if (success) {
            onInitializeDelayed()
        } else {
            onInitialized(false, "Internal Error on Configuration")
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Falls back to the demo banner zone when the info holds no "banner_Id".
        return AdColonyBannerAgent(info.getString("banner_Id", "vz785bc8d42d9c43fdaf", null))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // While earlyInit is set, a plain interstitial placement is refused by throwing; only the
        // bidding path creates bridges then.
        if (earlyInit) throw Exception("Active RTB")
        return AdColonyAgent(
            info.getString("inter_Id", "vz06e8c32a037749699e7050", null),
            false
        )
    }

    override fun initInterstitialBidding(
        agent: MediationAgent,
        data: JSONObject?
    ): MediationBridge? {
        // Null bid data or a missing or empty "zoneId" yields null, so no bridge is created.
        val id = data?.optString("zoneId")
        if (id.isNullOrEmpty()) return null
        return AdColonyBridge(agent, id, false)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        if (earlyInit) throw Exception("Active RTB")
        val zoneId = info.getString("reward_Id", "vz1fd5a8b2bf6841a0a4b826", null)
        // One rewarded agent per zone, since onReward can find the agent only by zone ID.
        if (rewardedBridges.containsKey(zoneId)) {
            throw Exception("Placement already exist")
        }
        val agent = AdColonyAgent(zoneId, true)
        rewardedBridges[zoneId] = agent.bridge
        return agent
    }

    override fun initRewardedBidding(agent: MediationAgent, data: JSONObject?): MediationBridge? {
        val id = data?.optString("zoneId")
        if (id.isNullOrEmpty()) return null
        val bridge = AdColonyBridge(agent, id, true)
        // Replaces any earlier bridge for this zone, so later rewards reach the newest agent.
        rewardedBridges[id] = bridge
        return bridge
    }

    /**
     * Each agent owns exactly one bridge, built in its constructor with the agent as callback
     * target.
     */
    private class AdColonyAgent(zoneID: String, rewarded: Boolean) : MediationAgent() {
        val bridge = AdColonyBridge(this, zoneID, rewarded)

        override fun getVersionInfo() = "4.4.1"
        override fun disposeAd() {
            super.disposeAd()
            bridge.disposeAd()
        }

        /**
         * Counts as cached only while the bridge holds a filled interstitial; disposeAd resets it
         * to null.
         */
        override fun isAdCached(): Boolean = super.isAdCached() && bridge.interstitial != null

        /**
         * Readiness also requires CASHandler to report a network connection.
         */
        override fun isAdReady(): Boolean = super.isAdReady() && CASHandler.isNetworkConnected()

        override fun requestAd() {
            bridge.requestAd(null)
        }

        override fun showAd() {
            bridge.showAd()
        }
    }

    private class AdColonyBridge(
        val agent: MediationAgent,
        private val zoneId: String,
        private val rewarded: Boolean
    ) : AdColonyInterstitialListener(), MediationBridge {

        var interstitial: AdColonyInterstitial? = null

        override fun requestAd(data: String?) {
            // A false return means the SDK rejected the request at once, so failure is reported
            // immediately; otherwise the outcome arrives later in onRequestFilled or
            // onRequestNotFilled.
            if (!AdColony.requestInterstitial(zoneId, this)) {
                agent.onAdFailedToLoad(
                    "Failed request. Look at AdColony console for details."
                )
            }
        }

        override fun showAd() {
            // Expects onRequestFilled to have stored an interstitial; a false result from show
            // reaches the caller as an exception.
            if (!interstitial!!.show()) {
                throw Exception("Show failed. Look at AdColony console for details.")
            }
        }

        override fun disposeAd() {
            interstitial?.destroy()
            interstitial = null
        }

        override fun onRequestFilled(interstitial: AdColonyInterstitial?) {
            // Callbacks carrying another zone ID, or a null ad, are ignored.
            if (zoneId == interstitial?.zoneID) {
                if (rewarded) {
                    // A zone the SDK does not know (null) is accepted; only a known non-rewarded
                    // zone fails, and then the interstitial is not stored, so isAdCached stays
                    // false.
                    val zone = AdColony.getZone(zoneId)
                    if (zone != null && !zone.isRewarded) {
                        agent.onAdFailedToLoad(
                            "Zone used for rewarded video is not a rewarded video zone", 600f
                        )
                        return
                    }
                }
                this.interstitial = interstitial
                agent.onAdLoaded()
            }
        }

        override fun onRequestNotFilled(zone: AdColonyZone?) {
            if (zoneId == zone?.zoneID) {
                agent.onAdFailedToLoad("No Fill")
            }
        }

        override fun onOpened(interstitial: AdColonyInterstitial?) {
            if (zoneId == interstitial?.zoneID) {
                agent.onAdShown()
            }
        }

        override fun onExpiring(interstitial: AdColonyInterstitial?) {
            if (zoneId == interstitial?.zoneID) {
                // Expiry is reported as a load failure with 1f as the second argument.
                agent.onAdFailedToLoad("Content expiring", 1f)
            }
        }

        /**
         * Clicks are counted when the ad takes the user out of the app.
         */
        override fun onLeftApplication(interstitial: AdColonyInterstitial?) {
            if (zoneId == interstitial?.zoneID) {
                agent.onAdClicked()
            }
        }

        override fun onClicked(interstitial: AdColonyInterstitial?) {
            // Clicks are reported from onLeftApplication
        }

        override fun onClosed(interstitial: AdColonyInterstitial?) {
            if (zoneId == interstitial?.zoneID) {
                agent.onAdClosed()
            }
        }
    }

    /**
     * Banner agent for one zone; view exposes whatever AdColonyAdView the listener last stored in
     * adView.
     */
    private class AdColonyBannerAgent(zone: String) : MediationBannerAgent() {

        val zoneId = zone
        private val adViewListener = AdColonyBannerListener(this)
        var adView: AdColonyAdView? = null

        override fun getVersionInfo() = "4.4.1"

        override fun onRefreshed(): Float {
            // Dropping the current view makes the next requestAd load a new one instead of reusing
            // it.
            disposeAd()
            return super.onRefreshed()
        }

        override fun disposeAd() {
            super.disposeAd()
            // destroyMainThread leads to onDestroyMainThread below, which calls destroy on an
            // AdColonyAdView target.
            destroyMainThread(view)
            adView = null
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            if (target is AdColonyAdView) {
                target.destroy()
            }
        }

        override fun requestAd() {
            // A size is chosen only when the requested size changed or none was picked; a negative
            // index means no candidate fits and the method returns without any callback.
            if (loadedSize != size || loadedSizeIndex < 0) {
                // The Points are listed in the same order as the sizes mapped from loadedSizeIndex
                // below, e.g. 728x90 second, matching index 1 and LEADERBOARD.
                val index = findClosestSize(
                    Point(320, 50), Point(728, 90),
                    Point(300, 250),
                    Point(160, 600)
                )
                if (index < 0) return
            }
            // An already ready view is reported as loaded again instead of requesting a new one.
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            val size = when (loadedSizeIndex) {
                0 -> AdColonyAdSize.BANNER
                1 -> AdColonyAdSize.LEADERBOARD
                2 -> AdColonyAdSize.MEDIUM_RECTANGLE
                3 -> AdColonyAdSize.SKYSCRAPER
                else -> {
                    onAdWrongSize()
                    return
                }
            }
            // The old view is destroyed before the request so the agent never holds two
            // AdColonyAdViews.
            destroyMainThread(view)
            adView = null
            if (!AdColony.requestAdView(zoneId, adViewListener, size)) {
                onAdFailedToLoad("Failed request")
            }
            super.requestAd()
        }

        override val view: AdColonyAdView? get() = adView

        override fun showAd() {
            // For adaptive sizes the view's layout params are read before super.showAd and their
            // width and height written back afterwards, so the view keeps its own dimensions.
            if (loadedSize.isAdaptive()) {
                val view = view!!
                val lp = view.layoutParams
                super.showAd()
                view.layoutParams = view.layoutParams.apply {
                    height = lp.height
                    width = lp.width
                }
            } else {
                super.showAd()
            }
        }
    }

    private class AdColonyBannerListener(
        private val agent: AdColonyBannerAgent
    ) : AdColonyAdViewListener() {

        override fun onOpened(ad: AdColonyAdView?) {
            if (agent.zoneId == ad?.zoneId) {
                agent.onAdShown()
            }
        }

        override fun onRequestFilled(ad: AdColonyAdView?) {
            if (ad == null) return
            if (agent.zoneId == ad.zoneId) {
                // The previous view is detached before adView is replaced by the newly filled one.
                agent.detachView()
                agent.adView = ad
                agent.onAdLoaded()
            }
        }

        override fun onLeftApplication(ad: AdColonyAdView?) {
            if (agent.zoneId == ad?.zoneId) {
                agent.onAdClicked()
            }
        }

        override fun onRequestNotFilled(zone: AdColonyZone?) {
            if (agent.zoneId == zone?.zoneID) {
                agent.onAdFailedToLoad("No Fill")
            }
        }

        override fun onClicked(ad: AdColonyAdView?) {
        }

        override fun onClosed(ad: AdColonyAdView?) {
        }
    }

    override fun onReward(reward: AdColonyReward?) {
        // A null reward is logged and dropped without notifying any agent.
        if (reward == null) {
            Log.e("CAS", "AdColony rewarded callback received with NULL identifier")
            return
        }
        val zoneId = reward.zoneID
        if (reward.success()) {
            // Completion is posted through CASHandler rather than called inside the SDK callback;
            // zone IDs absent from rewardedBridges are skipped.
            CASHandler.post {
                rewardedBridges[zoneId]?.agent?.onAdCompleted()
            }
        } else {
            Log.w("CAS", "AdColony rewarded callback received are not success")
        }
    }
}
