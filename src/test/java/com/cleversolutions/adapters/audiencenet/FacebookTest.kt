/*
 * Tests the Audience Network adapter, registered as Facebook, through CAS. It covers banner
 * heights per size and refusal of other sizes, interstitial and rewarded callbacks, the retry
 * delay after errors, and which placement IDs reach SDK initialization. Reflection reads private
 * fields of the SDK's AdView and AudienceNetworkAds. StandIn.noFill names the networks that answer
 * no fill and is cleared after each test.
 */
package com.cleversolutions.adapters.audiencenet

import android.app.Activity
import android.view.View
import com.cleversolutions.Harness
import com.cleversolutions.adapters.showClickClose
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.AdNetworks
import com.cleversolutions.internal.BannerMediationManager
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun clear() = StandIn.noFill.clear()

    /** Initializes with the asset, or in test ad mode with the other networks answering no fill. */
    private fun start(asset: Boolean): BannerMediationManager {
        // In test ad mode every other known network answers no fill, so only Facebook can serve.
        if (!asset) StandIn.noFill.addAll(AdNetworks.adapters.keys - "Facebook")
        return Harness.initialize(activity, if (asset) "test_audiencenet" else null).first as BannerMediationManager
    }

    private fun tap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)!!.performClick()

    /**
     * getDeclaredField looks only in the receiver's own class, so read finds no inherited field.
     */
    private fun Class<*>.field(name: String) = getDeclaredField(name).apply { isAccessible = true }
    private fun Any.read(name: String): Any? = javaClass.field(name).get(this)

    @Test
    fun bannerHeightFollowsSizeAndWrongSizeFails() {
        val manager = start(true)
        for ((size, height) in listOf(AdSize.BANNER to 50, AdSize.LEADERBOARD to 90, AdSize.MEDIUM_RECTANGLE to 250)) {
            val events = Harness.Events()
            val view = CASBannerView(activity, manager).also { it.listener = events; it.setSize(size) }
            activity.setContentView(view)
            Harness.waitUntil { events.list.isNotEmpty() }
            // The height comes from the private adSize of the child AdView: 50, 90 and 250 for the
            // three sizes.
            assertEquals(height, (view.getChildAt(0) as AdView).read("adSize")!!.read("height"))
        }
        val events = Harness.Events()
        activity.setContentView(CASBannerView(activity, manager).also { it.listener = events; it.setSize(AdSize(200, 40)) })
        Harness.waitUntil { events.list.isNotEmpty() }
        assertEquals("failed: No Fill", events.list.single())
        // 200x40 matches none of those sizes, so the banner fails with No Fill and the agent's
        // error names the size.
        assertEquals("Not supported size 200x40", manager.banner.agents.single().lastError)
    }

    @Test
    fun interstitialShownAndClosed() {
        assertEquals(listOf("shown", "clicked", "closed"), showClickClose(activity, start(false), false))
    }

    @Test
    fun rewardedCompletesBeforeClose() {
        val manager = start(true)
        Harness.waitUntil { manager.isRewardedAdReady }
        val events = Harness.Events()
        manager.showRewardedAd(activity, events)
        // Waits for the dialog itself rather than a callback, then closes without a body tap;
        // complete must still arrive before closed.
        Harness.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(StandIn.CLOSE_ID)
        Harness.waitUntil { "closed" in events.list }
        assertEquals(listOf("shown", "complete", "closed"), events.list)
    }

    @Test
    fun errorRetriesAfter180sOnlyWithAnAdError() {
        StandIn.noFill.add("Facebook")
        val manager = start(true)
        val agent = manager.interstitial.agents.single() as FacebookInterstitialAgent
        Harness.waitUntil { agent.lastError.isNotEmpty() }
        assertEquals("No fill Code 1", agent.lastError)
        StandIn.noFill.clear()
        // The error time plus 170 s, then the posted task, settles any load already begun; at 171
        // s no ad is ready and at 181 s one is, so the retry waits 180 s.
        Harness.idleFor(170)
        var done = false
        CASHandler.post { done = true } // a load started by now has left the worker
        Harness.waitUntil { done }
        Harness.idleFor(1)
        assertFalse(manager.isInterstitialReady)
        Harness.idleFor(10)
        Harness.waitUntil { manager.isInterstitialReady }
        // Calling onError with a null ad and a null error records "Error is NULL", and the ad is
        // ready again within 11 s rather than 180.
        agent.onError(null, null)
        Harness.waitUntil { !manager.isInterstitialReady }
        assertEquals("Error is NULL", agent.lastError)
        Harness.idleFor(11)
        Harness.waitUntil { manager.isInterstitialReady }
    }

    @Test
    fun placementIdsReachInitializationUnlessAlreadyDone() {
        val sdk = AudienceNetworkAds::class.java
        // Clearing initialized makes the first start initialize the SDK, which must receive the
        // three placement IDs of the asset.
        sdk.field("initialized").set(null, false)
        start(true)
        assertEquals(setOf("P-B", "P-I", "P-R"), (sdk.field("placementIds").get(null) as List<*>).toSet())
        // After the recorded IDs are emptied, a second start still serves an interstitial while
        // the list stays empty, so no second initialization passes IDs.
        sdk.field("placementIds").set(null, emptyList<String>())
        val manager = start(true)
        Harness.waitUntil { manager.isInterstitialReady }
        assertEquals(emptyList<String>(), sdk.field("placementIds").get(null))
    }
}
