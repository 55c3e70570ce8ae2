/*
 * Loads a myTarget banner view for the size chosen by the mediation layer. The fixed 320x50,
 * 728x90 and 300x250 sizes and wide adaptive sizes each map to their own slot ID, with a fallback
 * to the default slot. requestAd records the size, and the view is then built and loaded on the
 * main thread. myTarget callbacks are forwarded as load, failure and click events, and views are
 * destroyed through the main-thread destroy hook.
 */
package com.cleversolutions.adapters.mytarget

import android.util.DisplayMetrics
import android.view.View
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.my.target.ads.MyTargetView
import com.my.target.ads.MyTargetView.AdSize
import com.my.target.ads.MyTargetView.MyTargetViewListener
import kotlin.math.roundToInt

class BannerAgent(
	private val defaultSlotId: Int, // 320x50 BANNER
	private val leaderSlotId: Int, // 728x90 LEADERBOARD
	private val mrecSlotId: Int, // 300x250 MREC
	private val adaptiveSlotId: Int // Adaptive
) : MediationBannerAgent(), MyTargetViewListener {

	var targetView: MyTargetView? = null

	override fun getVersionInfo() = "5.12.3"

	override val view: View? get() = targetView

	override fun disposeAd() {
		super.disposeAd()
		destroyMainThread(targetView)
		targetView = null
	}

	/**
	 * A banner that is already ready is reported as loaded again without a new request; otherwise
	 * loadedSize is set before the main-thread request reads it.
	 */
	protected override fun requestAd() {
		if (isAdReady) {
			onAdLoaded()
		} else {
			loadedSize = size
			requestMainThread()
			super.requestAd()
		}
	}

	protected override fun onRequestMainThread() {
		val context = contextService.context
		try {
			targetView?.destroy()
		} catch (e: Throwable) {
			warning("Destroy view: $e")
		}

		val width = loadedSize.width
		val view: MyTargetView
		val slotId: Int
		val size: AdSize
		val height = loadedSize.height
		// Leaderboard and MREC fall back to the default slot when their own ID is not positive.
		// Any other size counts as adaptive only when its height is under three quarters of its
		// width: 360x50 qualifies, but 300x300 is reported as a wrong size.
		if (width == 320 && height == 50) {
			slotId = defaultSlotId
			size = AdSize.ADSIZE_320x50
		} else if (width == 728 && height == 90) {
			slotId = if (leaderSlotId > 0) leaderSlotId else defaultSlotId
			size = AdSize.ADSIZE_728x90
		} else if (width == 300 && height == 250) {
			slotId = if (mrecSlotId > 0) mrecSlotId else defaultSlotId
			size = AdSize.ADSIZE_300x250
		} else if (height < width * 0.75f) {
			slotId = if (adaptiveSlotId > 0) adaptiveSlotId else defaultSlotId
			val metrics = context.resources.displayMetrics
			// Converts the width using density divided by densityDpi/160; for example, width 360
			// with density 2.0 and densityDpi 320 gives 360*2/2 = 360.
			val dpWidth = (width * metrics.density / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
			size = AdSize.getAdSizeForCurrentOrientation(dpWidth, context)
		} else {
			onAdWrongSize()
			return
		}
		// A slot ID below 1, which includes a default slot that is not set when used as the
		// fallback, also ends the request as a wrong size.
		if (slotId < 1) {
			onAdWrongSize()
			return
		}
		view = MyTargetView(context)
		view.setSlotId(slotId)
		view.setAdSize(size)
		// Refresh and myTarget's own mediation are both turned off for this view.
		view.setRefreshAd(false)
		view.setMediationEnabled(false)
		view.setListener(this)
		with(view.customParams) {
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
		targetView = view
		view.load()
	}

	override fun onLoad(view: MyTargetView) {
		onAdLoaded()
	}

	/**
	 * The failed view is destroyed before the failure is reported, so view returns null
	 * afterwards.
	 */
	override fun onNoAd(reason: String, view: MyTargetView) {
		destroyMainThread(targetView)
		targetView = null
		onAdFailedToLoad(reason)
	}

	override fun onClick(view: MyTargetView) {
		onAdClicked()
	}

	override fun onShow(view: MyTargetView) {
	}

	override fun onDestroyMainThread(target: Any) {
		super.onDestroyMainThread(target)
		(target as? MyTargetView)?.destroy()
	}
}
