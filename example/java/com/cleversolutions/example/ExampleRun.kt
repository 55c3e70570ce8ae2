/*
 * Runs ExampleActivity under Robolectric and follows its log: waits for initialization, a banner
 * event and both fullscreen ads to be ready, then clicks each show button. When an ad is shown, it
 * closes the placeholder dialog and waits for the close line. Every await shares the printed
 * counter, so each call prints only the new lines.
 */
package com.cleversolutions.example

import android.view.View
import com.cleversolutions.Harness
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.StandIn

/** Runs ExampleActivity under Robolectric, printing what it did. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    private var printed = 0

    /** Waits up to 30 s for a logged line with one of the texts; prints and returns the new lines. */
    private fun await(vararg texts: String): List<String> {
        val logs = { ShadowLog.getLogsForTag(ExampleActivity.TAG).map { it.msg } }
        // Matching is by substring, so "initialized" also ends the wait on "not initialized: ...";
        // a timeout is swallowed and the run goes on.
        runCatching { Harness.waitUntil(30_000) { logs().any { line -> texts.any { it in line } } } }
        // With 2 lines printed and 5 logged, returns the last 3 and sets printed to 5.
        return logs().drop(printed).also { printed += it.size }.onEach { println("  activity: $it") }
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        await("initialized")
        await("banner ")
        val manager = CAS.manager!!
        runCatching { Harness.waitUntil(30_000) { manager.isInterstitialReady && manager.isRewardedAdReady } }
        for ((id, ad) in listOf(R.id.show_interstitial to "interstitial", R.id.show_rewarded to "rewarded")) {
            println("ExampleRun: clicking 'Show $ad'")
            activity.requireViewById<View>(id).performClick()
            // If no new line contains "shown", because there is only a failure line or none, the
            // loop skips to the next ad.
            if (await("$ad shown", "$ad failed").none { "shown" in it }) continue
            println("ExampleRun: closing the placeholder")
            ShadowDialog.getLatestDialog().requireViewById<View>(StandIn.CLOSE_ID).performClick()
            await("$ad closed")
        }
    }
}
