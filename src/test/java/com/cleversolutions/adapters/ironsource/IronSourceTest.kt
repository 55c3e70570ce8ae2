/*
 * Runs the IronSource adapter through CAS with the Serve helper, once per mode, covering
 * interstitial, rewarded and banner. Load failures are injected through IronSource.failLoadsWith
 * and StandIn.noFill, and both are cleared after each test so later tests load normally. Other
 * tests read the CAS and IronSource logs Serve collects to check initialization errors, privacy
 * metadata, segment data and which activities reach the SDK.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import android.content.Intent
import com.cleversolutions.Harness
import com.cleversolutions.adapters.Serve
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class IronSourceTest {
    private val serve = Serve("IronSource")
    /**
     * Each entry is passed to serve.start; tests that iterate modes run their whole body once per
     * entry.
     */
    private val modes = listOf(null, "test_ironsource")

    @After
    fun reset() {
        StandIn.noFill.clear()
        IronSource.failLoadsWith = 0
    }

    @Test
    fun interstitialAndRewardedRoutedByUnitId() = modes.forEach {
        val manager = serve.start(it)
        assertEquals(listOf("shown", "clicked", "closed"),
            serve.show(manager, false) { serve.tap(StandIn.BODY_ID); serve.tap(StandIn.CLOSE_ID) })
        assertEquals(listOf("shown", "complete", "closed"), serve.show(manager, true) { serve.tap(StandIn.CLOSE_ID) })
    }

    @Test
    fun bannerAtItsThreeSizes() = modes.forEach {
        val manager = serve.start(it)
        // A second entry's banner is refused: one banner agent serves the network.
        if (it != null) assertEquals(1, manager.banner.agents.size)
        val banner = CASBannerView(serve.activity, manager)
        serve.activity.setContentView(banner)
        for (size in listOf(AdSize.BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE)) {
            banner.setSize(size)
            Harness.waitUntil {
                val ad = banner.getChildAt(0) as? IronSourceBannerLayout
                // A size counts as done when the CAS view holds one IronSourceBannerLayout with
                // one child whose minimum height equals the size's height in pixels.
                banner.childCount == 1 && ad?.childCount == 1 && ad.minimumHeight == size.heightPixels(serve.activity)
            }
        }
    }

    @Test
    fun loadErrorCodes() {
        IronSource.failLoadsWith = 509
        val agent = serve.start("test_ironsource").interstitial.agents.single()
        // Codes are applied in turn, and lastError must show the mapped text before the next one.
        // For example, 509, 510, 606 and 610 all read as No Fill, 1004 as Empty Waterfall and 520
        // as No Internet, while other codes read as Load failed plus the code.
        for ((code, error) in listOf(509 to "No Fill", 600 to "Load failed 600", 510 to "No Fill",
            1004 to "Empty Waterfall", 606 to "No Fill", 520 to "No Internet", 610 to "No Fill",
            1 to "Load failed 1", 527 to "Load failed 527", 506 to "Load failed 506")) {
            IronSource.failLoadsWith = code
            // Each poll idles the scheduler so the agent's reload after the last failure gets to
            // run.
            Harness.waitUntil { Harness.idleFor(1); agent.lastError == error }
        }
        // 506 and 527 are retried after two minutes.
        IronSource.failLoadsWith = 0
        // Eleven now and 110 later add up to about two minutes, so the check in between shows the
        // last code, 506, is not retried early.
        Harness.idleFor(11)
        // The real sleep lets work posted from other threads arrive before idling again.
        Thread.sleep(100)
        Harness.idleFor(0)
        assertFalse(agent.isAdCached)
        Harness.idleFor(110)
        Harness.waitUntil { agent.isAdCached }
    }

    @Test
    fun emptyAppKeyFails() {
        // This asset gives an empty app key, so initialization logs the failure under the CAS tag.
        serve.start("test_unity_ironsource_empty")
        assertTrue("IronSource: Initialization failed: Empty App ID" in serve.logs("CAS"))
    }

    @Test
    fun privacySegmentAndActivitiesReachSdk() = serve.settings(1, 1, 2) {
        // Targeting is global and reset in finally; gender 1 is logged as male.
        CAS.targetingOptions.apply { age = 30; gender = 1 }
        try {
            serve.start("test_ironsource")
            assertTrue(serve.logs("IronSource").containsAll(listOf("adaptersDebug=true", "metadata do_not_sell=true",
                "metadata is_child_directed=false", "consent=true", "segment age=30 gender=male")))
            // Manifest values win over the settings.
            serve.metaData("IS_ccpa" to "0", "IS_gdpr" to "0")
            // Restarting with IS_ccpa and IS_gdpr set to "0" yields do_not_sell=false and
            // consent=false.
            serve.start("test_ironsource")
            assertTrue(serve.logs("IronSource").containsAll(listOf("metadata do_not_sell=false", "consent=false")))
            // The app's activities reach the SDK, the SDK's own do not.
            Robolectric.buildActivity(Activity::class.java).setup()
            // Launched under the SDK's own AdActivity class name; no IronSource log line may
            // mention com.ironsource.sdk.
            Robolectric.buildActivity(Activity::class.java,
                Intent().setClassName(serve.activity, "com.ironsource.sdk.AdActivity")).setup()
            assertTrue("onResume android.app.Activity" in serve.logs("IronSource"))
            assertFalse(serve.logs("IronSource").any { it.contains("com.ironsource.sdk") })
        } finally {
            CAS.targetingOptions.apply { age = 0; gender = 0 }
        }
    }
}
