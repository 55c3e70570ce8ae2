/*
 * Tests the SuperAwesome adapter through CAS. It covers test ad mode for each format with debug
 * logging, banner placement choice by size, interstitial entries served in order, and refusal of a
 * repeated rewarded placement. Results are checked both by callbacks and by the status identifier,
 * which is the net name, optionally with a suffix such as _b or _v. debugMode is reset after each
 * test.
 */
package com.cleversolutions.adapters.awesome

import android.view.View
import com.cleversolutions.Harness
import com.cleversolutions.Harness.waitUntil
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.internal.BannerMediationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class SuperAwesomeTest {
    private val net = "SuperAwesome"
    private val activity = Harness.activity()

    @After
    fun reset() {
        CAS.settings.debugMode = false
    }

    private fun start(id: String?) = Harness.initialize(activity, id).first as BannerMediationManager

    /** Test ad mode, with the other networks on board set aside. */
    private fun demo() = start(null).also { m ->
        for (w in listOf(m.banner, m.interstitial, m.rewarded))
            // Every agent of another network is passed to toggleIgnore, so only SuperAwesome
            // agents can fill each type.
            w.agents.filter { it.adapter.net != net }.forEach(w::toggleIgnore)
        for (w in listOf(m.interstitial, m.rewarded))
            // request() repeats on each pass of the wait until a SuperAwesome agent has an ad
            // cached.
            waitUntil { w.request(); w.agents.any { it.adapter.net == net && it.isAdCached } }
    }

    /**
     * Returns the identifier of the entry that reported first; status!! fails the test if that
     * callback was a failure, because only onShown sets status.
     */
    private fun banner(size: AdSize) = Harness.Events().also { events ->
        activity.setContentView(CASBannerView(activity).apply { setSize(size); listener = events })
        waitUntil { events.list.isNotEmpty() }
    }.status!!.identifier

    private fun click(id: Int) = ShadowDialog.getLatestDialog()!!.findViewById<View>(id)!!.performClick()

    /** Shows, clicks and closes; [next] sets the shown entry aside for the next show. */
    private fun show(manager: BannerMediationManager, rewarded: Boolean, next: Boolean = false) =
        Harness.Events().apply {
            waitUntil { if (rewarded) manager.isRewardedAdReady else manager.isInterstitialReady }
            if (rewarded) manager.showRewardedAd(activity, this) else manager.showInterstitial(activity, this)
            waitUntil { list.isNotEmpty() }
            // Toggling ignore on the entry just shown makes the next show come from a different
            // entry.
            if (next) status!!.toggleIgnoreMode()
            click(StandIn.BODY_ID)
            click(StandIn.CLOSE_ID)
            waitUntil { "closed" in list }
        }

    @Test
    fun testAdModeServesEveryType() {
        CAS.settings.debugMode = true
        val manager = demo()
        // With debugMode on, the single line on the SuperAwesome tag must report that logging is
        // enabled.
        assertEquals("initialised with logging enabled", ShadowLog.getLogsForTag(net).single().msg)
        assertEquals(net, banner(AdSize.BANNER))
        assertEquals(listOf("shown", "clicked", "closed"), show(manager, false).list)
        assertEquals(listOf("shown", "clicked", "complete", "closed"), show(manager, true).list)
    }

    @Test
    fun bannerPlacementBySizeAndWrongSize() {
        start("test_awesome")
        assertEquals(net, banner(AdSize.BANNER))
        assertEquals(net, banner(AdSize.LEADERBOARD))
        // The first entry has no MPU placement: wrong size, and the next entry serves it.
        assertEquals("${net}_b", banner(AdSize.MEDIUM_RECTANGLE))
    }

    @Test
    fun interstitialImageThenVideo() {
        // The second entry has no interstitial ID and is skipped; the third is a video.
        val manager = start("test_awesome")
        // Each show sets its entry aside, so the first show comes from the first entry and the
        // second from the _v entry.
        for (entry in listOf(net, "${net}_v")) {
            val events = show(manager, false, next = true)
            assertEquals(listOf("shown", "clicked", "closed"), events.list)
            assertEquals(entry, events.status!!.identifier)
        }
    }

    @Test
    fun rewardedCompletesDespiteDuplicatePlacement() {
        // The second entry repeats the rewarded placement and is refused.
        val events = show(start("test_awesome"), true)
        assertEquals(listOf("shown", "clicked", "complete", "closed"), events.list)
        // An identifier without a suffix means the first entry served the rewarded ad.
        assertEquals(net, events.status!!.identifier)
    }
}
