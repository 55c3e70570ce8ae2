package com.cleversolutions.internal

import android.os.SystemClock
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler

/**
 * The agents of one ad type in `lvl` order. One agent loads at a time, from the first; a failed
 * agent waits the seconds it gave (or [DEFAULT_RETRY_SECONDS]) before it is tried again, while
 * the next one loads, and it loads again when its turn comes even while a later agent holds an
 * ad. The first ready agent is the one shown. All state changes on the main
 * thread.
 */
internal open class AdWaterfall(val type: AdType) : MediationAgent.Owner {
    val agents = ArrayList<MediationAgent>()
    private val retryAt = HashMap<MediationAgent, Long>()
    private val ignored = HashSet<MediationAgent>()
    private var loading: MediationAgent? = null
    private var callback: AdCallback? = null

    /** Shown last when no agent is ready; it never loads. */
    var lastPage: MediationAgent? = null

    /** The agents in the order they are shown. */
    val order: List<MediationAgent> get() = lastPage?.let { agents + it } ?: agents

    /**
     * An ignored agent never counts as ready, even when its ad is cached.
     */
    val isReady: Boolean get() = order.any { it !in ignored && it.isAdReady }

    /**
     * Loads the first agent whose turn has come, unless one is loading or an agent before it
     * holds an ad.
     */
    open fun request() {
        // Only one load at a time; the next request comes when it loads or fails.
        if (loading != null) return
        for (agent in agents) {
            if (agent in ignored) continue
            // An earlier agent holding an ad stops the scan, so later agents do not load.
            if (holdsAd(agent)) return
            if (isEligible(agent)) return load(agent)
        }
        // Reached when every agent is ignored or still waiting for its retry time.
        onNothingToLoad()
    }

    protected open fun holdsAd(agent: MediationAgent) = agent.isAdCached

    /**
     * An agent with no entry may load. uptimeMillis is the same clock Handler delays use, so the
     * scheduled request finds the agent eligible.
     */
    private fun isEligible(agent: MediationAgent) = (retryAt[agent] ?: 0L) <= SystemClock.uptimeMillis()

    protected fun load(agent: MediationAgent) {
        // Set before the post, so a request in the meantime does not start a second load.
        loading = agent
        beforeLoad(agent)
        CASHandler.post { agent.startLoading() }
    }

    protected open fun beforeLoad(agent: MediationAgent) {}

    protected open fun onNothingToLoad() {}

    fun show(callback: AdCallback?) {
        // Same rule as isReady: the first ready agent that is not ignored.
        val agent = order.firstOrNull { it !in ignored && it.isAdReady }
        if (agent == null) {
            callback?.onShowFailed("Ad are not ready")
            request()
            return
        }
        // Kept for this ad's shown, click, reward and close events.
        this.callback = callback
        agent.startShowing()
    }

    fun toggleIgnore(agent: MediationAgent) {
        if (!ignored.remove(agent)) ignored.add(agent)
    }

    fun status(agent: MediationAgent) = AgentStatus(agent, type, this)

    override fun onAgentLoaded(agent: MediationAgent) = CASHandler.main {
        // Identity check: a late result from an agent that is no longer loading does not clear
        // another's slot.
        if (loading === agent) loading = null
        retryAt.remove(agent)
        onLoaded(agent)
    }

    /** A full-screen ad waits to be shown; an agent before it may still load. */
    protected open fun onLoaded(agent: MediationAgent) = request()

    override fun onAgentFailed(agent: MediationAgent, delay: Float) = CASHandler.main {
        // A delay of 0 waits 10 s (10000 ms); a delay of 2.5 waits 2500 ms.
        val seconds = if (delay > 0f) delay else DEFAULT_RETRY_SECONDS
        val millis = (seconds * 1000).toLong()
        retryAt[agent] = SystemClock.uptimeMillis() + millis
        // Requests again when the wait ends, so the agent gets its turn back.
        CASHandler.main(millis) { request() }
        // A failure from an agent that is not the loading one only sets its wait.
        if (loading === agent) {
            loading = null
            request()
        }
    }

    override fun onAgentExpired(agent: MediationAgent) = CASHandler.main { request() }

    override fun onAgentShown(agent: MediationAgent) = CASHandler.main {
        callback?.onShown(status(agent))
    }

    override fun onAgentShowFailed(agent: MediationAgent, message: String) = CASHandler.main {
        val callback = this.callback
        // Cleared before the call, so a show made from inside the callback keeps its own callback.
        this.callback = null
        // Disposed, so the agent is no longer ready and the request can load it again.
        agent.disposeAd()
        callback?.onShowFailed(message)
        request()
    }

    override fun onAgentClicked(agent: MediationAgent) = CASHandler.main { callback?.onClicked() }

    // The reward is reported only for rewarded ads, though a network may complete any video.
    override fun onAgentCompleted(agent: MediationAgent) = CASHandler.main {
        if (type == AdType.Rewarded) callback?.onComplete()
    }

    /**
     * Passes the worker first: an event that an agent posted there before the close (a reward
     * reported just before it) reaches the callback before the close clears it.
     */
    override fun onAgentClosed(agent: MediationAgent) = CASHandler.post {
        CASHandler.main {
            val callback = this.callback
            this.callback = null
            agent.disposeAd()
            callback?.onClosed()
            request()
        }
    }

    companion object {
        const val DEFAULT_RETRY_SECONDS = 10f
    }
}
