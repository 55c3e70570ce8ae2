package com.cleversolutions.adapters

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.cleversolutions.Harness
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.AdNetworks
import com.cleversolutions.internal.BannerMediationManager
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.StandIn

/** Serves one network through CAS as an app would; in test ad mode (no ID) the others answer no fill. */
class Serve(private val net: String) {
    val activity = Harness.activity()

    fun start(id: String?): BannerMediationManager {
        // In test ad mode every other network answers no fill, so only this one can serve.
        if (id == null) StandIn.noFill.addAll(AdNetworks.adapters.keys - net)
        return Harness.initialize(activity, id).first as BannerMediationManager
    }

    /** Shows a ready ad, acts on the placeholder and returns the callbacks up to the close or failure. */
    fun show(manager: BannerMediationManager, rewarded: Boolean, act: () -> Unit): List<String> {
        Harness.waitUntil { if (rewarded) manager.isRewardedAdReady else manager.isInterstitialReady }
        val events = Harness.Events()
        if (rewarded) manager.showRewardedAd(activity, events) else manager.showInterstitial(activity, events)
        Harness.waitUntil {
            // Android creates an activity that an SDK starts; under Robolectric the test does.
            shadowOf(activity.application).nextStartedActivity?.component?.let {
                // Setup drives the started activity to resumed so its ad can show and report.
                Robolectric.buildActivity(Class.forName(it.className).asSubclass(Activity::class.java)).setup()
            }
            events.list.isNotEmpty()
        }
        // Acts only when the show began with just "shown". A failure goes straight to the final
        // wait.
        if (events.list == listOf("shown")) act()
        Harness.waitUntil { events.list.last() == "closed" || events.list.last().startsWith("failed") }
        // The part before '_' names the network, so entries such as "X_b" count as X. With no
        // status the check holds trivially.
        assertEquals(net, events.status?.identifier?.substringBefore('_') ?: net)
        return events.list
    }

    fun tap(id: Int) = ShadowDialog.getLatestDialog().requireViewById<View>(id).performClick()

    fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** The app manifest's meta-data. */
    fun metaData(vararg pairs: Pair<String, String>) {
        // Replaces the whole meta-data bundle; keys set earlier are dropped.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
            .metaData = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
    }

    /** Runs the block with these settings, then puts the defaults back. */
    fun settings(consent: Int, ccpa: Int, audience: Int, block: () -> Unit) = with(CAS.settings) {
        userConsent = consent; ccpaStatus = ccpa; taggedAudience = audience; debugMode = true
        try {
            block()
        } finally {
            // Restores the defaults even when the block fails an assertion, so later tests start
            // from them.
            userConsent = 0; ccpaStatus = 0; taggedAudience = 0; debugMode = false
        }
    }
}
