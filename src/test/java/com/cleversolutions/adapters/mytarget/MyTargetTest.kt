/*
 * Tests the myTarget adapter through the shared helpers start, banner and showClickClose. It reads
 * the adapter's BannerAgent to check which slot and gender reach the SDK's view. Gender is global
 * targeting and is reset after each test. The manifest test writes metadata into Robolectric's
 * package info before start, so the adapter reads its consent keys from there.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.Harness
import com.cleversolutions.adapters.banner
import com.cleversolutions.adapters.showClickClose
import com.cleversolutions.adapters.start
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.BannerMediationManager
import android.os.Bundle
import com.my.target.common.MyTargetPrivacy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MyTargetTest {
    @After
    fun reset() {
        CAS.targetingOptions.gender = 0
    }

    /**
     * Cast so targetView is reachable; single() fails if the asset yields more than one banner
     * agent.
     */
    private fun agent(manager: BannerMediationManager) = manager.banner.agents.single() as BannerAgent

    @Test
    fun bannerShownAndClicked() {
        val (activity, manager) = start("test_mytarget")
        val events = banner(activity, manager, AdSize.BANNER).second
        Harness.waitUntil { "shown" in events.list }
        agent(manager).targetView!!.performClick()
        Harness.waitUntil { "clicked" in events.list }
        // BANNER uses slot 1 in test_mytarget.
        assertEquals(1, agent(manager).targetView!!.slotId)
    }

    @Test
    fun interstitialShownAndClosed() {
        val (activity, manager) = start("test_mytarget")
        assertEquals(listOf("shown", "clicked", "closed"), showClickClose(activity, manager, false))
    }

    @Test
    fun rewardedCompletedOnReward() {
        val (activity, manager) = start("test_mytarget")
        assertEquals(listOf("shown", "clicked", "complete", "closed"), showClickClose(activity, manager, true))
    }

    /** Each size takes its own slot (MREC falls back to the default one); gender 1 and 2 pass, others give -1. */
    @Test
    @Config(qualifiers = "w400dp")
    fun slotPerSizeGenderAndWrongSize() {
        val (activity, manager) = start("test_mytarget")
        val (view, events) = banner(activity, manager, AdSize.BANNER)
        Harness.waitUntil { "shown" in events.list }
        val adaptive = AdSize.getAdaptiveBannerInContainer(view)
        // Each triple is the size, the slot it should load and the gender to set: leaderboard uses
        // slot 2, MREC slot 1 and adaptive slot 4. Gender 3 is expected to arrive as -1.
        listOf(Triple(AdSize.LEADERBOARD, 2, 1), Triple(AdSize.MEDIUM_RECTANGLE, 1, 2), Triple(adaptive, 4, 3))
            .forEach { (size, slot, gender) ->
                CAS.targetingOptions.gender = gender
                view.setSize(size)
                // Waits for the new slot and a cached ad, so the gender read below comes from the
                // reloaded view.
                Harness.waitUntil { agent(manager).targetView?.slotId == slot && agent(manager).isAdCached }
                assertEquals(if (gender < 3) gender else -1, agent(manager).targetView!!.customParams.gender)
            }
        // A 250 by 250 size matches no slot, so the banner reports a failure.
        view.setSize(AdSize(250, 250))
        Harness.waitUntil { events.list.last().startsWith("failed") }
    }

    /** MT_gdpr sets the user consent ("1" grants) and MT_ccpa the CCPA consent ("0" grants). */
    @Test
    fun manifestKeysSetTheirOwnConsent() {
        val app = RuntimeEnvironment.getApplication()
        // The metadata must be in the package info before start reads it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("MT_gdpr", "1"); putString("MT_ccpa", "0") }
        start("test_mytarget")
        assertEquals(true, MyTargetPrivacy.getUserConsent())
        assertEquals(true, MyTargetPrivacy.getCcpaUserConsent())
    }
}
