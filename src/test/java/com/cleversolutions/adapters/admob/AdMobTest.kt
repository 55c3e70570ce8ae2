/*
 * Tests the AdMob adapter through CAS under Robolectric. It covers interstitial and rewarded
 * callbacks, an app-open ad shown before and after loading, banner size choice, the privacy extras
 * on the ad request, and the device-memory gate on Android 8. The full-screen tests share one
 * Events recorder and close the ad through the close view of the latest dialog.
 */
package com.cleversolutions.adapters.admob

import android.app.ActivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import com.cleversolutions.Harness
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.internal.BannerMediationManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class AdMobTest {
    private val activity = Harness.activity()
    private val events = Harness.Events()

    private fun close() {
        // Waiting for the first callback makes sure a dialog exists before it is looked up.
        Harness.waitUntil { events.list.isNotEmpty() }
        ShadowDialog.getLatestDialog().findViewById<View>(StandIn.CLOSE_ID)!!.performClick()
        Harness.waitUntil { "closed" in events.list }
    }

    private fun fullScreen(managerId: String?, rewarded: Boolean): List<String> {
        // A null ID starts test ad mode, as interstitial() does; rewarded() uses the test_admob
        // asset instead.
        val manager = Harness.initialize(activity, managerId).first
        Harness.waitUntil { if (rewarded) manager.isRewardedAdReady else manager.isInterstitialReady }
        if (rewarded) manager.showRewardedAd(activity, events) else manager.showInterstitial(activity, events)
        close()
        return events.list
    }

    @Test
    fun interstitial() = assertEquals(listOf("shown", "closed"), fullScreen(null, false))

    @Test
    fun rewarded() = assertEquals(listOf("shown", "complete", "closed"), fullScreen("test_admob", true))

    @Test
    fun appOpen() {
        Harness.initialize(activity, "test_admob")
        val ad = CASAppOpen("test_admob")
        // Showing before any load must fail with "Not ready", which is the first expected event.
        ad.show(activity, events, false)
        var loaded = false
        ad.loadAd(activity, false, object : LoadAdCallback {
            override fun onAdLoaded() { loaded = true }
            // A load failure throws inside the callback and so fails the test.
            override fun onAdFailedToLoad(error: AdError) = throw AssertionError(error)
        })
        Harness.waitUntil { loaded && ad.isAdAvailable() }
        ad.show(activity, events, true)
        close()
        assertEquals(listOf("failed: Not ready", "shown", "closed"), events.list)
        // Once shown, the app-open ad is no longer available.
        assertEquals(false, ad.isAdAvailable())
    }

    private fun banner(size: AdSize): AdView {
        val manager = Harness.initialize(activity, "test_admob").first
        val view = CASBannerView(activity, manager)
        view.setSize(size)
        activity.setContentView(view)
        // The wait ends when the AdView holds exactly one child view.
        Harness.waitUntil { (view.getChildAt(0) as? AdView)?.childCount == 1 }
        return view.getChildAt(0) as AdView
    }

    private fun extras(size: AdSize = AdSize.BANNER) =
        banner(size).lastRequest.networkExtras[AdMobAdapter::class.java]!!.let { it.getString("npa") to it.get("rdp") }

    @Test
    fun bannerSizeChoice() {
        assertEquals(com.google.android.gms.ads.AdSize.LEADERBOARD, banner(AdSize.LEADERBOARD).adSize)
        assertEquals(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, banner(AdSize.MEDIUM_RECTANGLE).adSize)
    }

    @Test
    fun requestExtrasFromSettingsThenMetaData() {
        CAS.settings.userConsent = 2
        CAS.settings.ccpaStatus = 1
        // userConsent 2 gives npa "1" and ccpaStatus 1 gives rdp 1.
        assertEquals("1" to 1, extras())
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
            .metaData = Bundle().apply { putString("AM_gdpr", "1"); putString("AM_ccpa", "0") }
        // With AM_gdpr "1" and AM_ccpa "0" in the manifest meta-data, both values read as null
        // even though the settings are unchanged.
        assertEquals(null to null, extras())
    }

    private fun agents(sdk: Int, mb: Long): Int {
        // totalMem is in bytes, so mb is multiplied by 1048576, e.g. 1499 becomes 1499 MiB.
        val memory = ActivityManager.MemoryInfo().apply { totalMem = mb * 1048576 }
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
        val real = Build.VERSION.SDK_INT
        // SDK_INT is changed only for the initialization and restored in finally, so a failure
        // cannot leave the fake level set for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        try {
            Harness.initialize(activity, "test_admob")
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", real)
        }
        return (CAS.manager as BannerMediationManager).interstitial.agents.size
    }

    @Test
    fun android8NeedsMemory() = assertEquals(listOf(0, 1, 1), listOf(agents(Build.VERSION_CODES.O_MR1, 1499), agents(Build.VERSION_CODES.O, 1500), agents(Build.VERSION_CODES.P, 100)))
}
