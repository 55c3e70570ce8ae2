/*
 * Coordinates ad mediation as a single shared instance: the constructor builds the adapter pool,
 * the auto-request controller, the per-format lifecycle consumers and the config endpoint
 * requester, and subscribes the consumers to one event bus. attachActivity must run before the
 * request and show methods, because it creates the stores and the placementsHandler they read. It
 * also scans adapter classes on the executor and then loads the mediation config from the network,
 * or from a cached copy when the network call fails, and applies it through applyConfig. requestAd
 * shares one in-flight future per non-banner placement through ongoingFetches and holds work back
 * until the config's loaded future completes. isAvailable, showAd, reportLoss and
 * getImpressionData read the last waterfall audit result kept by placementsHandler rather than
 * waiting for a new one.
 */
package com.fyber.fairbid.mediation

import android.app.Activity
import android.app.Application
import android.os.Build
import android.util.Pair
import com.fyber.FairBid
import com.fyber.fairbid.ConfigValues
import com.fyber.fairbid.MediationRequestFactory
import com.fyber.fairbid.ConfigurationDefaultValues
import com.fyber.fairbid.RetryManager
import com.fyber.fairbid.AutoRequestRestarter
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.FairBidServices
import com.fyber.fairbid.AutoRequestController
import com.fyber.fairbid.ConfigParser
import com.fyber.fairbid.NoNetworkResult
import com.fyber.fairbid.ImpressionDataFactory
import com.fyber.fairbid.AnalyticsEventType
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.AnalyticsReporter
import com.fyber.fairbid.AutoRequestSignal
import com.fyber.fairbid.ImpressionsStore
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.adapter.AdapterScanner
import com.fyber.fairbid.mediation.config.MediateEndpointRequester
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.MediationCacheStore
import com.fyber.fairbid.AdLifecycleEventStream
import com.fyber.fairbid.BannerLifecycleEventConsumer
import com.fyber.fairbid.AdapterFallback
import com.fyber.fairbid.AsyncUtils
import com.fyber.fairbid.WaterfallAuditListener
import com.fyber.fairbid.ThreadPools
import com.fyber.fairbid.AutoRequestRunnable
import com.fyber.fairbid.ObservableFuture
import com.fyber.fairbid.WaterfallRequestCallback
import com.fyber.fairbid.InterstitialLifecycleEventConsumer
import com.fyber.fairbid.ConfigLoadedListener
import com.fyber.fairbid.RewardedLifecycleEventConsumer
import com.fyber.fairbid.AdLifecycleSessionListener
import com.fyber.fairbid.PauseListener
import com.fyber.fairbid.ActivityLifecycleCallbacks
import com.fyber.fairbid.AdapterListCallback
import com.fyber.fairbid.ImpressionRecord
import com.fyber.fairbid.EventsConfiguration
import com.fyber.fairbid.LoadedConfigRunnable
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.LossNotificationReason
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.ShowOptions
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Core class used to manage mediation layer.
 *
 * <p>MediationManager contains methods for configuration, lifecycle events and mediation
 * of fetch, show, ready requests.</p>
 */
class MediationManager {
    /**
     * The first three lateinit properties are assigned only in attachActivity, so any method here
     * that reaches placementsHandler before that call throws UninitializedPropertyAccessException;
     * userSessionTracker is read behind isInitialized checks in getImpressionCount and
     * hasUserSessionTracker.
     */
    lateinit var impressionsStore: ImpressionsStore
    lateinit var mediationCacheStore: MediationCacheStore
    lateinit var placementsHandler: PlacementsHandler
    lateinit var userSessionTracker: UserSessionTracker
    val adsConfig: FairBid.AdsConfig = FairBid.config
    /**
     * Its isLoaded flag decides whether requestAd runs a waterfall at once or defers it, and its
     * loaded future is what ConfigLoadedListener and LoadedConfigRunnable wait on.
     */
    val mediationConfig = MediationConfig()
    val executorService: ScheduledThreadPoolExecutor = FairBidServices.instance.executorService

    val contextRef: ContextReference = FairBidServices.instance.contextReference
    val adLifecycleEventStream = AdLifecycleEventStream()
    /**
     * Holds the in-flight audit future per (ad type, placement id) for non-banner requests; the
     * entry is added with putIfAbsent in requestAd and removed by the completion listener, so a
     * key is present only while a waterfall is running.
     */
    val ongoingFetches: MutableMap<Pair<Constants.AdType, Int>, SettableFuture<WaterfallAuditResult>> = ConcurrentHashMap()
    val clockHelper: Utils.ClockHelper = FairBidServices.instance.clockHelper
    /**
     * Resolved on first access rather than at construction, so building the manager does not touch
     * the analytics reporter.
     */
    val analyticsReporter: AnalyticsReporter by lazy { FairBidServices.instance.analyticsReporter }

    @JvmField val adapterPool: AdapterPool

    val autoRequestController: AutoRequestController

    val rewardedLifecycleEventConsumer: RewardedLifecycleEventConsumer

    val interstitialLifecycleEventConsumer: InterstitialLifecycleEventConsumer

    val bannerLifecycleEventConsumer: BannerLifecycleEventConsumer

    val mediateEndpointRequester: MediateEndpointRequester

    /**
     * Order matters here: the adapter pool and auto-request controller are built first because the
     * lifecycle consumers take the controller; all consumers and the request factory share the one
     * awaitingConsumerExecutor.
     */
    init {
        val awaitingConsumerExecutor = ThreadPools.getInstance()
        adapterPool = AdapterPool(
                contextRef,
                executorService,
                awaitingConsumerExecutor,
                LocationProvider(),
                clockHelper
        )
        autoRequestController = AutoRequestController(adsConfig.isAutoRequestingEnabled, executorService)
        rewardedLifecycleEventConsumer = RewardedLifecycleEventConsumer(
                autoRequestController,
                executorService,
                awaitingConsumerExecutor
        )
        interstitialLifecycleEventConsumer = InterstitialLifecycleEventConsumer(
                autoRequestController,
                executorService,
                awaitingConsumerExecutor
        )
        bannerLifecycleEventConsumer = BannerLifecycleEventConsumer(autoRequestController, awaitingConsumerExecutor)
        mediateEndpointRequester = MediateEndpointRequester(
                contextRef,
                executorService,
                MediationRequestFactory(
                        awaitingConsumerExecutor,
                        executorService,
                        contextRef
                )
        )
        // Feeds the controller the context's lifecycle signal, so auto-requesting can react to app
        // lifecycle changes.
        contextRef.lifecycleSignal.addListener(autoRequestController)
        // Runs once per instance because the constructor is its only caller here; each consumer
        // then gets bus events on executorService.
        registerLifecycleConsumers()
    }

    /**
     * Subscribes the rewarded, interstitial and banner consumers to the ad lifecycle event bus,
     * each delivered on the shared executorService.
     */
    fun registerLifecycleConsumers() {
        adLifecycleEventStream.eventBus.addListener(rewardedLifecycleEventConsumer, executorService)
        adLifecycleEventStream.eventBus.addListener(interstitialLifecycleEventConsumer, executorService)
        adLifecycleEventStream.eventBus.addListener(bannerLifecycleEventConsumer, executorService)
    }

    /**
     * Only the first call, while appContext is still null, stores the application context,
     * registers activity callbacks and sets a foreground activity; every call still rebuilds the
     * stores and placementsHandler, adds another config-loaded listener and session listener, and
     * schedules another adapter scan and config request.
     */
    fun attachActivity(activity: Activity) {
        if (contextRef.appContext == null) {
            contextRef.appContext = activity.applicationContext
            Logger.debug("ContextReference - updateContext - applicationContext: " + contextRef.appContext)
            val appContext = contextRef.appContext
            if (appContext is Application) {
                Logger.debug("ContextReference - registerApplicationCallbacks - hit")
                // registerActivityLifecycleCallbacks exists only from API level 14, which is what
                // ICE_CREAM_SANDWICH names, so older devices get no pause or activity tracking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    appContext.registerActivityLifecycleCallbacks(contextRef.pauseSignal)
                    appContext.registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks(contextRef))
                } else {
                    Logger.debug("ContextReference - registerApplicationCallbacks -  SDK < 14, not registering callbacks")
                }
            }
            // An already known foreground activity is kept; the passed activity is used only when
            // none is recorded.
            if (contextRef.foregroundActivity == null) {
                contextRef.foregroundActivity = activity
            }
        }

        impressionsStore = ImpressionsStore(activity.applicationContext)
        mediationCacheStore = MediationCacheStore(activity)

        placementsHandler = PlacementsHandler(
                mediationConfig,
                adapterPool,
                impressionsStore,
                executorService,
                contextRef,
                analyticsReporter,
                clockHelper
        )

        // The listener runs on executorService once the config is loaded, whichever path loaded
        // it, network or cache.
        mediationConfig.getLoadedFuture().addListener(ConfigLoadedListener(this, activity.applicationContext), executorService)

        val sessionListener = AdLifecycleSessionListener(executorService, analyticsReporter, clockHelper)
        adLifecycleEventStream.eventBus.addListener(sessionListener, executorService)
        // Start adapters load
        val adapterLoaderRunnable = object : Runnable {
            override fun run() {
                // Each scanned class is turned into an adapter; classes that fail to instantiate
                // come back as null and are only logged.
                val adapterClasses = AdapterScanner.adapterClasses
                adapterClasses.forEach {
                    val adapter = NetworkAdapter.createAdapterFromKlass(it)

                    if (adapter != null) {
                        // isOnBoard decides between the available and unavailable maps; both maps
                        // are keyed by canonicalName, so two adapters with the same name leave
                        // only the last one.
                        if (adapter.isOnBoard) {
                            Logger.info("AdapterPool - ${adapter.marketingName} SDK is present.")

                            // Adapters whose required activities are missing are kept as unavailable
                            if (adapterPool.contextReference.applicationContext != null && adapter.checkActivities(adapterPool.contextReference.applicationContext)) {
                                adapterPool.availableAdapters[adapter.canonicalName] = adapter
                            } else {
                                Logger.error("AdapterPool - ${adapter.marketingName} SDK disabled due to missing activities. Please check your AndroidManifest.xml.")
                                adapterPool.unavailableAdapters[adapter.canonicalName] = adapter
                            }
                        } else {
                            Logger.info("AdapterPool - ${adapter.marketingName} SDK is not present.")
                            adapterPool.unavailableAdapters[adapter.canonicalName] = adapter
                        }
                    } else {
                        Logger.debug("AdapterPool - Could not load adapter for $it")
                    }
                }

                // The fallback adapter is added after the scan, so the available map holds at
                // least this entry before the config is parsed against the pool.
                val fallback = AdapterFallback(adapterPool.contextReference)
                adapterPool.availableAdapters[fallback.canonicalName] = fallback
                mediateEndpointRequester.request(object : MediateEndpointRequester.Callback {
                    override fun onSuccess(response: JSONObject) {
                        // Parsing happens before the isLoaded check because the else branch still
                        // needs the report URL from the fresh response.
                        val parsedConfig = ConfigParser.parse(response, adapterPool)
                        // A config already loaded, for example by an earlier attachActivity call,
                        // is not replaced; the new response is then used only to ping its
                        // active-user URL.
                        if (!mediationConfig.isLoaded) {
                            // The raw response is cached under "config.cache" so onFailure can
                            // rebuild the config on a later start; apply() writes asynchronously.
                            mediationCacheStore.preferences.edit().putString("config.cache", response.toString()).apply()
                            applyConfig(this@MediationManager, parsedConfig)
                            Logger.info("MediationManager - Mediation Config has been loaded from network.")
                            // trigger the AU reporting
                            val reportActiveUser = mediationConfig.getReportActiveUserUrl()
                            AsyncUtils.pingUrl(reportActiveUser, executorService, contextRef.applicationContext)
                            Logger.automation("Mediate configuration has been loaded from network")

                            val adaptersFuture = adapterPool.startedAdaptersFuture
                            // The boolean passed to AdapterListCallback is false on this network
                            // path and true on the cache path below; the callback runs once the
                            // pool's started-adapters future completes.
                            val adapterListCallback = AdapterListCallback(this@MediationManager, false)
                            adaptersFuture.addListener(SettableFuture.ListenerRunnable(adaptersFuture, adapterListCallback), executorService)
                        } else {
                            // A null or empty URL skips the ping.
                            parsedConfig.reportActiveUserUrl.takeUnless { it.isNullOrEmpty() }?.let {
                                AsyncUtils.pingUrl(it, executorService, contextRef.applicationContext)
                            }
                        }
                    }

                    override fun onFailure() {
                        // Falls back to the cached config if none has been loaded yet
                        if (!mediationConfig.isLoaded) {
                            // An unparsable cached value is logged by the JSONException handler
                            // and turned into null, so no config is applied and isLoaded stays
                            // false, leaving deferred requests waiting.
                            val mediateConfigJSON = mediationCacheStore.preferences.getString("config.cache", "")?.let { cachedData: String? ->
                                try {
                                    JSONObject(cachedData).apply {
                                        Logger.info("MediationCacheStore - Mediation Config has been loaded from cache.")
                                    }
                                } catch (e: JSONException) {
                                    Logger.trace(
                                            "MediationCacheStore - JSON Error!",
                                            e
                                    )
                                    null
                                }
                            }

                            mediateConfigJSON?.let {
                                // The cached JSON goes through the same parse and applyConfig
                                // steps as a network response, so both sources produce the same
                                // state.
                                val parsedConfig = ConfigParser.parse(mediateConfigJSON, adapterPool)
                                applyConfig(this@MediationManager, parsedConfig)
                                Logger.automation("Mediate configuration has been loaded from cache")

                                val adaptersFuture = adapterPool.startedAdaptersFuture
                                val adapterListCallback = AdapterListCallback(this@MediationManager, true)
                                adaptersFuture.addListener(SettableFuture.ListenerRunnable(adaptersFuture, adapterListCallback), executorService)
                            }
                        }
                    }
                })
            }
        }
        // The scan and the network request run on executorService, so attachActivity returns
        // without waiting for either.
        executorService.execute(adapterLoaderRunnable)
        // The PauseListener is added on every call, not only the first.
        contextRef.pauseSignal.listeners.add(PauseListener(this@MediationManager))

        // Starts the auto-request restarter
        if (adsConfig.isAutoRequestingEnabled) {
            Logger.debug("Registering the autorequest restarter for this session")
            val restarter = AutoRequestRestarter(executorService)
            val activityApplication = activity.application
            // This signal is registered on the activity's application directly, separate from the
            // context callbacks above, and notifies the restarter.
            val restarterSignal = AutoRequestSignal("Autorequest restarter signal", 500)
            activityApplication.registerActivityLifecycleCallbacks(restarterSignal)
            restarterSignal.listeners.add(restarter)
            // The restarter receives ad lifecycle events on its own executor rather than the
            // shared one.
            adLifecycleEventStream.eventBus.addListener(restarter, restarter.executorService)
            contextRef.activityListeners.add(restarter)
        }
    }

    /**
     * Reads the cached audit result without waiting; for a successful result it asks the chosen
     * adapter whether its ad is still ready, and when it is not, drops the cached placement and,
     * if asked and allowed, starts an auto-request from the original request. A missing or
     * unsuccessful result returns false.
     */
    fun isAvailable(type: Constants.AdType, placementId: Int, triggerAutocache: Boolean): Boolean {
        val auditResult = placementsHandler.getAuditResultImmediately(type, placementId)

        auditResult?.takeIf { it.isSuccess() }?.also {
            val fillResult = it.selectedNetwork
            Logger.debug(
                    "MediationManager - there is a fill for ($type, $placementId) from " +
                            fillResult.networkAdapter.marketingName +
                            " - checking its current availability"
            )
            // The adapter is queried with the network's own placement id from the network model,
            // not the mediation placementId.
            val isAdAvailableInNetwork = fillResult.networkAdapter.isReady(
                    type,
                    fillResult.networkModel.placementId
            )

            if (!isAdAvailableInNetwork) {
                // Needs to be cleared for all request types
                placementsHandler.removeCachedPlacement(placementId, type)
                // showAd passes false here, so a failed show check never starts an auto-request;
                // isAdReady passes true.
                if (triggerAutocache && autoRequestController.shouldAutoRequest(type, placementId)) {
                    requestAutomatically(it.request)
                }
            }

            Logger.debug("MediationManager - isAvailable ($type, $placementId) - $isAdAvailableInNetwork")
            return isAdAvailableInNetwork
        }

        Logger.debug("MediationManager - isAvailable ($type, $placementId) - false")

        return false
    }

    fun getImpressionCount(adType: Constants.AdType?): Int {
        // some parts of the SDK may call this public method without proper SDK startup.
        // This will prevent crash on null checks.
        if (mediationConfig.isLoaded && ::userSessionTracker.isInitialized && adType != null) {
            // Only banner, interstitial and rewarded impressions are counted from the current
            // session; any other type, a null type or an unloaded config gives 0.
            return when (adType) {
                Constants.AdType.BANNER,
                Constants.AdType.INTERSTITIAL,
                Constants.AdType.REWARDED -> userSessionTracker.getCurrentSession().impressionsFor(
                        adType
                )
                else -> 0
            }
        }
        return 0
    }

    /**
     * Sends one LOSS_NOTIFICATION event only when the cached audit result is successful; with no
     * result or an unsuccessful one nothing is sent.
     */
    fun reportLoss(adType: Constants.AdType, placementId: Int, reason: LossNotificationReason) {
        val auditResult = placementsHandler.getAuditResultImmediately(adType, placementId)
        auditResult?.also {
            if (it.isSuccess()) {
                val reporter = analyticsReporter
                val currentTimeMillis = reporter.clockHelper.currentTimeMillis
                val createdAt = it.createdAt
                val selectedNetwork = it.selectedNetwork
                val event = reporter.eventFactory.createEvent(AnalyticsEventType.LOSS_NOTIFICATION)
                event.requestInfo = reporter.requestInfo(it.request)
                event.auctionInfo = reporter.auctionInfo(it.auctionData)
                event.details.put("loss_notification", reason)
                // Age is the time since the audit result was created, e.g. createdAt 10,000 ms and
                // now 11,500 ms give an age of 1,500.
                event.details.put("age", currentTimeMillis - createdAt)
                event.details.put("ecpm", reporter.ecpmOf(selectedNetwork))
                // Without a selected network the event still carries placement info through
                // NoNetworkResult.
                if (selectedNetwork != null) {
                    event.networkInfo = reporter.networkInfo(selectedNetwork.networkModel)
                } else {
                    event.networkInfo = NoNetworkResult(it.placementInfo())
                }
                reporter.eventSender.send(event)
            }
        }
    }

    /**
     * Goes through isAdReady, so an ad that is no longer ready is dropped from the cache and may
     * trigger an auto-request before null is returned.
     */
    fun getImpressionData(adType: Constants.AdType, placementId: Int): ImpressionData? {
        if (isAdReady(adType, placementId)) {
            placementsHandler.getAuditResultImmediately(adType, placementId)?.also {
                if (it.isSuccess()) {
                    val fillResult = it.selectedNetwork
                    // The pricing value of the selected network is passed with the session
                    // tracker, so impression data reflects the current session.
                    return ImpressionDataFactory.create(
                            fillResult,
                            fillResult.pricingValue,
                            userSessionTracker
                    )
                }
            }
        }
        return null
    }

    fun requestAutomatically(request: MediationRequest) {
        // Builds a new MediationRequest from the given one and flags it as an auto-request, which
        // later selects the PLACEMENT_AUTO_REQUEST event in requestAd.
        val autoCacheRequest = MediationRequest(request).apply {
            setAutoRequest()
        }
        requestAd(autoCacheRequest)
    }

    /**
     * Reports the request, then either joins the in-flight future for the placement or starts a
     * new waterfall, run now or once the config loads; the returned future completes with the
     * audit result.
     */
    fun requestAd(mediationRequest: MediationRequest): ObservableFuture<WaterfallAuditResult> {
        val adType = mediationRequest.adType
        val placementId = mediationRequest.placementId

        // applyConfigToRequest mutates and returns the same object, so when the config is loaded
        // reportedRequest is mediationRequest itself, already carrying refresh settings and
        // session id.
        val reportedRequest = if (mediationConfig.isLoaded) {
            applyConfigToRequest(mediationRequest, mediationConfig)
        } else {
            mediationRequest
        }

        val reporter = analyticsReporter
        // A banner refresh wins over the auto-request flag: a banner refresh marked as auto
        // reports BANNER_REFRESH_TRIGGERS_REQUEST, not PLACEMENT_AUTO_REQUEST.
        if (mediationRequest.adType == Constants.AdType.BANNER && mediationRequest.isRefresh()) {
            val event = reporter.eventFactory.createEvent(AnalyticsEventType.BANNER_REFRESH_TRIGGERS_REQUEST)
            event.requestInfo = reporter.requestInfo(reportedRequest)
            event.details.put("refresh_interval", reportedRequest.bannerRefreshInterval)
            reporter.eventSender.send(event)
        } else if (mediationRequest.isAutoRequest()) {
            val event = reporter.eventFactory.createEvent(AnalyticsEventType.PLACEMENT_AUTO_REQUEST)
            event.requestInfo = reporter.requestInfo(reportedRequest)
            reporter.eventSender.send(event)
        } else {
            val event = reporter.eventFactory.createEvent(AnalyticsEventType.PLACEMENT_MANUAL_REQUEST)
            event.requestInfo = reporter.requestInfo(reportedRequest)
            reporter.eventSender.send(event)
        }

        // A request without its own executor uses the shared one, so later stages always have an
        // executor.
        if (mediationRequest.executorService == null) {
            mediationRequest.executorService = executorService
        }

        val placementPair = Pair.create(adType, placementId)
        val newFuture = SettableFuture.create<WaterfallAuditResult>()
        // Banner futures are never stored, so each banner request, including every refresh,
        // starts its own waterfall even while one is in flight. The check and the store are one
        // step, so two requests at once share one waterfall.
        var resultFuture = if (adType != Constants.AdType.BANNER) {
            // putIfAbsent returns the existing future or null; null means this call stored
            // newFuture and owns the waterfall.
            ongoingFetches.putIfAbsent(placementPair, newFuture)
        } else null

        // Only the owning call runs the waterfall; a joining call skips this block and returns the
        // future already in flight, so newFuture is dropped.
        if (resultFuture == null) {
            // The fetch event goes out immediately, even when the waterfall itself is deferred
            // until the config loads.
            adLifecycleEventStream.eventBus.sendEvent(AdLifecycleEventStream.FetchEvent(adType, placementId, newFuture))

            val requestTask = object : () -> Unit {
                override fun invoke() {
                    // Test suite requests skip retry scheduling entirely but still run the
                    // waterfall.
                    if (!mediationRequest.isTestSuiteRequest()) {
                        // Schedule the auto-request retries with the ad type's backoff intervals
                        val sdkConfiguration = mediationConfig.getSDKConfiguration()
                        // Backoff intervals come from the per-format SDK configuration and are
                        // read as seconds by the Backoff built below; other formats use the
                        // default intervals.
                        val backoffIntervals: LongArray = when (adType) {
                            Constants.AdType.INTERSTITIAL -> sdkConfiguration.interstitialConfiguration.autoRequestBackoff
                            Constants.AdType.REWARDED -> sdkConfiguration.rewardedConfiguration.autoRequestBackoff
                            Constants.AdType.BANNER -> sdkConfiguration.bannerConfiguration.autoRequestBackoff
                            else -> ConfigurationDefaultValues.DEFAULT_AUTO_REQUEST_BACKOFF
                        }
                        // The runnable is given this task object itself, so a scheduled retry can
                        // run the same request task again.
                        val autoRequestRunnable = AutoRequestRunnable(this, contextRef.pauseSignal, executorService)
                        if (autoRequestController.shouldAutoRequest(adType, placementId)) {
                            // Retry managers are keyed by placement id alone, not by ad type; an
                            // existing one is restarted if stopped, otherwise a new one is
                            // created.
                            var retryManager = autoRequestController.retryManagers.get(placementId)
                            if (retryManager != null) {
                                if (retryManager.isStopped) {
                                    retryManager.restart()
                                }
                            } else {
                                retryManager = RetryManager(
                                        autoRequestRunnable,
                                        RetryManager.Backoff(backoffIntervals, TimeUnit.SECONDS),
                                        autoRequestController.scheduledExecutorService
                                )
                            }
                            autoRequestController.retryManagers.put(placementId, retryManager)
                        }
                    }

                    // The config is loaded by the time this task runs, either directly or through
                    // LoadedConfigRunnable, so the request gets refresh settings and session id
                    // before the audit.
                    val configuredRequest =
                            applyConfigToRequest(mediationRequest, mediationConfig)

                    // Start the waterfall audit
                    AsyncUtils.forward(
                            placementsHandler.startWaterfallAudit(
                                    placementId,
                                    adType,
                                    configuredRequest,
                                    WaterfallRequestCallback(this@MediationManager, adType)
                            ),
                            newFuture,
                            executorService
                    )
                }
            }

            // Without a loaded config the task waits on the config's loaded future and runs on
            // executorService when it completes.
            if(mediationConfig.isLoaded) {
                requestTask()
            } else {
                Logger.debug("The SDK hasn't finished starting.\n                         The request will proceed once it's done.")
                val loadedConfigRunnable = LoadedConfigRunnable(requestTask)
                mediationConfig.getLoadedFuture().addListener(loadedConfigRunnable, executorService)
            }

            // Clearing ongoingFetches on completion lets the next request for the placement start
            // a fresh waterfall; for banners the removal finds nothing.
            val listener = object : SettableFuture.Listener<WaterfallAuditResult> {
                override fun onComplete(result: WaterfallAuditResult?, e: Throwable?) {
                    ongoingFetches.remove(placementPair)

                    Logger.info("Waterfall Audit is finished")
                    result?.also {
                        // The outcome depends only on whether a network was selected, so only FILL
                        // or NO_FILL is produced here.
                        val outcome = if (it.selectedNetwork != null) {
                            WaterfallAuditResult.Outcome.FILL
                        } else {
                            WaterfallAuditResult.Outcome.NO_FILL
                        }
                        when (outcome) {
                            WaterfallAuditResult.Outcome.FILL -> {
                                val selectedNetwork = it.selectedNetwork
                                Logger.info("Waterfall audit result selected network - " + (if (selectedNetwork != null) selectedNetwork.networkModel.name else ""))
                            }
                            WaterfallAuditResult.Outcome.NO_FILL -> {
                                Logger.info("Waterfall audit result - NO FILL")
                            }
                            WaterfallAuditResult.Outcome.ERROR -> {
                                Logger.info("Waterfall audit result error - null")
                            }
                            else -> Logger.info("Waterfall audit result error - not sure what happened \uD83E\uDD37")
                        }
                    } ?: run {
                        // A null result means the future failed, and only the exception message is
                        // logged.
                        Logger.info("Waterfall error - ${e?.message}")
                    }
                }
            }

            newFuture.addListener(SettableFuture.ListenerRunnable(newFuture, listener), executorService)
            resultFuture = newFuture
        }

        // Callers get either the shared in-flight future or the new one.
        return resultFuture
    }

    /**
     * Only records the flag; no request is started here.
     */
    fun enableAutoRequest(placementId: Int) {
        Logger.debug("AutoRequestController - Enabling auto-request for $placementId...")
        autoRequestController.autoRequestStates.put(placementId, true)
    }

    /**
     * Records the flag and cancels any pending auto-request for the placement, so retries stop at
     * once.
     */
    fun disableAutoRequest(placementId: Int) {
        Logger.debug("AutoRequestController - Disabling auto-request for $placementId...")
        autoRequestController.autoRequestStates.put(placementId, false)
        autoRequestController.cancelAutoRequest(placementId)
    }

    /**
     * Passes true, so a stale fill can trigger an auto-request.
     */
    fun isAdReady(adType: Constants.AdType, placementId: Int): Boolean {
        return isAvailable(adType, placementId, true)
    }

    /**
     * The show timestamp is taken before the availability check so the listener can measure from
     * the show call; when nothing is available the method sends a NOT_READY display event, tracks
     * the failure and reports SHOW_FAILURE_NO_FILL, then returns.
     */
    fun showAd(adType: Constants.AdType, placementId: Int, options: ShowOptions?) {
        val showRequestedTimestamp = clockHelper.currentTimeMillis
        if (!isAvailable(adType, placementId, false)) {
            Logger.error("Ad not fetched")
            val adError = DisplayResult.Error(
                    DisplayResult.ErrorType.NOT_READY,
                    "Ad not fetched",
                    RequestFailure.UNAVAILABLE
            )
            val displayResult = DisplayResult(adError)
            adLifecycleEventStream.eventBus.sendEvent(AdLifecycleEventStream.DisplayEvent(adType, placementId, displayResult))
            analyticsReporter.trackShowFailure(adType, placementId, null)
            val reporter = analyticsReporter
            val event = reporter.eventFactory.createEvent(AnalyticsEventType.SHOW_FAILURE_NO_FILL)
            // The record has no request or network data and is marked unfilled, so the failure
            // event carries only the format and placement id.
            val record = ImpressionRecord(null, null, ImpressionRecord.AdFormat.from(adType), placementId)
            record.isFilled = false
            event.requestInfo = record
            reporter.eventSender.send(event)
            return
        }

        // On success the stored audit future gets a WaterfallAuditListener; when placementsHandler
        // has no future, nothing is shown and no event is sent.
        placementsHandler.getAuditResultFuture(placementId, adType)?.also {
            val listener = WaterfallAuditListener(
                    this,
                    adType,
                    placementId,
                    showRequestedTimestamp,
                    options,
                    it,
                    it
            )
            it.addListener(listener, executorService)
        }
    }

    /**
     * Runs a normal requestAd and then handles the result like a show through
     * WaterfallAuditListener, with no show options and the request start time as the timestamp.
     */
    fun requestBanner(mediationRequest: MediationRequest) {
        val requestStartTimestamp = clockHelper.currentTimeMillis
        val request = requestAd(mediationRequest)
        request.addListener(
                WaterfallAuditListener(
                        this,
                        Constants.AdType.BANNER,
                        mediationRequest.placementId,
                        requestStartTimestamp,
                        null,
                        request,
                        request
                ),
                executorService
        )
    }

    /**
     * Changes the given request in place and returns it; banner placements also get their refresh
     * interval and no-fill refresh limit.
     */
    fun applyConfigToRequest(request: MediationRequest, config: MediationConfig): MediationRequest {
        return request.apply {
            val placement = placementsHandler.getPlacementForId(placementId)

            if (placement.adType == Constants.AdType.BANNER) {
                setBannerRefreshInterval(placement.bannerRefreshInterval)
                // The limit defaults to 3 when the banner configuration has no
                // "refresh_no_fill_limit" entry, and the value is converted with toInt.
                setBannerRefreshLimit(
                        config.getSDKConfiguration().bannerConfiguration.getValue(
                                "refresh_no_fill_limit",
                                DEFAULT_FETCH_BANNER_REFRESH_LIMIT
                        ).toInt()
                )
            }
            // The cast accepts null or a String; any other value in the exchange data throws
            // ClassCastException.
            setMediationSessionId(config.getExchangeData()["mediation_session_id"] as String?)
        }
    }

    /**
     * Singleton Class
     */
    companion object {
        const val TAG = "MediationManager"

        /**
         * by lazy is synchronized by default, so the instance is built once even with getInstance
         * called from several threads.
         */
        @get:JvmName("lazyInstance") private val instance by lazy { MediationManager() }

        /**
         * Reading the property resolves the lazy analytics reporter if it was not yet accessed.
         */
        @JvmStatic
        fun reporterOf(manager: MediationManager) = manager.analyticsReporter

        @JvmStatic
        @Synchronized
        fun getInstance(): MediationManager = instance

        @JvmStatic
        fun cacheStoreOf(manager: MediationManager) = manager.mediationCacheStore

        /**
         * Lets callers check the lateinit tracker without risking
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        fun hasUserSessionTracker(manager: MediationManager) = manager::userSessionTracker.isInitialized

        /**
         * Initializes mediationConfig first, because the adapter pool configuration read at the
         * end comes from it; an invalid events configuration is logged and the fallback provider
         * keeps its defaults; then the placements and adapter pool are set up.
         */
        @JvmStatic
        fun applyConfig(manager: MediationManager, parsedConfig: ConfigParser.Result) {
            val config = manager.mediationConfig
            config.init(parsedConfig)

            // set the analytics events fallback provider for the AnalyticsReporter
            val reporter = manager.analyticsReporter
            val eventsConfiguration: EventsConfiguration? = parsedConfig.sdkConfiguration.getValue("events", null)
            try {
                reporter.eventSender.fallbackProvider.setConfiguration(eventsConfiguration)
            } catch (e: ConfigValues.InvalidConfigException) {
                Logger.error("The analytics events fallback provider cannot be set - default values will be used")
            }
            manager.placementsHandler.setPlacements(parsedConfig.placements)
            manager.adapterPool.configure(
                    config.getAdapterConfigurations(),
                    config.getSDKConfiguration()
            )
        }

        /**
         * Starts a fresh auto-request for each placement the controller still allows; placements
         * it rejects are skipped.
         */
        @JvmStatic
        fun restartAutoRequests(manager: MediationManager, placements: Collection<Int>, type: Constants.AdType) {
            placements.forEach { placementId ->
                if (manager.autoRequestController.shouldAutoRequest(type, placementId)) {
                    manager.requestAutomatically(MediationRequest(type, placementId))
                }
            }
        }

        /**
         * Sends a FetchEvent without a future for each placement, so consumers are told of loaded
         * placements without a new waterfall.
         */
        @JvmStatic
        fun sendLoadedEvents(manager: MediationManager, placements: Set<Int>, type: Constants.AdType) {
            val adLifecycleEventStream = manager.adLifecycleEventStream
            placements.forEach { placementId ->
                adLifecycleEventStream.eventBus.sendEvent(AdLifecycleEventStream.FetchEvent(type, placementId))
            }
        }

        private const val DEFAULT_FETCH_BANNER_REFRESH_LIMIT = 3
    }
}
