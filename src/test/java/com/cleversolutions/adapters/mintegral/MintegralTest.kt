/*
 * Tests the Mintegral adapter through CAS and defines two helpers that other adapter tests import.
 * serveOnly excludes every other network's agents and requests each waterfall again. showAd waits
 * until an ad is ready, shows it, clicks the body, runs a hook and closes. Loads start from a bid
 * token, and StandIn.noFill makes bids or loads for the network fail; tearDown clears it and the
 * mute setting. showAd returns the placeholder text, so tests can see which bid loaded and whether
 * sound was muted.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import android.widget.TextView
import com.cleversolutions.Harness
import com.cleversolutions.Harness.waitUntil
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.BannerMediationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

/** Test ad mode serves every network on board: the waterfalls skip all but [net]'s agents. */
fun serveOnly(manager: MediationManager, net: String) = (manager as BannerMediationManager).run {
    for (w in listOf(banner, interstitial, rewarded)) {
        // The adapter's net is compared with the given name exactly as written.
        w.agents.filter { it.adapter.net != net }.forEach(w::toggleIgnore)
        // Requesting after the exclusions reloads each waterfall with only the chosen network.
        w.request()
    }
}

/** Shows through the manager once ready, clicks, runs [shown] and closes; the events and the placeholder's text. */
fun showAd(ready: () -> Boolean, shown: () -> Unit = {}, show: (Harness.Events) -> Unit): Pair<List<String>, String> {
    waitUntil(condition = ready)
    val events = Harness.Events()
    show(events)
    // Any first event ends this wait, not only shown.
    waitUntil { events.list.isNotEmpty() }
    val dialog = ShadowDialog.getLatestDialog()
    // Read before the click, so the text is that of the ad as shown.
    val text = dialog.findViewById<TextView>(StandIn.BODY_ID)!!.text.toString()
    dialog.findViewById<View>(StandIn.BODY_ID)!!.performClick()
    // Runs between click and close, so state it sets applies to loads that start from the close.
    shown()
    dialog.findViewById<View>(StandIn.CLOSE_ID)!!.performClick()
    waitUntil { "closed" in events.list }
    return events.list to text
}

@RunWith(RobolectricTestRunner::class)
class MintegralTest {
    private val activity = Harness.activity()

    @After
    fun tearDown() {
        StandIn.noFill.clear()
        CAS.settings.mutedAdSounds = false
    }

    private fun start(id: String?) = Harness.initialize(activity, id).first.also { serveOnly(it, "Mintegral") }

    private fun agents(m: MediationManager) = (m as BannerMediationManager).run { interstitial.agents + rewarded.agents }

    @Test
    fun videosLoadFromBidsAndShow() = listOf(null, "test_mintegral").forEach {
        val m = start(it)
        val inter = showAd({ m.isInterstitialReady }) { m.showInterstitial(activity, it) }
        assertEquals(listOf("shown", "clicked", "closed"), inter.first)
        // The message argument prints the text when the prefix is missing.
        assertTrue(inter.second, inter.second.startsWith("Mintegral bid"))
        val reward = showAd({ m.isRewardedAdReady }) { m.showRewardedAd(activity, it) }
        assertEquals(listOf("shown", "clicked", "complete", "closed"), reward.first)
    }

    @Test
    fun expiryBidsAgain() {
        val m = start("test_mintegral")
        waitUntil { m.isInterstitialReady && m.isRewardedAdReady }
        StandIn.noFill.add("Mintegral")
        for (agent in agents(m)) {
            // With noFill set, each expired agent's new bid must fail with No bid.
            agent.onExpiring()
            waitUntil { agent.lastError == "No bid" }
        }
    }

    /** A load starts only from a token; a shown ad's token loads the next video, which may fail. */
    @Test
    fun noTokenAndFailedVideoLoad() {
        StandIn.noFill.add("Mintegral")
        val m = start("test_mintegral")
        // With no bids, every agent fails and none is ready.
        waitUntil { agents(m).all { it.lastError == "No bid" && !it.isAdReady } }
        StandIn.noFill.clear()
        // Idle time lets the agents retry now that bids succeed.
        Harness.idleFor(10)
        // noFill is set while the ad is on screen, so the load started from the shown ad's token
        // fails with No fill.
        showAd({ m.isInterstitialReady }, { StandIn.noFill.add("Mintegral") }) { m.showInterstitial(activity, it) }
        waitUntil { agents(m)[0].lastError == "No fill" }
    }

    @Test
    fun muteAppliedBeforeLoading() {
        // Set before start so the flag is in place when the ads load, which the placeholder text
        // reports.
        CAS.settings.mutedAdSounds = true
        val m = start("test_mintegral")
        assertTrue(showAd({ m.isInterstitialReady }) { m.showInterstitial(activity, it) }.second.contains("muted"))
        assertTrue(showAd({ m.isRewardedAdReady }) { m.showRewardedAd(activity, it) }.second.contains("muted"))
    }
}
