package com.cleversolutions.adapters.fairbid

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.Harness
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.internal.BannerMediationManager
import com.fyber.fairbid.ads.banner.BannerAdView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

/** The FairBid network through CAS, with the settings asset test_fairbid.json. */
@RunWith(RobolectricTestRunner::class)
class FairBidTest {
    private val activity = Harness.activity()
    private val manager = Harness.initialize(activity, "test_fairbid").first as BannerMediationManager

    private fun showAndClose(rewarded: Boolean): List<String> {
        val events = Harness.Events()
        if (rewarded) manager.showRewardedAd(activity, events) else manager.showInterstitial(activity, events)
        Harness.waitUntil { "shown" in events.list }
        val dialog = ShadowDialog.getLatestDialog()
        if (!rewarded) dialog.findViewById<View>(StandIn.BODY_ID)!!.performClick()
        dialog.findViewById<View>(StandIn.CLOSE_ID)!!.performClick()
        Harness.waitUntil { "closed" in events.list }
        return events.list
    }

    /** A zero price is reported as the least price. */
    @Test
    fun interstitialLoadsAtTheLeastPriceShowsAndCloses() {
        Harness.waitUntil { manager.isInterstitialReady }
        assertEquals(0.0001, manager.interstitial.agents[0].cpm, 1e-9)
        assertEquals(listOf("shown", "clicked", "closed"), showAndClose(false))
    }

    /** An undisclosed price loads with no price. */
    @Test
    fun rewardedLoadsWithNoPriceAndCompletes() {
        Harness.waitUntil { manager.isRewardedAdReady }
        assertEquals(0.0, manager.rewarded.agents[0].cpm, 0.0)
        assertEquals(listOf("shown", "complete", "closed"), showAndClose(true))
    }

    @Test
    fun bannerRendersIntoItsViewAndLoads() {
        val events = Harness.Events()
        val banner = CASBannerView(activity, manager).also { it.listener = events }
        activity.setContentView(banner)
        Harness.waitUntil { "shown" in events.list }
        assertEquals(1.5, manager.banner.agents[0].cpm, 1e-9)
        var view: View = banner
        while (view !is BannerAdView) view = (view as ViewGroup).getChildAt(0)
        assertEquals(View.VISIBLE, view.visibility)
        view.performClick()
        Harness.waitUntil { "clicked" in events.list }
    }
}
