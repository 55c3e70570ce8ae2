/*
 * Bridges the AppLovin SDK into a mediation framework. The adapter reads the SDK key, applies
 * consent and privacy flags, builds and initializes the SDK instance, and creates agents for
 * banner, interstitial and rewarded ads. initMain must assign sdk before any agent requests an ad,
 * because every agent loads through it. Each agent receives AppLovin load, display, click and
 * playback callbacks and forwards them to base-class events such as onAdLoaded, onAdShown and
 * onAdClosed. Load errors from all three formats go through the shared reportFailure extension.
 */
package com.cleversolutions.adapters.applovin

import android.graphics.Point
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.communicator.AppLovinCommunicatorMessage
import com.applovin.communicator.AppLovinCommunicatorSubscriber
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinErrorCodes
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

internal class AppLovinAdapter : MediationAdapter("AppLovin"), AppLovinSdk.SdkInitializationListener,
	AppLovinCommunicatorSubscriber {

	/**
	 * Assigned only in initMain. Reading it earlier, for example from onDebugModeChanged or an
	 * agent's requestAd, throws UninitializedPropertyAccessException.
	 */
	private lateinit var sdk: AppLovinSdk

	override fun getRequiredVersion(): String = "10.3.0"
	override fun getVersionAndVerify(): String
		= getConstValue("com.applovin.sdk.AppLovinSdk", "VERSION")
	override val communicatorId: String
		get() = "cleveradssolutions"

	override fun prepareSettings(info: MediationInfo) {
		info.setLoadingModeDefault(2)
		// An appID that is already set is kept. Only a null or empty one is replaced by the
		// SDK_KEY value from info.
		if (appID.isNullOrEmpty()) {
			appID = info.getString(
				"SDK_KEY",
				"YOUR_APPLOVIN_SDK_KEY",
				""
			)
		}
	}

	override fun initBanner(info: MediationInfo): MediationBannerAgent {
		// An empty zone makes the banner agent load by ad size instead of by zone.
		return AppLovinBannerAgent(info.getString("banner_zoneID", "", ""))
	}

	override fun initInterstitial(info: MediationInfo): MediationAgent {
		return AppLovinInterstitialAgent(info.getString("inter_zoneID", "YOUR_INTER_ZONE_ID", ""))
	}

	override fun initRewarded(info: MediationInfo): MediationAgent {
		return AppLovinRewardedAgent(info.getString("reward_zoneID", "YOUR_REWARD_ZONE_ID", ""))
	}

	override fun onMessageReceived(message: AppLovinCommunicatorMessage?) {
		warning(message.toString())
	}

	override fun onDebugModeChanged(enabled: Boolean) {
		sdk.settings.isVerboseLogging = enabled
	}

	override fun onMuteAdSoundsChanged(mute: Boolean) {
		sdk.settings.isMuted = mute
	}

	/**
	 * The configuration is ignored, and initialization is always reported as successful here.
	 */
	override fun onSdkInitialized(configuration: AppLovinSdkConfiguration?) {
		onInitialized(true, "")
	}

	override fun initMain() {
		val key = appID
		// A missing key fails initialization before the SDK is touched, so sdk stays unassigned.
		if (key.isNullOrEmpty()) {
			onInitialized(false, "SDK Key Not found")
			return
		}
		val context = contextService.context
		// The manifest meta-data value overrides the settings. Consent is granted only when the
		// value is exactly "1". In the fallback, a userConsent of 0 leaves the SDK default alone,
		// 1 grants consent and any other value denies it.
		val metaData = getMetaData("AL_gdpr")
		if (metaData != null) {
			AppLovinPrivacySettings.setHasUserConsent(metaData == "1", context)
		} else {
			val userConsent = settings.userConsent
			if (userConsent != 0) {
				AppLovinPrivacySettings.setHasUserConsent(userConsent == 1, context)
			}
		}
		// Any meta-data value other than "0" sets do-not-sell, so "1" gives true and "0" gives
		// false. In the fallback, 0 leaves the default alone, 2 gives false and any other value
		// gives true.
		val doNotSell = getMetaData("AL_ccpa")
		if (doNotSell != null) {
			AppLovinPrivacySettings.setDoNotSell(doNotSell != "0", context)
		} else {
			val ccpaStatus = settings.ccpaStatus
			if (ccpaStatus != 0) {
				AppLovinPrivacySettings.setDoNotSell(ccpaStatus != 2, context)
			}
		}
		// 0 leaves the flag unset, 1 marks the user as age restricted, and any other value marks
		// the user as not restricted.
		if (settings.taggedAudience != 0) {
			AppLovinPrivacySettings.setIsAgeRestrictedUser(
				settings.taggedAudience == 1, context
			)
		}
		// These settings are built before getInstance so that muting, verbose logging and test
		// device IDs apply to the created instance.
		val appSettings = AppLovinSdkSettings(context)
		appSettings.isMuted = settings.mutedAdSounds
		appSettings.isVerboseLogging = settings.debugMode
		if (settings.testDeviceIDs.isNotEmpty()) appSettings.setTestDeviceAdvertisingIds(
			settings.testDeviceIDs.toList()
		)
		AppLovinSdk.getInstance(key, appSettings, context).also {
			sdk = it
			if (getMetaData("AL_max") == "1") it.setMediationProvider("max")
			// This adapter is the listener, so initialization finishes in onSdkInitialized.
			it.initializeSdk(this)
		}
	}

	/**
	 * Maps AppLovin error codes to messages. The four configuration errors pass a retry delay of
	 * 120, no fill passes 60, and timeout, no network and unknown codes use the one-argument
	 * overload.
	 */
	fun MediationAgent.reportFailure(error: Int) {
		when (error) {
			AppLovinErrorCodes.SDK_DISABLED ->
				onAdFailedToLoad("SDK Disabled", 120f)

			AppLovinErrorCodes.INVALID_ZONE ->
				onAdFailedToLoad("Invalid Zone", 120f)

			AppLovinErrorCodes.INVALID_URL ->
				onAdFailedToLoad("Invalid URL", 120f)

			AppLovinErrorCodes.INVALID_RESPONSE ->
				onAdFailedToLoad("Invalid response or wrong OS", 120f)

			AppLovinErrorCodes.NO_FILL ->
				onAdFailedToLoad("No Fill", 60f)

			AppLovinErrorCodes.FETCH_AD_TIMEOUT ->
				onAdFailedToLoad("Fetch ad timeout")

			AppLovinErrorCodes.NO_NETWORK ->
				onAdFailedToLoad("No net")

			else ->
				onAdFailedToLoad("UNSPECIFIED_ERROR $error")
		}
	}

	private inner class AppLovinBannerAgent(private val zoneId: String)
		: MediationBannerAgent(), AppLovinAdClickListener, AppLovinAdLoadListener {

		/**
		 * Created on the first received ad and reused for later ads until disposeAd or a load
		 * failure clears it.
		 */
		override var view: AppLovinAdView? = null

		override fun getVersionInfo(): String
			= AppLovinSdk.VERSION

		/**
		 * A null ad counts as a load failure. The Throwable catch also covers resolveAdSize
		 * throwing on an unsupported size index.
		 */
		override fun adReceived(ad: AppLovinAd?) {
			if (ad == null) {
				onAdFailedToLoad("Ad lost view")
				return
			}
			try {
				var view = this.view
				if (view == null) {
					view = AppLovinAdView(sdk, resolveAdSize(), contextService.context)
					view.setAdClickListener(this)
					this.view = view
				}
				view.renderAd(ad)
				onAdLoaded()
			} catch (e: Throwable) {
				onAdFailedToLoad(e.toString())
			}
		}

		override fun failedToReceiveAd(errorCode: Int) {
			reportFailure(errorCode)
		}

		override fun adClicked(ad: AppLovinAd?) {
			onAdClicked()
		}

		/**
		 * Only indexes 0 and 1 are handled, matching the two sizes that requestAd offers to
		 * findClosestSize. Any other index throws.
		 */
		private fun resolveAdSize(): AppLovinAdSize {
			return when (loadedSizeIndex) {
				0 -> AppLovinAdSize.BANNER
				1 -> AppLovinAdSize.LEADER
				else -> throw Exception("Wrong size")
			}
		}

		/**
		 * A new size is resolved when the requested size changed or none was chosen yet. A
		 * negative result means neither 320x50 nor 728x90 fits, and the method returns without
		 * loading.
		 */
		override fun requestAd() {
			if ((loadedSize != size || loadedSizeIndex < 0)
				&& findClosestSize(Point(320, 50), Point(728, 90)) < 0
			)
				return
			// An ad that is already ready is reported again without a new load.
			if (isAdReady) {
				onAdLoaded()
			} else {
				if (zoneId.isNullOrEmpty()) {
					sdk.adService.loadNextAd(resolveAdSize(), this)
				} else {
					sdk.adService.loadNextAdForZoneId(zoneId, this)
				}
				super.requestAd()
			}
		}

		override fun onDestroyMainThread(target: Any) {
			super.onDestroyMainThread(target)
			(target as? AppLovinAdView)?.destroy()
		}

		override fun showAd() {
			super.showAd()
			// The non-null assertion relies on showAd following a successful load, which creates
			// the view.
			view!!.resume()
		}

		override fun hideAd() {
			view?.pause()
			super.hideAd()
		}

		override fun disposeAd() {
			super.disposeAd()
			destroyMainThread(view)
			view = null
		}

		/**
		 * The view is destroyed and cleared so the next received ad builds a fresh view at the
		 * current size.
		 */
		override fun onAdFailedToLoad(message: String?, retryIn: Float) {
			destroyMainThread(view)
			view = null
			super.onAdFailedToLoad(message, retryIn)
		}
	}

	private inner class AppLovinInterstitialAgent(
		private val zoneId: String
	) : MediationAgent(), AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

		private var ad: AppLovinAd? = null

		override fun getVersionInfo(): String
			= AppLovinSdk.VERSION

		/**
		 * Cached only while the base class agrees and an ad object has been received.
		 */
		override fun isAdCached(): Boolean = super.isAdCached() && ad != null

		override fun adReceived(ad: AppLovinAd?) {
			// A null ad is stored too and still reported as loaded. isAdCached then returns false
			// for it.
			this.ad = ad
			onAdLoaded()
		}

		override fun failedToReceiveAd(errorCode: Int) {
			reportFailure(errorCode)
		}

		override fun adClicked(ad: AppLovinAd?) {
			onAdClicked()
		}

		override fun adDisplayed(ad: AppLovinAd?) {
			onAdShown()
		}

		override fun adHidden(ad: AppLovinAd?) {
			onAdClosed()
		}

		override fun requestAd() {
			if (zoneId.isNullOrEmpty()) {
				sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
			} else {
				sdk.adService.loadNextAdForZoneId(zoneId, this)
			}
		}

		override fun showAd() {
			// A new interstitial view is created for each show, with this agent attached as its
			// click and display listener.
			AppLovinInterstitialAd.create(sdk, context).apply {
				setAdClickListener(this@AppLovinInterstitialAgent)
				setAdDisplayListener(this@AppLovinInterstitialAgent)
			}.showAndRender(ad)
		}

		override fun disposeAd() {
			super.disposeAd()
			ad = null
		}
	}

	private inner class AppLovinRewardedAgent(
		private val zoneId: String
	) : MediationAgent(), AppLovinAdVideoPlaybackListener, AppLovinAdLoadListener,
		AppLovinAdDisplayListener, AppLovinAdClickListener {

		private var incentivizedAd: AppLovinIncentivizedInterstitial? = null

		override fun getVersionInfo(): String
			= AppLovinSdk.VERSION

		override fun isAdCached(): Boolean {
			// Readiness comes from the incentivized interstitial itself, which holds the loaded
			// ad.
			return super.isAdCached() && incentivizedAd?.isAdReadyToDisplay == true
		}

		override fun adReceived(ad: AppLovinAd?) {
			// The ad is not kept here, because incentivizedAd already holds it.
			onAdLoaded()
		}

		override fun failedToReceiveAd(errorCode: Int) {
			reportFailure(errorCode)
		}

		override fun adClicked(ad: AppLovinAd?) {
			onAdClicked()
		}

		override fun adDisplayed(ad: AppLovinAd?) {
			onAdShown()
		}

		override fun adHidden(ad: AppLovinAd?) {
			onAdClosed()
		}

		override fun videoPlaybackBegan(ad: AppLovinAd?) {
		}

		override fun videoPlaybackEnded(
			ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean
		) {
			// Completion is reported only for a fully watched video. percentViewed is ignored.
			if (fullyWatched) onAdCompleted()
		}

		override fun requestAd() {
			// Each request replaces any previous incentivized interstitial with a new one for the
			// zone, or for the default zone when zoneId is empty.
			incentivizedAd = if (zoneId.isNullOrEmpty()) {
				AppLovinIncentivizedInterstitial.create(sdk)
			} else {
				AppLovinIncentivizedInterstitial.create(zoneId, sdk)
			}
			incentivizedAd?.preload(this)
		}

		override fun showAd() {
			// No reward listener is passed. Completion is signalled through videoPlaybackEnded
			// instead.
			incentivizedAd!!.show(context, null, this, this, this)
		}

		override fun disposeAd() {
			super.disposeAd()
			incentivizedAd = null
		}
	}
}
