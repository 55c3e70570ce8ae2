/*
 * Loads and shows a myTarget interstitial for one slot ID. Each main-thread request destroys the
 * previous ad and creates a new one with age and gender targeting. The ad counts as cached once
 * the object exists, and as ready only when it also reports an ad source. myTarget listener
 * callbacks map directly onto the agent's loaded, failed, shown, clicked and closed events.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.InterstitialAd
import com.my.target.ads.InterstitialAd.InterstitialAdListener

class InterstitialAgent(private val slotId: Int) : MediationAgent(),
	InterstitialAdListener {

	private var interstitialAd: InterstitialAd? = null

	override fun getVersionInfo() = "5.12.3"

	override fun isAdCached(): Boolean {
		return super.isAdCached() && interstitialAd != null
	}

	/**
	 * Readiness also requires the loaded ad to expose an adSource.
	 */
	override fun isAdReady(): Boolean {
		return super.isAdReady() && interstitialAd?.adSource != null
	}

	override fun disposeAd() {
		super.disposeAd()
		destroyMainThread(interstitialAd)
		interstitialAd = null
	}

	protected override fun requestAd() {
		requestMainThread()
	}

	protected override fun onRequestMainThread() {
		// A failure while destroying the old ad is only logged, so the new request still goes
		// ahead.
		try {
			interstitialAd?.destroy()
		} catch (e: Throwable) {
			warning("On destroy error: $e")
		}
		val context = contextService.context
		val ad = InterstitialAd(slotId, context)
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
		interstitialAd = ad
		ad.load()
	}

	/**
	 * Requires a request to have created interstitialAd first; a null value throws here.
	 */
	protected override fun showAd() {
		interstitialAd!!.show(findActivity())
	}

	override fun onLoad(view: InterstitialAd) {
		onAdLoaded()
	}

	override fun onNoAd(reason: String, view: InterstitialAd) {
		onAdFailedToLoad(reason)
	}

	override fun onDisplay(view: InterstitialAd) {
		onAdShown()
	}

	override fun onClick(view: InterstitialAd) {
		onAdClicked()
	}

	override fun onDismiss(view: InterstitialAd) {
		onAdClosed()
	}

	override fun onVideoCompleted(view: InterstitialAd) {
	}

	override fun onDestroyMainThread(target: Any) {
		super.onDestroyMainThread(target)
		(target as? InterstitialAd)?.destroy()
	}

}
