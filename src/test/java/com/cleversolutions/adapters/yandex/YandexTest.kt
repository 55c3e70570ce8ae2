/*
 * Robolectric tests that run the Yandex adapter through the CAS mediation manager. They cover
 * banner block IDs and sizes, the refresh pause after a banner click, the order of interstitial
 * and rewarded callbacks, and how a Yandex no fill is reported. Each test calls start first, which
 * either loads the test_yandex settings asset or uses test ad mode. In test ad mode every other
 * network is put in the StandIn no-fill set, so only Yandex can serve. The @After hook empties
 * that set again.
 */
package com.cleversolutions.adapters.yandex

import android.app.Activity
import android.view.View
import com.cleversolutions.Harness
import com.cleversolutions.adapters.showClickClose
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.internal.AdNetworks
import com.cleversolutions.internal.BannerMediationManager
import com.yandex.mobile.ads.banner.BannerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class YandexTest {
    /**
     * The controller is kept, not just its activity, so that leavingFromBannerPausesRefresh can
     * drive the activity through pause and resume.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()

    /**
     * The no-fill set is reached through StandIn, not through this instance, so names added by one
     * test would otherwise still be there in the next one.
     */
    @After
    fun clear() = StandIn.noFill.clear()

    /** Initializes with the asset, or in test ad mode with the other networks answering no fill. */
    private fun start(asset: Boolean): BannerMediationManager {
        // Every adapter key except "Yandex" is added, so in test ad mode every other network
        // answers no fill and the waterfall can only be served by Yandex.
        if (!asset) StandIn.noFill.addAll(AdNetworks.adapters.keys - "Yandex")
        // A null manager ID selects test ad mode. Only the manager half of the returned pair is
        // used, so an initialization error shows up here as a failed cast or a later timeout.
        return Harness.initialize(activity, if (asset) "test_yandex" else null).first as BannerMediationManager
    }

    /**
     * Finds the view in the most recent dialog and clicks it; the !! makes a missing view fail the
     * test at this point.
     */
    private fun tap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)!!.performClick()

    /**
     * Reads a private field by reflection. getDeclaredField sees only fields declared on the
     * object's own class, so a field inherited from a superclass throws NoSuchFieldException.
     */
    private fun Any.field(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /**
     * Waits for the first listener event, whether a load or a failure, and then expects the
     * banner's first child to be a Yandex BannerAdView; if another view is there, the cast fails.
     */
    private fun banner(manager: BannerMediationManager, size: AdSize, events: Harness.Events = Harness.Events()): BannerAdView {
        val view = CASBannerView(activity, manager)
        view.listener = events
        view.setSize(size)
        activity.setContentView(view)
        Harness.waitUntil { events.list.isNotEmpty() }
        return view.getChildAt(0) as BannerAdView
    }

    @Test
    fun bannerLoadsFixedAndAdaptiveSizes() {
        val manager = start(true)
        val events = Harness.Events()
        val view = CASBannerView(activity, manager).also { it.listener = events; it.setSize(AdSize.BANNER) }
        activity.setContentView(view)
        Harness.waitUntil { events.list.isNotEmpty() }
        val fixed = view.getChildAt(0) as BannerAdView
        assertEquals("R-M-1", fixed.field("blockId"))
        assertEquals(false, fixed.adSize.field("flexible"))
        // Changing the size to an adaptive one reloads the banner, so a second event is awaited.
        // The child count of 1 checks that the new ad view replaced the old one rather than being
        // added beside it.
        view.setSize(AdSize.getAdaptiveBannerInContainer(view))
        Harness.waitUntil { events.list.size == 2 }
        assertEquals(1, view.childCount)
        assertEquals(true, (view.getChildAt(0) as BannerAdView).adSize.field("flexible"))
    }

    @Test
    fun leavingFromBannerPausesRefresh() {
        val manager = start(true)
        val events = Harness.Events()
        // Clicking the ad marks it as leaving the app, so the agent is expected to pause its
        // refresh timer; a pause and resume of the activity is expected to clear that flag.
        banner(manager, AdSize.BANNER, events).performClick()
        val agent = manager.banner.agents.single() as MediationBannerAgent
        Harness.waitUntil { "clicked" in events.list }
        assertTrue(agent.refreshTimerPause)
        controller.pause().resume()
        assertFalse(agent.refreshTimerPause)
    }

    @Test
    fun interstitialShownAndClosed() {
        // Passing false to showClickClose shows a plain interstitial, so no "complete" event is
        // expected, unlike the calls in MediationTest that pass true.
        assertEquals(listOf("shown", "clicked", "closed"), showClickClose(activity, start(false), false))
    }

    @Test
    fun rewardedCompletesBeforeClose() {
        val manager = start(true)
        Harness.waitUntil { manager.isRewardedAdReady }
        val events = Harness.Events()
        manager.showRewardedAd(activity, events)
        Harness.waitUntil { events.list.isNotEmpty() }
        // Closing the rewarded ad with the close button must report "complete" before "closed".
        tap(StandIn.CLOSE_ID)
        Harness.waitUntil { "closed" in events.list }
        assertEquals(listOf("shown", "complete", "closed"), events.list)
    }

    @Test
    fun errorCode4IsNoFill() {
        // Here Yandex itself is in no fill, so its interstitial agent is expected to record "No
        // Fill" as its lastError.
        StandIn.noFill.add("Yandex")
        val manager = start(true)
        val agent = manager.interstitial.agents.single()
        Harness.waitUntil { agent.lastError.isNotEmpty() }
        assertEquals("No Fill", agent.lastError)
    }

    @Test
    fun demoBlockFollowsBannerSize() {
        val manager = start(false)
        // The demo block is picked from the banner size. AdSize(400, 60) is neither a leaderboard
        // nor a medium rectangle, so it is expected to get the 320x50 demo block.
        for ((size, block) in listOf(AdSize.LEADERBOARD to "R-M-DEMO-728x90",
            AdSize.MEDIUM_RECTANGLE to "R-M-DEMO-300x250", AdSize(400, 60) to "R-M-DEMO-320x50"))
            assertEquals(block, banner(manager, size).field("blockId"))
    }
}
