package com.cleversolutions.internal

import android.view.View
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
import standin.StandIn

/** Two networks on board: AppLovin first (lvl 1), myTarget second. */
@RunWith(RobolectricTestRunner::class)
class MediationTest {
    @After
    fun reset() {
        StandIn.noFill.clear()
        CAS.settings.debugMode = false
    }

    @Test
    fun testAdModeStartsEveryAdapterOnBoardAndSettingsReachThem() {
        val (manager, error) = Harness.initialize(Harness.activity(), null)
        assertNull(error)
        val nets = (manager as BannerMediationManager).interstitial.agents.map { it.info.net }
        assertTrue(nets.containsAll(listOf("AppLovin", "myTarget", "FairBid")))
        CAS.settings.debugMode = true
        assertTrue(AppLovinSdk.getInstance("YOUR_APPLOVIN_SDK_KEY", null, null).settings.isVerboseLogging)
    }

    @Test
    fun interstitialComesFromTheNextNetworkAfterNoFillAndLoadsAgain() {
        StandIn.noFill.add("AppLovin")
        val (activity, manager) = start("test_two")
        val events = Harness.Events()
        manager.showInterstitial(activity, events)
        Harness.waitUntil { events.list.isNotEmpty() }
        assertEquals(listOf("failed: Ad are not ready"), events.list)

        assertEquals(listOf("shown", "clicked", "closed"), showClickClose(activity, manager, false))
        val (first, second) = manager.interstitial.agents
        assertEquals("myTarget", second.info.net)
        assertTrue(first.lastError.isNotEmpty())
        Harness.waitUntil { second.isAdCached }

        // The first network waits its retry delay, then comes first again once the shown ad is gone.
        StandIn.noFill.clear()
        showClickClose(activity, manager, false)
        Harness.idleFor(60)
        Harness.waitUntil { first.isAdCached }
        assertEquals(listOf("shown", "clicked", "complete", "closed"), showClickClose(activity, manager, true))
    }

    @Test
    fun bannerFromLayoutHidesRefreshesAndPassesAWrongSizeOn() {
        val (activity, manager) = start("test_two")
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bannerSize, "mediumRectangle").build()
        val view = CASBannerView(activity, attrs)
        val events = Harness.Events()
        view.listener = events
        activity.setContentView(view)
        Harness.waitUntil { events.list.isNotEmpty() }
        // AppLovin has no 300x250 banner, so myTarget serves it.
        assertEquals(AdSize.MEDIUM_RECTANGLE, manager.bannerSize)
        assertEquals("myTarget", events.status!!.identifier)
        val agent = manager.banner.agents.first { it.info.net == "myTarget" } as com.cleversolutions.ads.mediation.MediationBannerAgent
        assertSame(view, agent.view!!.parent)

        Harness.idleFor(CAS.settings.bannerRefreshInterval.toLong())
        Harness.waitUntil { events.list.size == 2 }
        assertEquals(listOf("shown", "shown"), events.list)

        view.visibility = View.GONE
        Harness.waitUntil { agent.view?.parent == null }
    }
}
