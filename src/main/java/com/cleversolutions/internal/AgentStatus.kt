package com.cleversolutions.internal

import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent

/**
 * The state of the agent that serves an impression, as the application's callback sees it.
 */
internal class AgentStatus(
    private val agent: MediationAgent,
    override val adType: AdType,
    private val waterfall: AdWaterfall
) : AdStatusHandler {
    /**
     * These getters read the agent each time, so they show its present state.
     */
    override val versionInfo: String get() = agent.versionInfo
    override val identifier: String get() = agent.info.identifier
    override val status: String
        get() = when {
            // A cached ad reads as "Ready" even while another load runs.
            agent.isAdCached -> "Ready"
            agent.isLoading -> "Loading"
            else -> "Not ready"
        }
    override val error: String get() = agent.lastError
    override val isAdCached: Boolean get() = agent.isAdCached

    /** Skips the agent in the waterfall, or brings it back. */
    override fun toggleIgnoreMode() {
        // Applies to this agent only in this waterfall.
        waterfall.toggleIgnore(agent)
    }
}
