/*
 * Tests the AppLovin adapter through CAS under Robolectric, using the shared start, banner and
 * showClickClose helpers. It covers banner size mapping and clicks, full-screen callbacks, the
 * retry delay after each error code, and that an asset without an SDK key starts no agent. Setting
 * AppLovinAdService.testError to a code makes loads report that error, with 0 meaning none; it is
 * reset after each test.
 */
package com.cleversolutions.adapters.applovin

import android.view.ViewGroup
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAdService
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinErrorCodes.*
import com.cleversolutions.Harness
import com.cleversolutions.adapters.banner
import com.cleversolutions.adapters.showClickClose
import com.cleversolutions.adapters.start
import com.cleversolutions.ads.AdSize
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLovinTest {
    @After
    fun reset() {
        AppLovinAdService.testError = 0
    }

    /**
     * Returns the first AppLovinAdView among the banner's children, or null when there is none.
     */
    private fun adView(banner: ViewGroup) =
        (0 until banner.childCount).map { banner.getChildAt(it) }.firstOrNull { it is AppLovinAdView } as AppLovinAdView?

    private fun loaded(banner: ViewGroup): AppLovinAdView {
        Harness.waitUntil { adView(banner) != null }
        return adView(banner)!!
    }

    @Test
    fun bannerShownAndClicked() {
        val (activity, manager) = start("test_applovin")
        val (view, events) = banner(activity, manager, AdSize.BANNER)
        val ad = loaded(view)
        assertSame(AppLovinAdSize.BANNER, ad.size)
        ad.performClick()
        Harness.waitUntil { "clicked" in events.list }
        assertEquals(listOf("shown", "clicked"), events.list)
    }

    @Test
    fun interstitialShownAndClosed() {
        val (activity, manager) = start("test_applovin")
        assertEquals(listOf("shown", "clicked", "closed"), showClickClose(activity, manager, false))
    }

    @Test
    fun rewardedCompletedWhenWatched() {
        val (activity, manager) = start("test_applovin")
        assertEquals(listOf("shown", "clicked", "complete", "closed"), showClickClose(activity, manager, true))
    }

    @Test
    fun leaderboardChosenAndMediumRectangleRefused() {
        val (activity, manager) = start("test_applovin")
        assertSame(AppLovinAdSize.LEADER, loaded(banner(activity, manager, AdSize.LEADERBOARD).first).size)
        val (activity2, manager2) = start("test_applovin")
        val (view, events) = banner(activity2, manager2, AdSize.MEDIUM_RECTANGLE)
        Harness.waitUntil { events.list.isNotEmpty() }
        // MEDIUM_RECTANGLE has no AppLovin size here, so the banner fails with No Fill and adds no
        // ad view.
        assertEquals(listOf("failed: No Fill"), events.list)
        assertNull(adView(view))
    }

    @Test
    fun errorCodesRetryAfterTheirSeconds() {
        val codes = listOf(SDK_DISABLED, INVALID_ZONE, INVALID_URL, INVALID_RESPONSE, NO_FILL, FETCH_AD_TIMEOUT, NO_NETWORK, 999)
        // Each code pairs with its delay: 120 s for the first four codes, 60 for NO_FILL, and 10
        // for the rest, including the unlisted 999.
        codes.zip(listOf(120L, 120, 120, 120, 60, 10, 10, 10)).forEach { (code, seconds) ->
            AppLovinAdService.testError = code
            val manager = start("test_applovin").second
            val agent = manager.interstitial.agents.single()
            Harness.waitUntil { agent.lastError.isNotEmpty() }
            // Clearing the error before the clock moves lets the retried load succeed.
            AppLovinAdService.testError = 0
            // One second short of the delay the ad must not be ready; the last second lets the
            // retry run, e.g. NO_FILL is not ready at 59 s but is after 60.
            Harness.idleFor(seconds - 1)
            assertFalse("code $code", manager.isInterstitialReady)
            Harness.idleFor(1)
            Harness.waitUntil { manager.isInterstitialReady }
        }
    }

    @Test
    fun missingSdkKeyStartsNoAgent() {
        assertTrue(start("test_applovin_nokey").second.interstitial.agents.isEmpty())
    }
}
