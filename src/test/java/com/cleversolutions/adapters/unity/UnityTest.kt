/*
 * Tests the Unity Ads adapter through CAS via Serve, in the no-asset and test_unity modes. The
 * SDK's initialized flag is static, so fresh() clears it before each test, and again mid-test, so
 * that every start initializes as a new process would. reset() clears injected failures. The tests
 * cover show sequences, banner sizing, error texts, retry timing, initialization failures,
 * skipping an SDK the app already started, and privacy metadata.
 */
package com.cleversolutions.adapters.unity

import android.os.Build
import com.cleversolutions.Harness
import com.cleversolutions.adapters.Serve
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CASBannerView
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers.setStaticField
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class UnityTest {
    private val serve = Serve("Unity")
    private val modes = listOf(null, "test_unity")

    /** Each test starts as a new app process would: the SDK not started. */
    @Before
    fun fresh() = setStaticField(UnityAds::class.java, "initialized", false)

    @After
    fun reset() {
        StandIn.noFill.clear()
        UnityAds.failLoads = false
    }

    @Test
    fun interstitial() = modes.forEach {
        assertEquals(listOf("shown", "clicked", "closed"),
            serve.show(serve.start(it), false) { serve.tap(StandIn.BODY_ID); serve.tap(StandIn.CLOSE_ID) })
    }

    @Test
    fun rewardedCompletesOnlyWhenWatched() = modes.forEach {
        val manager = serve.start(it)
        // Cancelling the dialog closes without complete; closing by the button completes.
        assertEquals(listOf("shown", "closed"), serve.show(manager, true) { ShadowDialog.getLatestDialog().cancel() })
        assertEquals(listOf("shown", "complete", "closed"), serve.show(manager, true) { serve.tap(StandIn.CLOSE_ID) })
    }

    @Test
    fun showOnFinishingActivityFails() {
        val manager = serve.start("test_unity")
        // The activity is finishing, so the show yields a single failed event.
        serve.activity.finish()
        assertTrue(serve.show(manager, false) {}.single().startsWith("failed"))
    }

    @Test
    fun bannerFollowsSize() = modes.forEach {
        val banner = CASBannerView(serve.activity, serve.start(it))
        serve.activity.setContentView(banner)
        for (size in listOf(AdSize.BANNER, AdSize.LEADERBOARD)) {
            banner.setSize(size)
            Harness.waitUntil {
                val ad = banner.getChildAt(0) as? BannerView
                banner.childCount == 1 && ad?.childCount == 1 && ad.minimumHeight == size.heightPixels(serve.activity)
            }
        }
    }

    @Test
    fun noFillAndOtherLoadErrors() {
        StandIn.noFill.add("Unity")
        val manager = serve.start("test_unity")
        val agent = manager.interstitial.agents.single()
        // noFill gives No Fill; failLoads then gives Internal error once idle time lets the agent
        // reload.
        Harness.waitUntil { agent.lastError == "No Fill" }
        StandIn.noFill.clear()
        UnityAds.failLoads = true
        Harness.idleFor(10)
        Harness.waitUntil { agent.lastError == "Internal error" }
        // A banner error other than no fill is retried after two minutes.
        val banner = CASBannerView(serve.activity, manager)
        serve.activity.setContentView(banner)
        Harness.waitUntil { manager.banner.agents.single().lastError == "NATIVE_ERROR: Banner failed" }
        UnityAds.failLoads = false
        // Eleven, then a real sleep for posts from other threads, then 110: no banner before about
        // two minutes, one after.
        Harness.idleFor(11)
        Thread.sleep(100)
        Harness.idleFor(0)
        assertEquals(0, banner.childCount)
        Harness.idleFor(110)
        Harness.waitUntil { banner.childCount == 1 }
    }

    @Test
    fun initializationBranches() {
        serve.start("test_unity_ironsource_empty")
        // An API level this old fails the start as unsupported; the static is set back in finally
        // for later tests.
        setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2)
        try {
            serve.start("test_unity")
        } finally {
            setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
        assertTrue(serve.logs("CAS").containsAll(listOf("Unity: Initialization failed: Game ID Not Found",
            "Unity: Initialization failed: Not supported for API")))
        // An SDK the app started already is not started again.
        UnityAds.initialize(serve.activity, "app", false, true, null)
        // The app starts the SDK itself; the adapter's start must then log no line starting with
        // initialize g1.
        Harness.waitUntil { UnityAds.isInitialized() }
        // A show still works on the SDK the app started.
        assertEquals(listOf("shown", "closed"), serve.show(serve.start("test_unity"), false) { serve.tap(StandIn.CLOSE_ID) })
        assertFalse(serve.logs("UnityAds").any { it.startsWith("initialize g1") })
    }

    @Test
    fun privacyAndDebugModeReachSdk() = serve.settings(2, 2, 0) {
        serve.start("test_unity")
        // CCPA status 2 allows the sale; U_ccpa "1" opts out.
        Harness.waitUntil { "metadata {gdpr.consent=false, privacy.consent=true}" in serve.logs("UnityAds") }
        assertTrue("debugMode=true" in serve.logs("UnityAds"))
        // Manifest values win over the settings.
        serve.metaData("U_gdpr" to "1", "U_ccpa" to "1")
        // Clears the flag so the second start initializes again and applies the manifest values.
        fresh()
        serve.start("test_unity")
        Harness.waitUntil { "metadata {gdpr.consent=true, privacy.consent=false}" in serve.logs("UnityAds") }
    }
}
