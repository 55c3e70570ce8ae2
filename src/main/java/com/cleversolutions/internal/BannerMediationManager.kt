/*
 * Runs one ad session. `start` reads the entries on the CAS worker, then creates and initializes
 * one adapter for each network whose class is present. Each adapter's `onAdapterInitialized` then
 * checks whether every adapter has reported. The first time all have, agents are built for each
 * enabled type and handed to the waterfalls on the main thread, after which `finish` requests ads
 * and tells the init listener once. A locked network's initialization waits until it is unlocked,
 * and show calls move to the main thread, where the waterfalls keep their state.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.lastpagead.LastPageAgent
import org.json.JSONArray
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The manager of the session: loads the mediation settings, creates and starts the adapters on
 * board, then builds one waterfall of agents per enabled ad type and serves the ads from them.
 */
class BannerMediationManager(
    val managerID: String,
    private val enabledTypes: Int,
    private val testAdMode: Boolean,
    private val contextService: ContextService,
    private var initListener: OnInitializationListener?
) : MediationManager, MediationAdapter.Host {

    /**
     * Filled by `start` in the order each network first appears in the lvl-sorted entries;
     * additions and the snapshot in `forEachAdapter` hold this list's lock.
     */
    private val adapters = ArrayList<MediationAdapter>()
    /**
     * Every adapter in `adapters` has a list here, because it is put here before it is added, so
     * `getValue` does not throw; each list keeps lvl order.
     */
    private val entries = HashMap<MediationAdapter, List<MediationInfo>>()
    private val locked = HashSet<String>()
    /**
     * Networks whose initialization came while locked; `unlockInitializeNetwork` starts them. This
     * set and `locked` are both guarded by the monitor of `locked`.
     */
    private val deferred = HashSet<String>()
    /**
     * Read and set only inside worker posts, so agents are built at most once even when adapters
     * report together.
     */
    private var agentsBuilt = false

    /** True on the main thread once the agents are built. */
    internal var initialized = false
        private set

    internal val banner = BannerWaterfall(this)
    internal val interstitial = AdWaterfall(AdType.Interstitial)
    internal val rewarded = AdWaterfall(AdType.Rewarded)

    /**
     * Set when the banner size changes while a view is attached; `BannerWaterfall` clears it once
     * it presents an ad.
     */
    val orientationChanging = AtomicBoolean(false)

    override var bannerSize: AdSize = AdSize.default
        set(value) {
            // An unchanged size does nothing, and without a banner view only the field changes;
            // the resize runs on the main thread, where the banner state lives.
            if (field == value) return
            field = value
            if (banner.view != null) {
                orientationChanging.set(true)
                CASHandler.main { banner.resize() }
            }
        }

    override var lastPageAdContent: LastPageAdContent? = null
        set(value) {
            field = value
            // A null value drops the last page from the interstitial order, while any content
            // touches the lazy agent and so creates it once.
            interstitial.lastPage = if (value == null) null else lastPageAgent
        }

    /** The last page ad, shown last among the interstitials while content is set. */
    private val lastPageAgent by lazy {
        // This adapter reports itself initialized as soon as it starts. The agent's lambda reads
        // `lastPageAdContent` when called, so later content changes reach it.
        val adapter = object : MediationAdapter("LastPage") {
            override fun getVersionAndVerify(): String = CAS.getSDKVersion()
            override fun initMain() = onInitialized(true, "")
        }
        adapter.attach(this)
        LastPageAgent { lastPageAdContent }.also {
            it.attach(adapter, MediationInfoData("LastPage"), interstitial)
        }
    }

    override val isInterstitialReady: Boolean get() = interstitial.isReady

    override val isRewardedAdReady: Boolean get() = rewarded.isReady

    override fun showInterstitial(activity: Activity, callback: AdCallback?) =
        show(interstitial, activity, callback)

    override fun showRewardedAd(activity: Activity, callback: AdCallback?) =
        show(rewarded, activity, callback)

    private fun show(waterfall: AdWaterfall, activity: Activity, callback: AdCallback?) {
        (contextService as? ContextServiceImpl)?.setActivity(activity)
        CASHandler.main { waterfall.show(callback) }
    }

    fun show(context: Context, view: InternalBannerLogic) {
        CASHandler.main { banner.show(view) }
    }

    fun hide(view: InternalBannerLogic) {
        CASHandler.main { banner.hide(view) }
    }

    fun forEachAdapter(action: (MediationAdapter) -> Unit) {
        // The started adapters are copied under the lock, and the action runs outside it; a throw
        // from one adapter is logged and the rest still run.
        synchronized(adapters) { adapters.filter { it.initialized == true } }.forEach {
            try {
                action(it)
            } catch (e: Throwable) {
                DebugLog.printErr(it.net, e)
            }
        }
    }

    internal fun start() = CASHandler.post {
        val infos = try {
            loadSettings()
        } catch (e: Throwable) {
            // Any settings failure, such as an empty ID, a missing asset or bad JSON, ends the
            // session with `success` false and no requests.
            return@post finish(false, e.message ?: e.toString())
        }
        infos.groupBy { it.net }.forEach { (net, list) ->
            try {
                // A network without an adapter class is skipped silently, while a throw while
                // setting one up logs and skips only that network.
                val adapter = AdNetworks.create(net) ?: return@forEach
                adapter.attach(this)
                list.forEach { adapter.prepareSettings(it) }
                entries[adapter] = list
                synchronized(adapters) { adapters.add(adapter) }
            } catch (e: Throwable) {
                DebugLog.printErr("Adapter $net", e)
            }
        }
        // With no adapters, success is reported at once, but `initialized` stays false and no
        // agents exist.
        if (adapters.isEmpty()) return@post finish(true, null)
        // Every `initialize` call only posts to the single worker, so all early-init adapters are
        // queued ahead of the others.
        adapters.filter { it.isEarlyInit }.forEach { initialize(it) }
        adapters.filter { !it.isEarlyInit }.forEach { initialize(it) }
    }

    /** Demo entries for every adapter on board in test ad mode, else the asset of the manager ID. */
    private fun loadSettings(): List<MediationInfoData> {
        if (testAdMode) {
            // One entry for each adapter class present, in map order, with its position as lvl;
            // for example, if only AdMob and Unity exist, they get 0 and 1.
            return AdNetworks.adapters.keys.filter { AdNetworks.findClass(it) != null }
                .mapIndexed { index, net -> MediationInfoData(net, "", MediationInfoData.demoId, index) }
        }
        if (managerID.isEmpty()) throw IllegalArgumentException("Manager ID is empty")
        val text = try {
            contextService.context.assets.open("$managerID.json").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            throw IllegalArgumentException("No settings asset $managerID.json", e)
        }
        val array = JSONArray(text)
        // "net" is required, and `getString` throws without it; a missing lvl is 0 and a missing
        // load_mode is 2. `sortedBy` is stable, so equal lvls keep file order.
        return (0 until array.length()).map { array.getJSONObject(it) }.map {
            MediationInfoData(
                it.getString("net"), it.optString("label"), it.optString("settings"),
                it.optInt("lvl"), it.optInt("load_mode", 2)
            )
        }.sortedBy { it.lvl }
    }

    /** Starts the adapter on the worker, unless its network is locked at that moment. */
    private fun initialize(adapter: MediationAdapter) = CASHandler.post {
        // The check and the deferral share one lock, so a concurrent unlock either sees the
        // deferral or this call sees the unlock.
        synchronized(locked) {
            if (adapter.net in locked) {
                deferred.add(adapter.net)
                return@post
            }
        }
        try {
            adapter.initMain()
        } catch (e: Throwable) {
            // A throwing `initMain` is still turned into a reported result, so the all-reported
            // check can complete.
            adapter.onInitialized(false, e.toString())
        }
    }

    /** The app open ad of the first started entry whose network has one, after initialization. */
    internal fun createAppOpenAd(owner: CASAppOpen): AppOpenAdAdapter? {
        // Null until the agents are built. Started adapters and their entries are tried in order,
        // the first call that returns wins, and each throw is logged before the next entry is
        // tried.
        if (!initialized) return null
        adapters.filter { it.initialized == true }.forEach { adapter ->
            entries.getValue(adapter).forEach { info ->
                try {
                    return adapter.initAppOpenAd(info.getString(APP_OPEN_KEY, DEMO_APP_OPEN_UNIT, null), owner)
                } catch (e: Throwable) {
                    adapter.log("No app open ad: $e")
                }
            }
        }
        return null
    }

    override fun isDemoAdMode(): Boolean = testAdMode

    override fun getContextService(): ContextService = contextService

    override fun lockInitializeNetwork(net: String) {
        synchronized(locked) { locked.add(net) }
    }

    override fun unlockInitializeNetwork(net: String) {
        // Starts only a network that was both locked and deferred; a second unlock finds nothing
        // to remove and does nothing.
        val start = synchronized(locked) { locked.remove(net) && deferred.remove(net) }
        if (start) adapters.firstOrNull { it.net == net }?.let { initialize(it) }
    }

    override fun onAdapterInitialized(adapter: MediationAdapter) = CASHandler.post {
        // A failed adapter counts as reported. For example, with three adapters, two reports wait,
        // and the third, even if it failed, triggers the build.
        if (!agentsBuilt && adapters.all { it.initialized != null }) {
            agentsBuilt = true
            val agents = buildAgents()
            CASHandler.main {
                agents.forEach { (waterfall, list) -> waterfall.agents.addAll(list) }
                initialized = true
            }
            // Both main posts run in order, so the waterfalls hold their agents and `initialized`
            // is true before `finish` requests and notifies.
            finish(true, null)
        }
    }

    /** One agent per entry of each enabled type, in `lvl` order; a throw skips the entry. */
    private fun buildAgents(): List<Pair<AdWaterfall, List<MediationAgent>>> {
        // Entries of the started adapters are merged across networks by lvl; for example, AdMob 0
        // and 2 with Unity 1 gives AdMob 0, Unity 1, AdMob 2.
        val all = adapters.filter { it.initialized == true }
            .flatMap { adapter -> entries.getValue(adapter).map { adapter to it } }
            .sortedBy { it.second.lvl }
        return listOf(
            banner to { a: MediationAdapter, info: MediationInfo -> a.initBanner(info) },
            interstitial to { a: MediationAdapter, info: MediationInfo -> a.initInterstitial(info) },
            rewarded to { a: MediationAdapter, info: MediationInfo -> a.initRewarded(info) }
        ).filter { enabledTypes and it.first.type.flag != 0 }.map { (waterfall, init) ->
            waterfall to all.mapNotNull { (a, info) -> agent(a, info, waterfall) { init(a, info) } }
        }
    }

    private fun agent(
        adapter: MediationAdapter, info: MediationInfo, owner: AdWaterfall, init: () -> MediationAgent
    ): MediationAgent? = try {
        // A throw from `init` or from `attach` drops only this entry for this type.
        init().also { it.attach(adapter, info, owner) }
    } catch (e: Throwable) {
        adapter.log("No ${owner.type} agent: $e")
        null
    }

    private fun finish(success: Boolean, error: String?) = CASHandler.main {
        // Banner requests load only once a banner view is shown.
        if (success) {
            interstitial.request()
            rewarded.request()
            banner.request()
        }
        initListener?.onInitialization(success, error)
        // Cleared after the call, so the listener hears one result per manager.
        initListener = null
    }

    companion object {
        /** The settings key of an entry's app open ad unit, and the unit of test ad mode. */
        const val APP_OPEN_KEY = "appopen_AdUnit"
        /**
         * Passed as the demo value of the app open lookup.
         */
        const val DEMO_APP_OPEN_UNIT = "ca-app-pub-3940256099942544/3419835294"
    }
}
