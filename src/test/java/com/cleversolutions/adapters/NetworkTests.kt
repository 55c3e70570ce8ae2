package com.cleversolutions.adapters

import android.app.Activity
import android.view.View
import com.cleversolutions.Harness
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.internal.BannerMediationManager
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

/** Starts CAS with the settings asset of the manager ID, as an app would. */
internal fun start(managerId: String): Pair<Activity, BannerMediationManager> {
    val activity = Harness.activity()
    // The cast throws at once if the manager is of another class.
    return activity to Harness.initialize(activity, managerId).first as BannerMediationManager
}

/** Puts a banner view of the size on the activity's screen. */
internal fun banner(activity: Activity, manager: BannerMediationManager, size: AdSize): Pair<CASBannerView, Harness.Events> {
    val view = CASBannerView(activity, manager)
    view.setSize(size)
    val events = Harness.Events()
    // The listener is set before the view goes on screen, so the callbacks of its first load are
    // recorded.
    view.listener = events
    activity.setContentView(view)
    return view to events
}

/** Waits for the interstitial or rewarded ad, shows it, clicks its body and closes it. */
internal fun showClickClose(activity: Activity, manager: BannerMediationManager, rewarded: Boolean): List<String> {
    Harness.waitUntil { if (rewarded) manager.isRewardedAdReady else manager.isInterstitialReady }
    val events = Harness.Events()
    if (rewarded) manager.showRewardedAd(activity, events) else manager.showInterstitial(activity, events)
    // After the first callback the dialog exists and can be looked up.
    Harness.waitUntil { events.list.isNotEmpty() }
    val dialog = ShadowDialog.getLatestDialog()
    // The body is tapped before the close so that "clicked" comes before "closed".
    dialog.requireViewById<View>(StandIn.BODY_ID).performClick()
    dialog.requireViewById<View>(StandIn.CLOSE_ID).performClick()
    Harness.waitUntil { "closed" in events.list }
    return events.list
}
