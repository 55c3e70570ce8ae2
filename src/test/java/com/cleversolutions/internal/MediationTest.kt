/*
 * Tests of the mediation waterfall with two networks on board. They cover initialization in test
 * ad mode, how debug settings reach a started SDK, and falling back to the next network after a no
 * fill. They also cover retry delays, banners inflated from a layout attribute, banner refresh and
 * hiding, and an adaptive banner after a turn to landscape. The no-fill set and
 * CAS.settings.debugMode are reached through shared objects, so the @After hook resets both.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.Harness
import com.cleversolutions.adapters.showClickClose
import com.cleversolutions.adapters.start
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandIn

/** Two networks on board: AppLovin first (lvl 1), myTarget second. */
@RunWith(RobolectricTestRunner::class)
class MediationTest {
    @After
    fun reset() {
        StandIn.noFill.clear()
        CAS.settings.debugMode = false
    }

    /** A banner view inflated with the bannerSize attribute on the activity's screen, once it has shown or failed. */
    private fun layoutBanner(activity: Activity, size: String): Pair<CASBannerView, Harness.Events> {
        // The view is built from an attribute set, as a layout would inflate it, and gets no
        // manager passed to it; the tests then check that it used the manager they initialized.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bannerSize, size).build()
        val view = CASBannerView(activity, attrs)
        val events = Harness.Events()
        view.listener = events
        activity.setContentView(view)
        Harness.waitUntil { events.list.isNotEmpty() }
        return view to events
    }

    @Test
    fun testAdModeStartsEveryAdapterOnBoardAndSettingsReachThem() {
        // A null manager ID starts test ad mode, which is expected to start AppLovin, myTarget and
        // FairBid, with no error.
        val (manager, error) = Harness.initialize(Harness.activity(), null)
        assertNull(error)
        val nets = (manager as BannerMediationManager).interstitial.agents.map { it.info.net }
        assertTrue(nets.containsAll(listOf("AppLovin", "myTarget", "FairBid")))
        // debugMode is turned on only after AppLovin has started, so the assertion checks that a
        // settings change reaches an SDK that is already running.
        CAS.settings.debugMode = true
        assertTrue(AppLovinSdk.getInstance("YOUR_APPLOVIN_SDK_KEY", null, null).settings.isVerboseLogging)
    }

    @Test
    fun interstitialComesFromTheNextNetworkAfterNoFillAndLoadsAgain() {
        StandIn.noFill.addAll(listOf("AppLovin", "myTarget"))
        val (activity, manager) = start("test_two")
        // Agents come back in waterfall order: AppLovin first, myTarget second.
        val (first, second) = manager.interstitial.agents
        assertEquals("myTarget", second.info.net)
        // Waiting for myTarget's error makes sure both networks have answered no fill before the
        // show, so the show fails with "Ad are not ready".
        Harness.waitUntil { second.lastError.isNotEmpty() }
        val events = Harness.Events()
        manager.showInterstitial(activity, events)
        Harness.waitUntil { events.list.isNotEmpty() }
        assertEquals(listOf("failed: Ad are not ready"), events.list)

        // myTarget loads again after the default delay; AppLovin's no fill waits 60 s.
        StandIn.noFill.remove("myTarget")
        // After the default retry delay only myTarget is out of no fill, so it serves the first
        // show and then loads again, while AppLovin is still waiting out its longer delay.
        Harness.idleFor(AdWaterfall.DEFAULT_RETRY_SECONDS.toLong())
        assertEquals(listOf("shown", "clicked", "closed"), showClickClose(activity, manager, false))
        Harness.waitUntil { second.isAdCached }
        assertTrue(!first.isAdCached)

        // Once its delay is over, AppLovin loads though myTarget holds an ad, and shows first.
        StandIn.noFill.clear()
        // After 60 s AppLovin loads. Being first in the waterfall, it serves the next show and
        // myTarget's ad stays cached, ready for the rewarded show that follows.
        Harness.idleFor(60)
        Harness.waitUntil { first.isAdCached }
        showClickClose(activity, manager, false)
        assertTrue(second.isAdCached)
        assertEquals(listOf("shown", "clicked", "complete", "closed"), showClickClose(activity, manager, true))
    }

    @Test
    fun bannerFromLayoutHidesRefreshesAndPassesAWrongSizeOn() {
        val (activity, manager) = start("test_two")
        val (view, events) = layoutBanner(activity, "mediumRectangle")
        // AppLovin has no 300x250 banner, so myTarget serves it.
        assertEquals(AdSize.MEDIUM_RECTANGLE, manager.bannerSize)
        assertEquals("myTarget", events.status!!.identifier)
        val agent = manager.banner.agents.first { it.info.net == "myTarget" } as com.cleversolutions.ads.mediation.MediationBannerAgent
        // The agent's ad view is placed directly inside the CASBannerView.
        assertSame(view, agent.view!!.parent)

        // Idling for the refresh interval is expected to load and show a new banner, giving a
        // second "shown" event.
        Harness.idleFor(CAS.settings.bannerRefreshInterval.toLong())
        Harness.waitUntil { events.list.size == 2 }
        assertEquals(listOf("shown", "shown"), events.list)

        // Hiding the CASBannerView is expected to detach the agent's ad view from it.
        view.visibility = View.GONE
        Harness.waitUntil { agent.view?.parent == null }
    }

    /** A shown adaptive banner turned to landscape (the activity handles the change) shows again at the new size. */
    @Test
    fun adaptiveBannerFromLayoutTakesTheSizeOfTheNewOrientation() {
        val (activity, manager) = start("test_two")
        val (view, events) = layoutBanner(activity, "adaptive")
        RuntimeEnvironment.setQualifiers("+land")
        // The window's width in landscape, as the new layout gives it.
        view.layoutParams = FrameLayout.LayoutParams(view.resources.displayMetrics.widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT)
        // The activity handles the configuration change itself, so it is not recreated; the change
        // is sent to the view by hand, and the second "shown" event marks the reload at the
        // landscape size.
        view.dispatchConfigurationChanged(view.resources.configuration)
        Harness.idleFor(1)
        Harness.waitUntil { events.list.size == 2 }
        assertTrue(manager.bannerSize.isValidOrientation(Configuration.ORIENTATION_LANDSCAPE))
        assertEquals(manager.bannerSize, view.getSize())
    }
}
