/*
 * Drives the FairBid SDK's internal classes directly under Robolectric. Each test builds its own
 * MediationManager, issues requests and shows on it, and checks two things: fetch and display
 * events from the manager's lifecycle event bus, and analytics events from the shared reporter.
 * FairBidServices, the reporter, UserInfo, the app id and the status repository are process-wide.
 * So eventsOf compares the reporter's kept events before and after an action, and tests that
 * change global state restore it in finally blocks. The last test adds NetworkAdapter subclasses
 * to the singleton manager's pool and checks what AdapterStatusRepository builds and posts to the
 * bus.
 */
package com.cleversolutions.adapters.fairbid

import android.Manifest
import android.content.Context
import android.os.Handler
import android.os.LocaleList
import android.provider.Settings
import com.cleversolutions.Harness
import com.fyber.FairBid
import com.fyber.fairbid.AdLifecycleEventStream.DisplayEvent
import com.fyber.fairbid.AdLifecycleEventStream.FetchEvent
import com.fyber.fairbid.AnalyticsEventType
import com.fyber.fairbid.AnalyticsReporter
import com.fyber.fairbid.AppInfoProvider
import com.fyber.fairbid.FairBidServices
import com.fyber.fairbid.ads.LossNotificationReason
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.fairbid.sdk.testsuite.data.AdapterStatusRepository
import com.fyber.fairbid.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.CountDownLatch

/** The FairBid SDK's own MediationManager, AppInfoProvider and AdapterStatusRepository over the stand-in. */
@RunWith(RobolectricTestRunner::class)
class FairBidInternalsTest {
    private val activity = Harness.activity()
    /**
     * Shared by every manager through FairBidServices, so its kept events pile up across tests;
     * read it only through eventsOf.
     */
    private val reporter = FairBidServices.INSTANCE.analyticsReporter

    /** A manager of its own (the app's is a singleton), attached; waits for its config unless told not to. */
    private fun manager(appId: String = "120554", wait: Boolean = true) = run {
        // Sets the global app id before the manager exists and turns off auto requesting, so the
        // only loads are the ones the tests issue.
        FairBid.configureForAppId(appId).disableAutoRequesting()
        MediationManager().also { it.attachActivity(activity) }
    }.also { m -> if (wait) Harness.waitUntil { MediationManager.hasUserSessionTracker(m) } }

    /** The analytics events the action kept (the reporter is shared). */
    private fun eventsOf(action: () -> Unit): List<AnalyticsReporter.Event> {
        // Snapshot of the kept events. The result is whatever is kept afterwards that was not in
        // the snapshot, so an event equal to one already kept is dropped.
        val before = reporter.eventSender.kept
        action()
        return reporter.eventSender.kept.filter { it !in before }
    }

    /**
     * Blocks the test until the returned future is done, so get() returns the fill result without
     * waiting.
     */
    private fun MediationManager.load(type: AdType, id: Int) =
        requestAd(MediationRequest(type, id)).also { Harness.waitUntil { it.isDone } }.get()

    @Test
    fun requestBeforeConfigWaitsAndOnlyFullScreenRequestsAreShared() {
        // Holds a task on the SDK executor until counted down. The test relies on this to keep the
        // config from arriving, which the assertFalse below checks.
        val gate = CountDownLatch(1)
        FairBidServices.INSTANCE.executorService.execute { gate.await() }
        val fetches = ArrayList<FetchEvent>()
        try {
            val mm = manager(wait = false)
            // Runnable::run delivers events on the posting thread, so fetches fills synchronously
            // inside each requestAd call.
            mm.adLifecycleEventStream.eventBus.addListener({ if (it is FetchEvent) fetches += it }, Runnable::run)
            val first = mm.requestAd(MediationRequest(AdType.INTERSTITIAL, 349780))
            // A second interstitial request for the same placement returns the same pending
            // future, while each banner request gets a new one. The fetch list shows three
            // fetches, so the shared request posts no second FetchEvent.
            assertSame(first, mm.requestAd(MediationRequest(AdType.INTERSTITIAL, 349780)))
            assertNotSame(mm.requestAd(MediationRequest(AdType.BANNER, 349779)), mm.requestAd(MediationRequest(AdType.BANNER, 349779)))
            assertEquals(listOf(AdType.INTERSTITIAL, AdType.BANNER, AdType.BANNER), fetches.map { it.adType })
            assertFalse(first.isDone)
            // Releasing the gate lets the config load, and the request made before it then
            // completes with a fill.
            gate.countDown()
            Harness.waitUntil { first.isDone }
            assertTrue(first.get().isSuccess)
        } finally {
            // Counted down again so a failed assertion never leaves the executor thread blocked; a
            // latch already at zero ignores this.
            gate.countDown()
        }
    }

    @Test
    fun cachedConfigIsUsedWhenTheEndpointFails() {
        val config = activity.assets.open("fairbid/120554.json").reader().readText()
        // commit() writes synchronously, so the cached config is in place before the manager
        // starts.
        activity.getSharedPreferences("fairbid.mediation", Context.MODE_PRIVATE).edit().putString("config.cache", config).commit()
        try {
            // Under app id 0 the endpoint fails, so this fill can only come from the cached
            // config.
            assertTrue(manager("0").load(AdType.INTERSTITIAL, 349780).isSuccess)
        } finally {
            // Restores the global app id for later tests.
            FairBid.configureForAppId("120554")
        }
    }

    @Test
    fun showWithNothingFetchedSendsADisplayError() {
        val mm = manager()
        val displays = ArrayList<DisplayResult>()
        mm.adLifecycleEventStream.eventBus.addListener({ if (it is DisplayEvent) displays += it.result }, Runnable::run)
        // With nothing loaded, showAd yields exactly one NOT_READY display result and one
        // SHOW_FAILURE_NO_FILL event; single() fails on any extra display.
        val events = eventsOf { mm.showAd(AdType.INTERSTITIAL, 349780, null) }
        assertEquals(DisplayResult.ErrorType.NOT_READY, displays.single().error.type)
        assertEquals(listOf(AnalyticsEventType.SHOW_FAILURE_NO_FILL), events.map { it.type })
    }

    /** Placements 11 and 14 fill from one network instance: showing 11 takes 14's ad too. */
    @Test
    fun adNoLongerInTheNetworkIsNotReadyAndAutoRequestsWhenEnabled() {
        val mm = manager()
        // Only 14 auto-requests, so after both loads a retry manager exists for 14 but not for 11.
        mm.enableAutoRequest(14)
        mm.load(AdType.INTERSTITIAL, 11)
        mm.load(AdType.INTERSTITIAL, 14)
        assertNull(mm.autoRequestController.retryManagers[11])
        val retry = mm.autoRequestController.retryManagers[14]!!
        // The show is presented on the foreground activity, set here by hand on the manager's
        // context reference.
        mm.contextRef.foregroundActivity = activity
        mm.showAd(AdType.INTERSTITIAL, 11, null)
        Harness.waitUntil { mm.getImpressionCount(AdType.INTERSTITIAL) == 1 }
        // Once 11 has taken the shared ad, asking about 14 answers false and, because auto request
        // is on, fires exactly one PLACEMENT_AUTO_REQUEST.
        val events = eventsOf { assertFalse(mm.isAdReady(AdType.INTERSTITIAL, 14)) }
        assertEquals(listOf(AnalyticsEventType.PLACEMENT_AUTO_REQUEST), events.map { it.type })
        // Disabling stops the retry manager and removes it from the map.
        mm.disableAutoRequest(14)
        assertTrue(retry.isStopped)
        assertNull(mm.autoRequestController.retryManagers[14])
    }

    @Test
    fun lossIsReportedWithTheFillsPrice() {
        val mm = manager()
        mm.load(AdType.INTERSTITIAL, 349780)
        val event = eventsOf { mm.reportLoss(AdType.INTERSTITIAL, 349780, LossNotificationReason.OTHER) }.single()
        assertEquals(AnalyticsEventType.LOSS_NOTIFICATION, event.type)
        assertEquals(LossNotificationReason.OTHER, event.details["loss_notification"])
        // The ecpm detail carries the price of the fill made by load.
        assertEquals(2.5, event.details["ecpm"])
    }

    @Test
    fun configRequestCarriesTheAppInfo() {
        // UserInfo is global; it is reset to null in finally so later config requests carry no
        // user id.
        UserInfo.setUserId("u7")
        try {
            // The JSON body the manager sent to the config endpoint while manager() waited.
            val request = manager().mediateEndpointRequester.lastRequest
            assertEquals("120554", request.getString("app_id"))
            assertEquals(activity.packageName, request.getString("bundle_id"))
            assertEquals("android", request.getString("os_name"))
            assertEquals("3.15.1", request.getString("sdk_version"))
            assertEquals("u7", request.getString("user_id"))
        } finally {
            UserInfo.setUserId(null)
        }
    }

    @Test
    fun appInfoOfAnAmazonDeviceWithNoLocale() {
        // Limit flag 1 is read back as advertising_tracking_enabled false; the empty locale list
        // leaves no language_code key.
        ShadowBuild.setManufacturer("Amazon")
        activity.application.resources.configuration.setLocales(LocaleList.getEmptyLocaleList())
        Settings.Secure.putString(activity.contentResolver, "advertising_id", "ad-1")
        Settings.Secure.putInt(activity.contentResolver, "limit_ad_tracking", 1)
        val info = AppInfoProvider(activity).appInfo
        assertTrue("amazon_device_id" in info)
        assertFalse("language_code" in info)
        assertEquals("ad-1", info["AAID"])
        assertEquals(false, info["advertising_tracking_enabled"])
    }

    /**
     * Passes the lowercased name, the name as given and "1" to NetworkAdapter; permissions and the
     * on-board flag are fixed per instance.
     */
    private class Net(name: String, private val perms: List<String> = emptyList(), private val onBoard: Boolean = true) :
        NetworkAdapter(FairBidServices.INSTANCE.contextReference, name.lowercase(), name, "1") {
        override fun getPermissions() = perms
        override fun isOnBoard() = onBoard
    }

    @Test
    fun statusesAndPlacementsReachTheMainThreadBus() {
        // This test needs the singleton from getInstance, so the SDK is started through FairBid
        // rather than through manager().
        FairBid.configureForAppId("120554").disableAutoRequesting().start(activity)
        val mm = MediationManager.getInstance()
        Harness.waitUntil { mm.mediationConfig.isLoaded }
        val zeta = Net("Zeta", listOf(Manifest.permission.CAMERA))
        // Only Zeta gets the config's adapter configuration, which is why Zeta lists the key
        // credential and alpha reports not configured.
        zeta.configuration = mm.mediationConfig.adapterConfigurations.single()
        val added = listOf(zeta, Net("alpha"), Net("Hidden", onBoard = false))
        // Keyed by canonicalName and removed by the same key in finally, so the pool is left as
        // found.
        added.forEach { mm.adapterPool.availableAdapters[it.canonicalName] = it }
        val messages = ArrayList<Pair<Int, Any?>>()
        // Records what and obj in arrival order and returns true to mark each message handled.
        val subscriber = Handler.Callback { messages += it.what to it.obj; true }
        EventBus.subscribers += subscriber
        try {
            // Clearing the singleton makes getInstance build a new repository that sees the
            // adapters just added.
            AdapterStatusRepository.instance = null
            val repo = AdapterStatusRepository.getInstance()
            Harness.waitUntil { messages.size == 2 }
            // Two messages arrive, what 6 and then what 1. The statuses are exactly alpha then
            // Zeta, although Zeta was added first, and Hidden, not on board, is absent.
            assertEquals(listOf(6, 1), messages.map { it.first })
            assertEquals(listOf("alpha", "Zeta"), repo.statuses.map { it.name })
            assertEquals(listOf(Manifest.permission.CAMERA), repo.forName("Zeta")!!.missingPermissions)
            assertEquals(listOf("key"), repo.forName("Zeta")!!.credentialsInfo)
            assertFalse(repo.forName("alpha")!!.configured)
            val zero = repo.placementForName("Zero")!!
            // Placement Zero has two enabled entries from one network and one disabled entry for a
            // network named absent.
            assertEquals(listOf("marketplace", "marketplace"), zero.enabled.map { it.networkName })
            assertEquals(listOf("absent"), zero.disabled.map { it.networkName })
        } finally {
            EventBus.subscribers -= subscriber
            added.forEach { mm.adapterPool.availableAdapters.remove(it.canonicalName) }
            AdapterStatusRepository.instance = null
        }
    }
}
