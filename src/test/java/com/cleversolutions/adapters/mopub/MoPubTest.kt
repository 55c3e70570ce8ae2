package com.cleversolutions.adapters.mopub

import android.location.Location
import com.cleversolutions.TestSupport
import com.cleversolutions.TestSupport.waitUntil
import com.cleversolutions.adapters.mintegral.serveOnly
import com.cleversolutions.adapters.mintegral.showAd
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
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
    private val activity = TestSupport.activity()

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

    private fun start(id: String?) = TestSupport.initialize(activity, id).first.also { serveOnly(it, "MoPub") }

    /** A banner view of the size on screen: its first event and the ad unit it shows. */
    private fun banner(m: MediationManager, size: AdSize): Pair<String, String?> {
        val events = TestSupport.Events()
        val view = CASBannerView(activity, m)
        view.listener = events
        view.setSize(size)
        activity.setContentView(view)
        waitUntil { events.list.isNotEmpty() }
        val ad = view.getChildAt(view.childCount - 1) as? MoPubView
        ad?.performClick()
        waitUntil { events.list.size > 1 || ad == null }
        return events.list.joinToString() to ad?.adUnitId
    }

    @Test
    fun bannerUnitPerHeight() = listOf(null, "test_mopub").forEach {
        val m = start(it)
        val demo = "b195f8dd8ded45fe847ad89ed1d016da"
        val units = if (it == null) listOf(demo, demo, "252412d5e9364a05ab77d9396346d73d") else listOf("b1", "b2", "b3")
        listOf(AdSize.BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE).forEachIndexed { i, size ->
            assertEquals("shown, clicked" to units[i], banner(m, size))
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
        assertEquals("", MoPubAdapter.getUserDataKeywords())
        CAS.targetingOptions.location = Location("gps")
        assertEquals("gmext,,", MoPubAdapter.getUserDataKeywords())
        CAS.targetingOptions.age = 30
        CAS.targetingOptions.gender = 2
        assertEquals("gmext,m_age:30,m_gender:f", MoPubAdapter.getUserDataKeywords())
    }

    @Test
    fun creativeLargerThanSlotFails() {
        MoPubView.creativeWidth = 728
        val m = start("test_mopub")
        assertEquals("shown, clicked" to "b2", banner(m, AdSize.LEADERBOARD))
        assertEquals("failed: No Fill" to null, banner(m, AdSize.BANNER))
    }

    /** A missing leaderboard unit falls back to the banner unit; a missing rectangle unit fails. */
    @Test
    fun emptyAdUnit() {
        val m = start("test_mopub_b")
        assertEquals("shown, clicked" to "b1", banner(m, AdSize.LEADERBOARD))
        assertEquals("failed: No Fill" to null, banner(m, AdSize.MEDIUM_RECTANGLE))
    }

    @Test
    fun startsOnlyForTaggedAudienceTwo() {
        CAS.settings.taggedAudience = 1
        val m = start("test_mopub") as BannerMediationManager
        assertTrue(m.interstitial.agents.isEmpty() && m.rewarded.agents.isEmpty())
    }
}
