package com.cleversolutions.internal

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASHandler

/**
 * The banner agents: each load asks for the manager's banner size; the agent that loads is shown
 * in the banner view, and reloaded every `bannerRefreshInterval` seconds while it is refreshable
 * and its refresh timer is not paused.
 */
internal class BannerWaterfall(private val manager: BannerMediationManager) : AdWaterfall(AdType.Banner) {
    var view: InternalBannerLogic? = null
        private set
    private var shown: MediationBannerAgent? = null
    /**
     * Every increment makes pending refresh timers do nothing.
     */
    private var refreshGeneration = 0

    fun show(view: InternalBannerLogic) {
        this.view = view
        // A new view may be told of "No Fill" again.
        noFillReported = false
        val ready = order.firstOrNull { it.isAdCached } as? MediationBannerAgent
        // A ready ad of the current size shows at once; otherwise a load starts.
        if (ready != null && ready.loadedSize == manager.bannerSize) present(ready) else reload()
    }

    fun hide(view: InternalBannerLogic) {
        if (this.view !== view) return
        this.view = null
        // Cancels the pending refresh.
        refreshGeneration++
        shown?.hideAd()
    }

    private var refreshing = false
    private var noFillReported = false

    /** Loads again from the first agent, the shown one included. */
    fun reload() {
        // Lets the shown agent's ad stop holding back a load.
        refreshing = true
        request()
    }

    /** The banner size changed: ads loaded for another size are taken out and dropped, then a load starts. */
    fun resize() {
        agents.forEach {
            // A cached ad of another size is dropped; one of the current size stays.
            if (it.isAdCached && (it as MediationBannerAgent).loadedSize != manager.bannerSize) {
                it.hideAd()
                it.disposeAd()
            }
        }
        request()
    }

    /** Banners load only for a banner view. */
    override fun request() {
        // With no view nothing loads, and "No Fill" is not reported.
        if (view != null) super.request()
    }

    /** While refreshing, the shown agent's ad does not stop a new load. */
    override fun holdsAd(agent: MediationAgent) = agent.isAdCached && !(refreshing && agent === shown)

    override fun beforeLoad(agent: MediationAgent) {
        (agent as MediationBannerAgent).size = manager.bannerSize
        agent.bannerContainer = view
    }

    override fun onLoaded(agent: MediationAgent) {
        // Any load that completes ends the refresh.
        refreshing = false
        if (view != null) present(agent as MediationBannerAgent)
    }

    /** Told once until a banner shows again. */
    override fun onNothingToLoad() {
        refreshing = false
        if (manager.initialized && !noFillReported) {
            // Marked only when a view was actually told.
            noFillReported = view != null
            view?.onShowFailed("No Fill")
        }
    }

    private fun present(agent: MediationBannerAgent) {
        val view = view ?: return
        val previous = shown
        // The old ad is dropped only when another agent replaces it. Showing the same agent again
        // keeps it.
        if (previous != null && previous !== agent) {
            previous.hideAd()
            previous.disposeAd()
        }
        shown = agent
        noFillReported = false
        agent.bannerContainer = view
        agent.startShowing()
        // A size change is over once an ad is presented.
        manager.orientationChanging.set(false)
        view.onShown(status(agent))
        scheduleRefresh(agent)
    }

    private fun scheduleRefresh(agent: MediationBannerAgent) {
        val seconds = CAS.settings.bannerRefreshInterval
        // An interval of 0 or less, or an agent that cannot refresh, schedules nothing.
        if (!agent.isRefreshable || seconds <= 0) return
        val generation = ++refreshGeneration
        // An interval of 30 gives a delay of 30000 ms.
        CASHandler.main(seconds * 1000L) {
            // A timer from before a hide, a newer schedule or another shown agent does nothing.
            if (generation != refreshGeneration || shown !== agent) return@main
            if (agent.refreshTimerPause) {
                // While paused, checks again after another full interval.
                scheduleRefresh(agent)
            } else {
                agent.onRefreshed()
                reload()
            }
        }
    }

    override fun onAgentClicked(agent: MediationAgent) = CASHandler.main { view?.onClicked() }

    /**
     * Banners report through the view, so these events are not passed on.
     */
    override fun onAgentShown(agent: MediationAgent) {}

    override fun onAgentClosed(agent: MediationAgent) {}

    override fun onAgentCompleted(agent: MediationAgent) {}

    override fun onAgentShowFailed(agent: MediationAgent, message: String) = CASHandler.main {
        view?.onShowFailed(message)
    }
}
