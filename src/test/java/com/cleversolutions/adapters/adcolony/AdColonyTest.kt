/*
 * Tests the AdColony adapter through CAS under Robolectric. It covers test ad mode serving each
 * format, banner sizes taken from the measured ad views, a show after an hour of clock time, zone
 * checks in settings assets, initialization failures, and how privacy settings and manifest
 * meta-data reach the SDK's configure call. Each test starts CAS from the shared activity and
 * drives the main looper through Harness. The After hook clears the AdColonyZone set of
 * non-rewarded zones and the privacy settings, so no test leaves that state behind for the next.
 */
package com.cleversolutions.adapters.adcolony

import android.os.Bundle
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.Harness
import com.cleversolutions.Harness.waitUntil
import com.cleversolutions.adapters.Serve
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.internal.BannerMediationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class AdColonyTest {
    private val net = "AdColony"
    private val serve = Serve(net)
    private val activity = serve.activity

    @After
    fun reset() {
        AdColonyZone.notRewarded.clear()
        // CAS.settings is shared by every test, so the values set in
        // privacyAndMetaDataReachConfigure must not outlive it.
        CAS.settings.apply { userConsent = 0; ccpaStatus = 0; taggedAudience = 0 }
    }

    /** As an app that starts CAS from its resumed activity. */
    private fun start(id: String?) = Harness.initialize(activity, id).first as BannerMediationManager

    /** Test ad mode, with the other networks on board set aside. */
    private fun demo() = start(null).also { m ->
        for (w in listOf(m.banner, m.interstitial, m.rewarded))
            // Every agent of another network is passed to toggleIgnore, so only AdColony agents
            // can fill each type.
            w.agents.filter { it.adapter.net != net }.forEach(w::toggleIgnore)
        for (w in listOf(m.interstitial, m.rewarded))
            // request() is called on every pass of the wait, so loading is asked for again until
            // an AdColony agent has an ad cached.
            waitUntil { w.request(); w.agents.any { it.adapter.net == net && it.isAdCached } }
    }

    /** The ad view's size in dp. */
    private fun banner(w: Int, h: Int): List<Int> {
        val events = Harness.Events()
        val view = CASBannerView(activity).apply { setSize(AdSize(w, h)); listener = events }
        activity.setContentView(view)
        // The wait ends on the first callback, shown or failed; single() then fails the test
        // unless exactly one AdColonyAdView is a child of the banner.
        waitUntil { events.list.isNotEmpty() }
        val ad = (0 until view.childCount).map(view::getChildAt).filterIsInstance<AdColonyAdView>().single()
        // A measure spec of 0 is UNSPECIFIED, so the view reports its own size; pixels are divided
        // by density, e.g. 640 px at density 2 gives 320 dp.
        ad.measure(0, 0)
        return listOf(ad.measuredWidth, ad.measuredHeight).map { (it / activity.resources.displayMetrics.density).toInt() }
    }

    /**
     * The body tap and close tap run only when the show has reported just shown, giving shown,
     * clicked, then complete for rewarded, then closed.
     */
    private fun show(manager: BannerMediationManager, rewarded: Boolean) =
        serve.show(manager, rewarded) { serve.tap(StandIn.BODY_ID); serve.tap(StandIn.CLOSE_ID) }

    private fun initFails(asset: String, error: String) {
        start(asset)
        // Waits for the exact failure line on the CAS log tag, so the test passes only once that
        // message is logged.
        waitUntil { ShadowLog.getLogsForTag("CAS").any { it.msg == "$net: Initialization failed: $error" } }
    }

    @Test
    fun testAdModeServesEveryType() {
        val manager = demo()
        assertEquals(listOf(320, 50), banner(320, 50))
        assertEquals(listOf("shown", "clicked", "closed"), show(manager, false))
        assertEquals(listOf("shown", "clicked", "complete", "closed"), show(manager, true))
    }

    @Test
    fun bannerSizes() {
        start("test_adcolony")
        for ((w, h) in listOf(320 to 50, 728 to 90, 300 to 250, 160 to 600)) assertEquals(listOf(w, h), banner(w, h))
    }

    @Test
    fun interstitialShownAfterExpiry() {
        val manager = start("test_adcolony")
        waitUntil { manager.isInterstitialReady }
        // Moves the main looper's clock just past 3600 seconds before the show is asked for.
        Harness.idleFor(3601) // the loaded ad expires and is loaded again
        assertEquals(listOf("shown", "clicked", "closed"), show(manager, false))
    }

    @Test
    fun rewardedCompletesAndDuplicateZoneRefused() {
        val manager = start("test_adcolony")
        assertEquals(listOf("shown", "clicked", "complete", "closed"), show(manager, true))
        assertEquals(1, manager.rewarded.agents.size) // the second entry repeats the zone
    }

    @Test
    fun nonRewardedZoneFailsRewarded() {
        AdColonyZone.notRewarded.add("zR")
        // With zR marked non-rewarded before start, the single rewarded agent must fail its load
        // with the message checked below.
        val agent = start("test_adcolony").rewarded.agents.single()
        waitUntil { agent.lastError.isNotEmpty() }
        assertEquals("Zone used for rewarded video is not a rewarded video zone", agent.lastError)
    }

    @Test
    fun bannerZoneAloneServesBanners() {
        start("test_adcolony_banner")
        assertEquals(listOf(320, 50), banner(320, 50))
    }

    @Test
    fun initFailsWithoutZonesOrOnConfigure() {
        initFails("test_adcolony_nozones", "Have no zones")
        // Both assets run in one test; each wait looks for its own error text, so the first line
        // cannot satisfy the second wait.
        initFails("test_adcolony_badid", "Internal Error on Configuration")
    }

    @Test
    fun privacyAndMetaDataReachConfigure() {
        CAS.settings.apply { userConsent = 2; ccpaStatus = 2; taggedAudience = 1 }
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
            .metaData = Bundle().apply { putString("AC_ccpa", "1"); putString("AC_store", "web"); putString("AC_MW", "1") }
        start("test_adcolony")
        // The expected JSON pins the mapping: consent 2 and CCPA 2 become required with consent
        // "0", audience 1 becomes COPPA_required, and AC_store and AC_MW become origin_store and
        // multi_window; it must be the only line on the AdColony tag.
        assertEquals("configured app1 with {\"test_mode\":false,\"keep_screen_on\":true,\"multi_window\":true," +
            "\"origin_store\":\"web\",\"GDPR_required\":true,\"GDPR_consent\":\"0\",\"CCPA_required\":true," +
            "\"CCPA_consent\":\"0\",\"COPPA_required\":true}", ShadowLog.getLogsForTag(net).single().msg)
    }
}
