/*
 * Loads and shows a myTarget rewarded ad for one slot ID, in the same way as the interstitial
 * agent. Each main-thread request destroys the previous ad and creates a new one with targeting,
 * and listener callbacks become the agent's events. Completion is tied to myTarget's reward
 * callback rather than to the ad closing.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd
import com.my.target.ads.RewardedAd.RewardedAdListener

class RewardedAgent(private val slotId: Int) : MediationAgent(),
	RewardedAdListener {

	private var rewardedAd: RewardedAd? = null

	override fun getVersionInfo() = "5.12.3"

	override fun isAdCached(): Boolean {
		return super.isAdCached() && rewardedAd != null
	}

	/**
	 * Ready only when the loaded ad also exposes an adSource.
	 */
	override fun isAdReady(): Boolean {
		return super.isAdReady() && rewardedAd?.adSource != null
	}

	override fun disposeAd() {
		super.disposeAd()
		destroyMainThread(rewardedAd)
		rewardedAd = null
	}

	protected override fun requestAd() {
		requestMainThread()
	}

	protected override fun onRequestMainThread() {
		try {
			// A failure while destroying the old ad is only logged, so the new request still goes
			// ahead.
			rewardedAd?.destroy()
		} catch (e: Throwable) {
			warning("On destroy error: $e")
		}
		val context = contextService.context
		val ad = RewardedAd(slotId, context)
		ad.setListener(this)
		ad.setMediationEnabled(false)
		with(ad.customParams) {
			val targetOptions = CAS.targetingOptions
			setAge(targetOptions.age)
			// Gender: 1 - male, 2 - female
			setGender(
				when (targetOptions.gender) {
					1 -> 1
					2 -> 2
					else -> -1
				})
		}
		rewardedAd = ad
		ad.load()
	}

	protected override fun showAd() {
		// Requires a request to have created rewardedAd first; a null value throws here.
		rewardedAd!!.show(findActivity())
	}

	override fun onLoad(view: RewardedAd) {
		onAdLoaded()
	}

	override fun onNoAd(reason: String, view: RewardedAd) {
		onAdFailedToLoad(reason)
	}

	override fun onDisplay(view: RewardedAd) {
		onAdShown()
	}

	override fun onClick(view: RewardedAd) {
		onAdClicked()
	}

	override fun onDismiss(view: RewardedAd) {
		onAdClosed()
	}

	/**
	 * Only this reward callback reports completion; closing the ad alone does not.
	 */
	override fun onReward(reward: Reward, view: RewardedAd) {
		onAdCompleted()
	}

	override fun onDestroyMainThread(target: Any) {
		super.onDestroyMainThread(target)
		(target as? RewardedAd)?.destroy()
	}
}
