/*
 * Declares one mediation entry as the manager reads it: a network key, a lvl, settings text, and
 * field lookups that each take a demo value and an optional default.
 */
package com.cleversolutions.ads.mediation

import org.json.JSONObject

/**
 * The settings of one network entry of the mediation.
 */
interface MediationInfo {
    val net: String
    val label: String
    val settings: String
    val lvl: Int
    val identifier: String
    val isDemo: Boolean

    fun getInt(field: String, demo: Int, defVal: Int? = null): Int

    fun getLong(field: String, demo: Long, defVal: Long? = null): Long

    fun getString(field: String, demo: String, defVal: String? = null): String

    fun readSettings(): JSONObject

    fun setLoadingModeDefault(mode: Int)
}
