/*
 * Connects Unity Ads to the mediation layer. initMain checks the game ID and SDK state, then
 * schedules the adapter itself, which is a () -> Unit, on the main thread. There invoke writes
 * mediation and privacy metadata and calls UnityAds.initialize, and the result returns through the
 * initialization listener as onInitialized. Interstitial and rewarded ads share UnityAdAgent,
 * which loads and shows by placement ID with itself as the listener. UnityBannerAgent keeps one
 * BannerView that it builds, reuses and destroys on the main thread.
 */
package com.cleversolutions.adapters.unity

import android.graphics.Point
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import com.unity3d.services.core.properties.SdkProperties

@Suppress("unused")
class UnityAdapter : MediationAdapter("Unity"), IUnityAdsInitializationListener, () -> Unit {

    override fun initMain() {
        // The checks run in order. A missing game ID or an unsupported device fails at once, and
        // an SDK that is already initialized reports success without running invoke again.
        if (getAppID().isEmpty()) {
            onInitialized(false, "Game ID Not Found")
        } else if (!UnityAds.isSupported()) {
            onInitialized(false, "Not supported for API")
        } else if (UnityAds.isInitialized()) {
            onInitialized(true, "")
        } else {
            onDebugModeChanged(settings.debugMode)
            // Passes this with no delay, so invoke runs next on the main thread.
            CASHandler.main(0L, this)
        }
    }

    override fun invoke() {
        try {
            // Initialize SDK
            val context = contextService.application
            try {
                // Apply mediation provider
                val meta = MediationMetaData(context)
                meta.setName("CAS")
                meta.setVersion(CAS.getSDKVersion())
                meta.commit()
            } catch (t: Throwable) {
                warning(t.toString())
            }
            // Uses the demo flag as test mode. This adapter is the listener, so success or failure
            // arrives through onInitializationComplete or onInitializationFailed.
            UnityAds.initialize(
                context, getAppID(), isDemoAdMode, true, this
            )

            // Apply user privacy
            try {
                // Privacy is written after initialize. A failure here only logs a warning, while
                // an exception from initialize itself reaches the outer catch and fails
                // initialization.
                val meta = MetaData(context)
                // Metadata "1" grants GDPR consent and any other string denies it. Without
                // metadata, a userConsent of 1 grants, other nonzero values deny, and 0 writes
                // nothing.
                val gdpr = getMetaData("U_gdpr")
                if (gdpr != null) {
                    meta["gdpr.consent"] = gdpr == "1"
                } else {
                    val consent = settings.userConsent
                    if (consent != 0) {
                        meta["gdpr.consent"] = consent == 1
                    }
                }
                val ccpa = getMetaData("U_ccpa")
                if (ccpa != null) {
                    // Only "0" (no opt-out) grants privacy consent; any other string denies it.
                    meta["privacy.consent"] = ccpa == "0"
                } else {
                    val status = settings.ccpaStatus
                    if (status != 0) {
                        // A ccpaStatus of 2 (allowed) grants privacy consent and other nonzero
                        // values (opted out) deny it; 0 writes nothing.
                        meta["privacy.consent"] = status == 2
                    }
                }
                meta.commit()
            } catch (t: Throwable) {
                warning(t.toString())
            }
        } catch (t: Throwable) {
            onInitialized(false, t.toString())
        }
    }

    override fun onInitializationComplete() {
        onInitialized(true, "")
    }

    override fun onInitializationFailed(
        error: UnityAds.UnityAdsInitializationError?, message: String?
    ) {
        onInitialized(false, message ?: "Unknown")
    }

    override fun onDebugModeChanged(debugMode: Boolean) {
        UnityAds.setDebugMode(debugMode)
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
        if (getAppID().isEmpty()) {
            // Fills the game ID only when none is set, so an ID that is already present survives
            // later calls.
            setAppID(info.getString("GameID", "1384702", ""))
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent =
        UnityBannerAgent(info.getString("banner_PlacementID", "banner"))

    override fun initInterstitial(info: MediationInfo): MediationAgent =
        UnityAdAgent(info.getString("inter_PlacementID", "video"))

    override fun initRewarded(info: MediationInfo): MediationAgent =
        UnityAdAgent(info.getString("reward_PlacementID", "rewardedVideo"))

    override fun getVersionAndVerify(): String {
        return SdkProperties.getVersionName()
    }

    override fun getRequiredVersion() = "3.7.2"

    private class UnityAdAgent(private val placementId: String)
        : MediationAgent(), IUnityAdsLoadListener, IUnityAdsShowListener {

        override fun requestAd() {
            // Moves loading to the main thread, where onRequestMainThread issues the load with
            // this agent as the listener.
            requestMainThread()
        }

        override fun onRequestMainThread() {
            UnityAds.load(placementId, this)
        }

        override fun onUnityAdsAdLoaded(placementId: String?) {
            onAdLoaded()
        }

        override fun onUnityAdsFailedToLoad(
            placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?
        ) {
            // No-fill gets a fixed message; other errors pass on the SDK message, which may be
            // null.
            if (error == UnityAds.UnityAdsLoadError.NO_FILL) {
                onAdFailedToLoad("No Fill")
            } else {
                onAdFailedToLoad(message)
            }
        }

        override fun onUnityAdsShowClick(placementId: String?) {
            onAdClicked()
        }

        override fun onUnityAdsShowComplete(
            placementId: String?, state: UnityAds.UnityAdsShowCompletionState?
        ) {
            // Only a COMPLETED state reports completion, so a skipped ad closes without it;
            // onAdClosed follows in every case.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                onAdCompleted()
            }
            onAdClosed()
        }

        override fun onUnityAdsShowFailure(
            placementId: String?, error: UnityAds.UnityAdsShowError?, message: String?
        ) {
            // Falls back to "Internal" when the SDK gives no message.
            showFailed(message ?: "Internal", 0L)
        }

        override fun onUnityAdsShowStart(placementId: String?) {
            onAdShown()
        }

        override fun showAd() {
            val activity = findActivity()
            // Throws before UnityAds.show when the activity is finishing.
            if (activity.isFinishing) throw Exception("Target activity is finishing")
            UnityAds.show(activity, placementId, this)
        }

        override fun getVersionInfo() = SdkProperties.getVersionName()
    }

    /**
     * Holds at most one BannerView. It is created lazily on the main thread and cleared on failure
     * or disposal, so the next request builds a fresh one.
     */
    private class UnityBannerAgent(private val placementId: String)
        : MediationBannerAgent(), BannerView.IListener {

        private var bannerView: BannerView? = null

        override fun requestAd() {
            // The size is matched again only when it changed or no size index is set.
            // findClosestSize chooses between 320x50 and 728x90, and a negative result means
            // neither fits, so the request stops here.
            if (loadedSize != size || loadedSizeIndex < 0) {
                if (findClosestSize(
                        Point(320, 50), Point(728, 90)
                    ) < 0) return
            }
            // A banner that is already ready is reported as loaded at once, with no new load.
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            requestMainThread()
            super.requestAd()
        }

        override fun onRequestMainThread() {
            // Reuses the existing view if there is one; otherwise builds a view at loadedSize and
            // stores it in the field.
            val bannerView = bannerView ?: BannerView(
                findActivity(), placementId,
                UnityBannerSize(loadedSize.width, loadedSize.height)
            ).also { bannerView = it }
            bannerView.listener = this
            bannerView.load()
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            // Only BannerView targets are destroyed; other objects get just the base handling.
            if (target is BannerView) target.destroy()
        }

        override fun disposeAd() {
            super.disposeAd()
            // Destroys through view before clearing the field, because view reads bannerView.
            destroyMainThread(view)
            bannerView = null
        }

        override val view: BannerView? get() = bannerView

        override fun getVersionInfo() = SdkProperties.getVersionName()

        override fun onBannerClick(bannerView: BannerView?) {
            onAdClicked()
        }

        override fun onBannerFailedToLoad(
            bannerView: BannerView?, bannerErrorInfo: BannerErrorInfo?
        ) {
            // Drops the failed view so that the next onRequestMainThread creates a new one.
            destroyMainThread(view)
            this.bannerView = null

            when {
                bannerErrorInfo == null -> onAdFailedToLoad("Unknown error")
                // NO_FILL passes no delay. Other errors combine the code name and message and pass
                // a 120 second delay.
                bannerErrorInfo.errorCode === BannerErrorCode.NO_FILL
                -> onAdFailedToLoad("No Fill")
                else -> onAdFailedToLoad(
                    "${bannerErrorInfo.errorCode.name}: ${bannerErrorInfo.errorMessage}",
                    120f // Reload 2min
                )
            }
        }

        override fun onBannerLeftApplication(bannerView: BannerView?) {}

        override fun onBannerLoaded(bannerView: BannerView?) {
            onAdLoaded()
        }
    }
}
