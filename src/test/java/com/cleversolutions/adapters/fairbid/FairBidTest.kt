/*
 * Runs the FairBid adapter end to end through CAS under Robolectric. Harness.initialize reads a
 * settings asset and returns a BannerMediationManager whose waterfalls hold FairBid agents.
 * Full-screen tests wait until an ad is ready and then use showAndClose, which shows the ad,
 * drives the dialog that opens and returns the callback names Harness.Events recorded. Prices are
 * read from each waterfall's first agent, and the banner test finds the SDK's view inside the CAS
 * view.
 */
package com.cleversolutions.adapters.fairbid

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.Harness
import com.cleversolutions.adapters.Serve
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.internal.BannerMediationManager
import com.facebook.ads.internal.settings.AdInternalSettings
import com.fyber.fairbid.ads.banner.BannerAdView
import org.junit.Assert.assertArrayEquals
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
    /**
     * A fresh manager per test instance, built from test_fairbid; first is the banner-capable
     * manager of the pair returned.
     */
    private val manager = Harness.initialize(activity, "test_fairbid").first as BannerMediationManager

    /** Closes by the button, or by Back when [back]. */
    private fun showAndClose(rewarded: Boolean, back: Boolean = false): List<String> {
        val events = Harness.Events()
        if (rewarded) manager.showRewardedAd(activity, events) else manager.showInterstitial(activity, events)
        Harness.waitUntil { "shown" in events.list }
        val dialog = ShadowDialog.getLatestDialog()
        // Only the interstitial is clicked, so the rewarded sequences contain no clicked.
        if (!rewarded) dialog.findViewById<View>(StandIn.BODY_ID)!!.performClick()
        // cancel() acts as Back; on a rewarded ad this closes without complete.
        if (back) dialog.cancel() else dialog.findViewById<View>(StandIn.CLOSE_ID)!!.performClick()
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
        // Skipped by Back: no reward.
        Harness.waitUntil { manager.isRewardedAdReady }
        assertEquals(listOf("shown", "closed"), showAndClose(true, back = true))
    }

    /** The SDK's one listener reaches the agent of each placement, though another manager's agent requested last. */
    @Test
    fun twoManagersOnOtherPlacementsEachHearTheirOwnAds() {
        Harness.waitUntil { manager.isInterstitialReady && manager.isRewardedAdReady }
        // Built after the first manager, so the other manager's agents request last, yet the shows
        // below must reach the first manager's callbacks.
        val other = Harness.initialize(activity, "test_fairbid_b").first as BannerMediationManager
        Harness.waitUntil { other.isInterstitialReady && other.isRewardedAdReady }
        assertEquals(listOf("shown", "clicked", "closed"), showAndClose(false))
        assertEquals(listOf("shown", "complete", "closed"), showAndClose(true))
    }

    /** CCPA status 1 (opted out) limits data use through the Audience Network's settings; 2 clears it. */
    @Test
    fun ccpaStatusSetsDataProcessingOptions() = Serve("FairBid").settings(0, 1, 0) {
        // Initializing under the block's settings sets the single option LDU.
        Harness.initialize(activity, "test_fairbid")
        assertArrayEquals(arrayOf("LDU"), AdInternalSettings.dataProcessingOptions)
        // Each initialize applies the current CCPA status again, so after status 2 the options
        // become an empty array.
        CAS.settings.ccpaStatus = 2
        Harness.initialize(activity, "test_fairbid")
        assertArrayEquals(arrayOf<String>(), AdInternalSettings.dataProcessingOptions)
    }

    @Test
    fun bannerRendersIntoItsViewAndLoads() {
        val events = Harness.Events()
        val banner = CASBannerView(activity, manager).also { it.listener = events }
        activity.setContentView(banner)
        Harness.waitUntil { "shown" in events.list }
        // The banner agent's price, 1.5 from the asset's fill.
        assertEquals(1.5, manager.banner.agents[0].cpm, 1e-9)
        var view: View = banner
        // Follows the first child at each level down from the CAS view until it reaches the SDK's
        // BannerAdView; a non-group on that path throws ClassCastException.
        while (view !is BannerAdView) view = (view as ViewGroup).getChildAt(0)
        assertEquals(View.VISIBLE, view.visibility)
        view.performClick()
        Harness.waitUntil { "clicked" in events.list }
    }
}
