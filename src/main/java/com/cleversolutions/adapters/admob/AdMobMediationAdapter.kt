/*
 * Connects the CAS mediation layer to the Google Mobile Ads SDK. The adapter configures and starts
 * the SDK once, then builds one agent per ad format, each loading and showing ads for an ad unit
 * ID read from the mediation info. initMain applies audience tags, test devices and privacy
 * preferences before calling MobileAds.initialize; the SDK's completion callback is reposted to
 * CASHandler, where invoke reports success. Banner, interstitial and rewarded agents all build
 * requests through createAdRequest and forward SDK events to the agent through the shared callback
 * and listener classes. The app open adapter stands apart from that model: it builds its own
 * request from the global CAS settings and reports to a caller-supplied callback.
 */
package com.cleversolutions.adapters.admob

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.MainThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Implements Function0 so the adapter itself can be posted to CASHandler as the task that finishes
 * initialization (see invoke).
 */
class AdMobMediationAdapter : MediationAdapter("AdMob"), OnInitializationCompleteListener,
    Function0<Unit> {

    override fun isEarlyInit(): Boolean = true

    override fun getVersionAndVerify(): String = "20.2.0"

    override fun getRequiredVersion(): String = ""

    override fun prepareSettings(info: MediationInfo) {
        // Sets the default loading mode this network uses when the mediation info does not
        // override it.
        info.setLoadingModeDefault(3)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Each format reads its ad unit from a named key in the mediation info; the literal after
        // the key is the value used when that key is absent.
        return AdMobBannerAgent(
            info.getString(
                "banner_AdUnit",
                "ca-app-pub-3940256099942544/6300978111",
                null
            )
        )
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return AdMobInterstitialAgent(
            info.getString(
                "inter_AdUnit",
                "ca-app-pub-3940256099942544/8691691433",
                null
            )
        )
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return AdMobRewardedAgent(
            info.getString(
                "reward_AdUnit",
                "ca-app-pub-3940256099942544/5224354917",
                null
            )
        )
    }

    /**
     * The settings string is passed straight through and used as the app open ad unit ID.
     */
    override fun initAppOpenAd(settings: String, manager: CASAppOpen): AppOpenAdAdapter {
        return AdMobAppOpenAdapter(settings, manager)
    }

    /**
     * Must finish with exactly one onInitialized call. It is reached either by the early return on
     * low-memory Android 8 devices or, on the normal path, through onInitializationComplete and
     * then invoke.
     */
    override fun initMain() {
        val context = contextService.context

        // Android 8.x devices with less than 1500 MB of memory are not supported
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            // totalMem is in bytes, and dividing by 1048576 gives whole MiB. For example,
            // 1,468,006,400 bytes gives 1400, which is below 1500, so initialization is reported
            // as failed and the SDK is never started.
            if (memoryInfo.totalMem / 1048576 < 1500) {
                onInitialized(false, "Not supported Android 8")
                return
            }
        }
        // Starts from the SDK's current request configuration so that values set elsewhere are
        // kept and only audience tags and test devices are replaced.
        val configuration = MobileAds.getRequestConfiguration().toBuilder()
        applyAudienceTags(configuration)
        if (settings.testDeviceIDs.isNotEmpty()) {
            configuration.setTestDeviceIds(settings.testDeviceIDs.toList())
        }
        MobileAds.setRequestConfiguration(configuration.build())
        // Called before initialize so that the SDK does not start its own mediation adapters
        // during MobileAds.initialize.
        MobileAds.disableMediationAdapterInitialization(context)
        // Store the CCPA state in the activity preferences
        val ccpaMeta = getMetaData("AM_ccpa")
        // With no current activity there are no preferences to write to, and the whole block is
        // skipped without error.
        contextService.activityOrNull?.getPreferences(Context.MODE_PRIVATE)?.edit()?.let { editor ->
            if (ccpaMeta == null) {
                when (settings.ccpaStatus) {
                    // Status 2 clears the restricted-processing flag, status 1 sets it to 1, and
                    // any other status removes both keys so no stale value survives.
                    2 -> {
                        editor.remove("gad_rdp")
                        editor.putString("IABUSPrivacy_String", "1NN-")
                    }
                    1 -> {
                        editor.putInt("gad_rdp", 1)
                        editor.putString("IABUSPrivacy_String", "1NY-")
                    }
                    else -> {
                        editor.remove("gad_rdp")
                        editor.remove("IABUSPrivacy_String")
                    }
                }
            } else if (ccpaMeta == "1") {
                editor.putInt("gad_rdp", 1)
            } else {
                editor.remove("gad_rdp")
            }
            // apply() writes the edits in the background, so the preferences may not yet be on
            // disk when initialize starts.
            editor.apply()
        }

        // Holds initialization of the named network until invoke unlocks it, so that network only
        // starts after this SDK has reported completion.
        lockInitializeNetwork("IronSource")
        MobileAds.initialize(context, this)
        // Pushes the current mute setting right after initialize; later changes arrive through
        // onMuteAdSoundsChanged.
        onMuteAdSoundsChanged(settings.mutedAdSounds)
    }

    override fun onInitializationComplete(status: InitializationStatus?) {
        // Finish initialization on the CAS handler
        CASHandler.post(0L, this)
    }

    /**
     * Runs on CASHandler once the SDK has finished initializing. It first releases the network
     * locked in initMain, then reports success with an empty message.
     */
    override fun invoke() {
        unlockInitializeNetwork("IronSource")
        onInitialized(true, "")
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) {
        MobileAds.setAppMuted(mute)
    }

    /**
     * taggedAudience 1 tags requests as child-directed and under age of consent, 2 tags both as
     * false, and any other value leaves both unspecified.
     */
    private fun applyAudienceTags(builder: RequestConfiguration.Builder) {
        when (settings.taggedAudience) {
            2 -> {
                builder.setTagForChildDirectedTreatment(
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                )
                builder.setTagForUnderAgeOfConsent(
                    RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE
                )
            }
            1 -> {
                builder.setTagForChildDirectedTreatment(
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                )
                builder.setTagForUnderAgeOfConsent(
                    RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
                )
            }
            else -> {
                builder.setTagForChildDirectedTreatment(
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
                )
                builder.setTagForUnderAgeOfConsent(
                    RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED
                )
            }
        }
    }

    /**
     * Keeps one AdView and reuses it across requests while the requested size is unchanged; a new
     * view is built only when none exists or the size differs.
     */
    private class AdMobBannerAgent(
        private val adUnit: String
    ) : MediationBannerAgent(false, 3) {

        override var view: AdView? = null
        private val listener = AdMobBannerListener(this)

        override fun requestAd() {
            // Example: a view loaded at BANNER and then asked for LEADERBOARD fails the size
            // check, so the old view is destroyed and a new one is created. With the same size and
            // an ad already ready, the agent reports loaded at once and skips the network request.
            if (view == null || loadedSize != size) {
                destroyMainThread(view)
                loadedSize = size
                val adView = AdView(contextService.context)
                view = adView
                adView.setBackgroundColor(Color.TRANSPARENT)
                adView.adSize = toAdSize(size, contextService)
                adView.adUnitId = adUnit
            } else if (isAdReady) {
                onAdLoaded()
                return
            }
            // Refresh stays on if the ad is overpriced or the refresh interval is anything other
            // than 30. With interval 30 and no overpricing it is false. The same rule is applied
            // again in showAd.
            isRefreshable = isOverpriced || adSettings.bannerRefreshInterval != 30
            super.requestAd()
            requestMainThread()
        }

        @SuppressLint("MissingPermission")
        @MainThread
        override fun onRequestMainThread() {
            // Load an ad
            val adView = view!!
            // The view is paused while loading and only resumed in showAd, so it is not active
            // before it is displayed.
            adView.pause()
            adView.adListener = listener
            adView.loadAd(createAdRequest(this))
        }

        override fun showAd() {
            isRefreshable = isOverpriced || adSettings.bannerRefreshInterval != 30
            super.showAd()
            view!!.resume()
        }

        override fun hideAd() {
            view?.pause()
            super.hideAd()
        }

        /**
         * Only AdView targets are destroyed here; other targets are left to the base class.
         */
        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            if (target is AdView) target.destroy()
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(view)
            view = null
        }

        /**
         * Destroys and drops the view on failure so the next requestAd builds a fresh one instead
         * of reusing a failed view.
         */
        override fun onAdFailedToLoad(error: String?, priceAccuracy: Float) {
            destroyMainThread(view)
            view = null
            super.onAdFailedToLoad(error, priceAccuracy)
        }

        override fun getVersionInfo(): String = "20.2.0"
    }

    private class AdMobInterstitialAgent(
        private val adUnit: String
    ) : MediationAgent() {

        private var interstitialAd: InterstitialAd? = null
        private val callback = AdMobFullScreenCallback(this)

        /**
         * The load completes asynchronously. On success the ad is stored and gets the shared
         * full-screen callback before the agent is told it loaded, so show events are wired before
         * anyone can show it.
         */
        override fun onRequestMainThread() {
            InterstitialAd.load(
                contextService.context, adUnit, createAdRequest(this),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        ad.fullScreenContentCallback = callback
                        this@AdMobInterstitialAgent.onAdLoaded()
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        this@AdMobInterstitialAgent.onAdFailedToLoad(error.toString())
                    }
                }
            )
        }

        override fun requestAd() = requestMainThread()

        /**
         * Relies on the ad having been loaded: interstitialAd!! throws if showAd is called while
         * nothing is cached.
         */
        override fun showAd() {
            val activity = findActivity()
            interstitialAd!!.show(activity)
        }

        override fun disposeAd() {
            super.disposeAd()
            // Detaches the callback before dropping the ad so a disposed ad cannot forward show or
            // close events to this agent.
            interstitialAd?.fullScreenContentCallback = null
            interstitialAd = null
        }

        /**
         * Cached only when the base class agrees and an SDK ad object is actually held.
         */
        override fun isAdCached(): Boolean =
            super.isAdCached() && interstitialAd != null

        override fun getVersionInfo(): String = "20.2.0"
    }

    /**
     * Acts as its own SDK load callback, so only one load is tracked at a time. A second loadAd
     * call replaces loadCallback, and the earlier caller then receives no result.
     */
    private class AdMobAppOpenAdapter(
        private val adUnit: String,
        manager: CASAppOpen
    ) : AppOpenAd.AppOpenAdLoadCallback(), AppOpenAdAdapter, AdStatusHandler {
        private var appOpenAd: AppOpenAd? = null
        private var loadCallback: LoadAdCallback? = null

        override val adType: AdType get() = AdType.None

        override val versionInfo: String get() = ""
        override val identifier: String get() = ""
        override val status: String get() = ""
        override val error: String get() = ""

        /**
         * Availability and the cached flag both mean only that a loaded ad has not yet been taken
         * by show.
         */
        override fun isAdAvailable(): Boolean {
            return appOpenAd != null
        }

        override val isAdCached: Boolean
            get() = appOpenAd != null

        override fun toggleIgnoreMode() {}

        /**
         * Reads consent from the global CAS settings rather than agent metadata. userConsent 2
         * adds npa "1", and ccpaStatus 1 adds rdp 1.
         */
        override fun loadAd(context: Context, isLandscape: Boolean, callback: LoadAdCallback?) {
            loadCallback = callback
            val request = AdRequest.Builder()
            val extras = Bundle()
            if (CAS.settings.userConsent == 2) extras.putString("npa", "1")
            if (CAS.settings.ccpaStatus == 1) extras.putInt("rdp", 1)
            request.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            CAS.targetingOptions.location?.let {
                request.setLocation(it)
            }
            AppOpenAd.load(
                context, adUnit, request.build(),
                if (isLandscape) AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE
                else AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this
            )
        }

        /**
         * Stores the ad before notifying. An exception thrown by the caller's callback is logged
         * and swallowed, so the SDK callback path is not broken, and the callback is cleared so it
         * fires at most once.
         */
        override fun onAdLoaded(appOpenAd: AppOpenAd) {
            this.appOpenAd = appOpenAd
            try {
                loadCallback?.onAdLoaded()
            } catch (throwable: Throwable) {
                Log.e("CAS", "Catched App Open Ad exception on loaded", throwable)
            }
            loadCallback = null
        }

        /**
         * A failure drops any previously loaded ad, so isAdAvailable turns false even if an older
         * ad existed.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            appOpenAd = null
            try {
                loadCallback?.onAdFailedToLoad(
                    com.cleversolutions.ads.AdError(error.code, error.message)
                )
            } catch (throwable: Throwable) {
                Log.e("CAS", "Catched App Open Ad exception on loaded", throwable)
            }
            loadCallback = null
        }

        /**
         * Each loaded ad is shown at most once: the field is cleared before show, so a second call
         * without a new load fails with "Not ready".
         */
        override fun show(activity: Activity, callback: AdCallback?, immersiveMode: Boolean) {
            val ad = appOpenAd
            if (ad == null) {
                callback?.onShowFailed("Not ready")
                return
            }
            appOpenAd = null
            // Without a callback, no full-screen callback is attached to the ad and show events
            // are not reported.
            if (callback != null) {
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        callback.onClosed()
                    }

                    override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError?) {
                        callback.onShowFailed(error?.message ?: "Unknown")
                    }

                    override fun onAdShowedFullScreenContent() {
                        callback.onShown(this@AdMobAppOpenAdapter)
                    }
                }
            }
            // Immersive mode is set only when requested; false leaves the SDK default in place.
            if (immersiveMode) {
                ad.setImmersiveMode(immersiveMode)
            }
            ad.show(activity)
        }
    }

    /**
     * Reward delivery comes through onUserEarnedReward, which is registered as the listener when
     * the ad is shown and reports completion to the agent.
     */
    class AdMobRewardedAgent(
        private val adUnit: String
    ) : MediationAgent(), OnUserEarnedRewardListener {

        private var rewardedAd: RewardedAd? = null
        private val callback = AdMobFullScreenCallback(this)

        override fun onRequestMainThread() {
            RewardedAd.load(
                contextService.context, adUnit, createAdRequest(this),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                        ad.fullScreenContentCallback = callback
                        this@AdMobRewardedAgent.onAdLoaded()
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        this@AdMobRewardedAgent.onAdFailedToLoad(error.toString())
                    }
                }
            )
        }

        override fun requestAd() = requestMainThread()

        /**
         * Like the interstitial, this requires a loaded ad, and rewardedAd!! throws otherwise.
         */
        override fun showAd() {
            val activity = findActivity()
            rewardedAd!!.show(activity, this)
        }

        override fun onUserEarnedReward(reward: RewardItem) {
            onAdCompleted()
        }

        /**
         * Unlike the interstitial agent, this clears the SDK ad before calling the base disposeAd.
         */
        override fun disposeAd() {
            rewardedAd?.fullScreenContentCallback = null
            rewardedAd = null
            super.disposeAd()
        }

        override fun isAdCached(): Boolean =
            super.isAdCached() && rewardedAd != null

        override fun getVersionInfo(): String =
            ""
    }

    /**
     * Shared by the interstitial and rewarded agents to turn SDK full-screen events into agent
     * calls.
     */
    private class AdMobFullScreenCallback(
        private val agent: MediationAgent
    ) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() {
            agent.onAdClosed()
        }

        override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError?) {
            // A null error is reported as "Internal", with 0L passed as the second argument.
            agent.showFailed(error?.message ?: "Internal", 0L)
        }

        override fun onAdShowedFullScreenContent() {
            agent.onAdShown()
        }

        override fun onAdImpression() {
        }
    }

    /**
     * Bridges AdView events to the banner agent. The SDK's opened event is reported as shown.
     */
    private class AdMobBannerListener(
        private val agent: MediationAgent
    ) : AdListener() {

        override fun onAdLoaded() {
            agent.onAdLoaded()
        }

        override fun onAdClosed() {
            agent.onAdClosed()
        }

        override fun onAdFailedToLoad(error: LoadAdError?) {
            agent.onAdFailedToLoad(error.toString())
        }

        override fun onAdOpened() {
            agent.onAdShown()
        }

        override fun onAdClicked() {
            agent.onAdClicked()
        }
    }

    companion object {
        @MainThread
        fun createAdRequest(agent: MediationAgent): AdRequest {
            val request = AdRequest.Builder()
            val extras = Bundle()
            val gdpr = agent.getMetaData("AM_gdpr")
            if (gdpr != null) {
                if (gdpr == "0") extras.putString("npa", "1")
            } else {
                if (agent.adSettings.userConsent == 2) extras.putString("npa", "1")
            }
            val ccpa = agent.getMetaData("AM_ccpa")
            if (ccpa != null) {
                if (ccpa != "0") extras.putInt("rdp", 1)
            } else {
                if (agent.adSettings.ccpaStatus == 1) extras.putInt("rdp", 1)
            }
            // The extras bundle is attached even when empty, so every request carries it.
            request.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            // Location is added only when CAS targeting options provide one.
            CAS.targetingOptions.location?.let {
                request.setLocation(it)
            }
            return request.build()
        }

        /**
         * The order of checks matters. An exact BANNER match wins before the adaptive check,
         * adaptive sizes use the requested width for the current orientation, and any unmatched
         * size falls back to BANNER.
         */
        fun toAdSize(size: com.cleversolutions.ads.AdSize, contextService: ContextService): AdSize {
            return when {
                size == com.cleversolutions.ads.AdSize.BANNER -> {
                    AdSize.BANNER
                }
                size.isAdaptive -> {
                    AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        contextService.context,
                        size.width
                    )
                }
                size == com.cleversolutions.ads.AdSize.LEADERBOARD -> {
                    AdSize.LEADERBOARD
                }
                size == com.cleversolutions.ads.AdSize.MEDIUM_RECTANGLE -> {
                    AdSize.MEDIUM_RECTANGLE
                }
                else -> {
                    AdSize.BANNER
                }
            }
        }
    }
}
