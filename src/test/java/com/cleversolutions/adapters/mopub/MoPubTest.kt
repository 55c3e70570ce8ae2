/*
 * Tests the MoPub adapter through CAS, reusing the Mintegral helpers to serve only MoPub and to
 * show full-screen ads. The adapter starts only with taggedAudience 2, so setUp sets it and
 * tearDown restores it along with the creative width and targeting. The shown helper learns which
 * ad unit a banner size used by clicking the MoPubView inside the banner.
 */
package com.cleversolutions.adapters.mopub

import android.location.Location
import com.cleversolutions.Harness
import com.cleversolutions.Harness.waitUntil
import com.cleversolutions.adapters.banner
import com.cleversolutions.adapters.mintegral.serveOnly
import com.cleversolutions.adapters.mintegral.showAd
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.BannerMediationManager
import com.mopub.mobileads.MoPubView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class MoPubTest {
    private val activity = Harness.activity()

    @Before
    fun setUp() {
        CAS.settings.taggedAudience = 2
    }

    @After
    fun tearDown() {
        CAS.settings.taggedAudience = 0
        MoPubView.creativeWidth = 300
        CAS.targetingOptions.age = 0
        CAS.targetingOptions.gender = 0
        CAS.targetingOptions.location = null
    }

    private fun start(id: String?) = Harness.initialize(activity, id).first.also { serveOnly(it, "MoPub") }

    /** A banner view of the size on screen: the unit of the MoPub ad clicked in it, null once it failed. */
    private fun shown(m: MediationManager, size: AdSize): String? {
        val (view, events) = banner(activity, m as BannerMediationManager, size)
        var ad: MoPubView? = null
        waitUntil {
            // Takes the last child, so a view added by a reload is the one clicked.
            ad = view.getChildAt(view.childCount - 1) as? MoPubView
            ad?.performClick()
            "clicked" in events.list || events.list.lastOrNull()?.startsWith("failed") == true
        }
        // Null when the banner reported a failure before any click, for example a creative too
        // wide for its slot.
        return if ("clicked" in events.list) ad?.adUnitId else null
    }

    @Test
    fun bannerUnitPerHeight() = listOf(null, "test_mopub").forEach {
        val m = start(it)
        val demo = "b195f8dd8ded45fe847ad89ed1d016da"
        // Without an asset, banner and leaderboard share the demo unit and the rectangle has its
        // own; test_mopub maps the three sizes to b1, b2 and b3.
        val units = if (it == null) listOf(demo, demo, "252412d5e9364a05ab77d9396346d73d") else listOf("b1", "b2", "b3")
        listOf(AdSize.BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE).forEachIndexed { i, size ->
            assertEquals(units[i], shown(m, size))
        }
    }

    @Test
    fun interstitialAndRewardedShow() = listOf(null, "test_mopub").forEach {
        val m = start(it)
        val inter = showAd({ m.isInterstitialReady }) { m.showInterstitial(activity, it) }.first
        assertEquals(listOf("shown", "clicked", "closed"), inter)
        val reward = showAd({ m.isRewardedAdReady }) { m.showRewardedAd(activity, it) }.first
        assertEquals(listOf("shown", "clicked", "complete", "closed"), reward)
    }

    @Test
    fun keywordsOnlyWithTargeting() {
        // With nothing targeted the result is empty. A location alone gives gmext with empty age
        // and gender fields, and age 30 with gender 2 fills them as m_age:30 and m_gender:f.
        assertEquals("", MoPubAdapter.getUserDataKeywords())
        CAS.targetingOptions.location = Location("gps")
        assertEquals("gmext,,", MoPubAdapter.getUserDataKeywords())
        CAS.targetingOptions.age = 30
        CAS.targetingOptions.gender = 2
        assertEquals("gmext,m_age:30,m_gender:f", MoPubAdapter.getUserDataKeywords())
    }

    @Test
    fun creativeLargerThanSlotFails() {
        // A 728-wide creative fails in the banner slot but is shown in the leaderboard slot.
        MoPubView.creativeWidth = 728
        assertEquals(null, shown(start("test_mopub"), AdSize.BANNER))
        assertEquals("b2", shown(start("test_mopub"), AdSize.LEADERBOARD))
    }

    /** A missing leaderboard unit falls back to the banner unit; a missing rectangle unit fails. */
    @Test
    fun emptyAdUnit() {
        // test_mopub_b has no leaderboard unit, so the leaderboard is served by the banner unit
        // b1.
        assertEquals("b1", shown(start("test_mopub_b"), AdSize.LEADERBOARD))
        assertEquals(null, shown(start("test_mopub_b"), AdSize.MEDIUM_RECTANGLE))
    }

    @Test
    fun startsOnlyForTaggedAudienceTwo() {
        // With taggedAudience 1, no MoPub agent is created in the full-screen waterfalls.
        CAS.settings.taggedAudience = 1
        val m = start("test_mopub") as BannerMediationManager
        assertTrue(m.interstitial.agents.isEmpty() && m.rewarded.agents.isEmpty())
    }
}
