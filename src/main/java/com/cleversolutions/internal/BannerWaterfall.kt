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
    private var refreshGeneration = 0

    fun show(view: InternalBannerLogic) {
        this.view = view
        val ready = order.firstOrNull { it.isAdCached } as? MediationBannerAgent
        if (ready != null && ready.loadedSize == manager.bannerSize) present(ready) else reload()
    }

    fun hide(view: InternalBannerLogic) {
        if (this.view !== view) return
        this.view = null
        refreshGeneration++
        shown?.hideAd()
    }

    /** Loads again from the first agent, the shown one included. */
    fun reload() = request()

    /** Banners load only for a banner view. */
    override fun request() {
        if (view != null) super.request()
    }

    /** The shown agent's ad is in the view already: it does not stop a new load. */
    override fun holdsAd(agent: MediationAgent) = agent !== shown && agent.isAdCached

    override fun beforeLoad(agent: MediationAgent) {
        // A view loaded for another size is dropped, so the network builds one of the new size.
        if ((agent as MediationBannerAgent).view != null && agent.loadedSize != manager.bannerSize) {
            agent.hideAd()
            agent.disposeAd()
            if (shown === agent) shown = null
        }
        agent.size = manager.bannerSize
        agent.bannerContainer = view
    }

    override fun onLoaded(agent: MediationAgent) {
        if (view != null) present(agent as MediationBannerAgent)
    }

    override fun onNothingToLoad() {
        if (manager.initialized) view?.onShowFailed("No Fill")
    }

    private fun present(agent: MediationBannerAgent) {
        val view = view ?: return
        val previous = shown
        if (previous != null && previous !== agent) {
            previous.hideAd()
            previous.disposeAd()
        }
        shown = agent
        agent.bannerContainer = view
        agent.startShowing()
        manager.orientationChanging.set(false)
        view.onShown(status(agent))
        scheduleRefresh(agent)
    }

    private fun scheduleRefresh(agent: MediationBannerAgent) {
        val seconds = CAS.settings.bannerRefreshInterval
        if (!agent.isRefreshable || seconds <= 0) return
        val generation = ++refreshGeneration
        CASHandler.main(seconds * 1000L) {
            if (generation != refreshGeneration || shown !== agent) return@main
            if (agent.refreshTimerPause) {
                scheduleRefresh(agent)
            } else {
                agent.onRefreshed()
                reload()
            }
        }
    }

    override fun onAgentClicked(agent: MediationAgent) = CASHandler.main { view?.onClicked() }

    override fun onAgentShown(agent: MediationAgent) {}

    override fun onAgentClosed(agent: MediationAgent) {}

    override fun onAgentCompleted(agent: MediationAgent) {}

    override fun onAgentShowFailed(agent: MediationAgent, message: String) = CASHandler.main {
        view?.onShowFailed(message)
    }
}
