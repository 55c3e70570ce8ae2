/*
 * Bridges the mediation framework to the MoPub SDK. prepareSettings picks one ad unit ID as the
 * SDK key, and initMain checks the audience and SDK state before scheduling startSdk on the main
 * thread; the result comes back through onInitializationFinished. Banner and interstitial agents
 * are built from per-format unit IDs. Rewarded agents are kept in a shared map, so the single
 * global rewarded listener set here can route each MoPub callback to the agent that owns its unit
 * ID.
 */
package com.cleversolutions.adapters.mopub

import androidx.annotation.MainThread
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAds

class MoPubAdapter : MediationAdapter("MoPub"),
	SdkInitializationListener, MoPubRewardedAdListener, Function0<Unit> {

	companion object {

		/**
		 * Builds a comma-separated keyword string from CAS.targetingOptions, or returns an empty
		 * string when no location, no positive age and no gender 1 or 2 is set. For example, age
		 * 25 with gender 2 gives "gmext,m_age:25,m_gender:f", and age 0 with gender 1 gives
		 * "gmext,,m_gender:m" because the separator after the age slot is always appended.
		 */
		@MainThread
		fun getUserDataKeywords(): String {
			val sb = StringBuilder()
			sb.append("gmext").append(',')
			val options = CAS.targetingOptions
			var appended = options.location != null
			if (options.age > 0) {
				sb.append("m_age:" + options.age)
				appended = true
			}
			sb.append(',')
			// Gender: 1 - male, 2 - female
			if (options.gender == 1) {
				sb.append("m_gender:m")
				appended = true
			} else if (options.gender == 2) {
				sb.append("m_gender:f")
				appended = true
			}
			return if (appended) sb.toString() else ""
		}
	}

	/**
	 * Holds rewarded agents keyed by unit ID, written only on the main thread; a second agent with
	 * the same unit ID replaces the first.
	 */
	private val agents = LinkedHashMap<String, RewardedAgent>()

	override fun getVersionAndVerify() =
		getConstValue("com.mopub.common.MoPub", "SDK_VERSION")

	override fun getRequiredVersion() = "5.17.0"

	/**
	 * Initialization succeeds only when taggedAudience is 2; if the SDK is already running, this
	 * adapter is just set as the rewarded listener again.
	 */
	override fun initMain() {
		if (settings.taggedAudience != 2) {
			onInitialized(false, "Not allowed to tagged for children apps")
		} else if (MoPub.isSdkInitialized()) {
			MoPubRewardedAds.setRewardedAdListener(this)
			onInitialized(true, "")
		} else if (appID.isEmpty()) {
			onInitialized(false, "Missing or Invalid MoPub Ad Unit ID")
		} else {
			contextService.activity
			// Posts this object as a Function0, so invoke() runs startSdk on the main thread.
			CASHandler.main(0L, this) // invoke startSdk()
		}
	}

	/**
	 * Keeps an appID that is already set; otherwise it uses the demo unit, or the first non-empty
	 * value of inter_Id, banner_Id and reward_Id, so one configured format is enough to start the
	 * SDK.
	 */
	override fun prepareSettings(info: MediationInfo) {
		info.setLoadingModeDefault(2)
		if (appID.isNotEmpty()) return
		if (info.isDemo) {
			appID = "b195f8dd8ded45fe847ad89ed1d016da"
			return
		}
		val settings = info.readSettings()
		appID = settings.optString("inter_Id")
		if (appID.isNotEmpty()) return
		appID = settings.optString("banner_Id")
		if (appID.isNotEmpty()) return
		appID = settings.optString("reward_Id")
	}

	fun startSdk() {
		try {
			val sdkConfig = SdkConfiguration.Builder(appID).withLogLevel(
				if (settings.debugMode) MoPubLog.LogLevel.DEBUG else MoPubLog.LogLevel.NONE
			).build()
			// Completion arrives in onInitializationFinished, and a synchronous throw is reported
			// as a failed initialization.
			MoPub.initializeSdk(contextService.activity, sdkConfig, this)
		} catch (t: Throwable) {
			onInitialized(false, t.toString())
		}
	}

	override fun initBanner(info: MediationInfo): MediationBannerAgent {
		return if (info.isDemo) {
			val id = "b195f8dd8ded45fe847ad89ed1d016da"
			BannerAgent(id, id, "252412d5e9364a05ab77d9396346d73d")
		} else {
			val config = info.readSettings()
			BannerAgent(
				config.optString("banner_Id"),
				config.optString("banner_leadId"),
				config.optString("banner_mrecId")
			)
		}
	}

	override fun initInterstitial(info: MediationInfo): MediationAgent =
		InterstitialAgent(info.getString("inter_Id", "24534e1901884e398f1253216226017e", null))

	override fun initRewarded(info: MediationInfo): MediationAgent {
		val agent = RewardedAgent(info.getString("reward_Id", "920b6145fb1546cf8b5cf2ac34638bb7", null))
		// Registration is posted to the main thread, so a callback for this unit ID may find no
		// agent until the post has run.
		CASHandler.main {
			agents[agent.unitId] = agent
		}
		return agent
	}

	override fun invoke() {
		startSdk()
	}

	override fun onInitializationFinished() {
		MoPubRewardedAds.setRewardedAdListener(this)
		onInitialized(true, "")
	}

	/**
	 * Each rewarded callback is routed by unit ID, and IDs with no registered agent are ignored.
	 */
	override fun onRewardedAdLoadSuccess(adUnitId: String) {
		agents[adUnitId]?.onAdLoaded()
	}

	override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
		agents[adUnitId]?.onAdFailedToLoad(errorCode.name)
	}

	override fun onRewardedAdStarted(adUnitId: String) {
		agents[adUnitId]?.onAdShown()
	}

	override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
		agents[adUnitId]?.showFailed(errorCode.name, 0)
	}

	override fun onRewardedAdClicked(adUnitId: String) {
		agents[adUnitId]?.onAdClicked()
	}

	override fun onRewardedAdClosed(adUnitId: String) {
		agents[adUnitId]?.onAdClosed()
	}

	/**
	 * One reward can name several unit IDs, and every registered agent among them is marked
	 * completed.
	 */
	override fun onRewardedAdCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
		for (id in adUnitIds) {
			agents[id]?.onAdCompleted()
		}
	}

}
