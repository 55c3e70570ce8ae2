/*
 * Holds one mediation network entry (network name, optional label, JSON settings text, level and
 * load mode) and serves it through the MediationInfo interface. The getters parse settings again
 * on every call. They return the caller's demo value when settings equal the demo marker.
 * Otherwise a missing, zero or empty field falls back to the given default, or throws an Error
 * when the default is null.
 */
package com.cleversolutions.internal

import androidx.annotation.Keep
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONException
import org.json.JSONObject

@Keep
data class MediationInfoData(
    override var net: String = "",
    override var label: String = "",
    override var settings: String = "",
    override var lvl: Int = 0,
    var load_mode: Int = 2
) : MediationInfo {

    /**
     * For example, net "admob" with an empty label gives "admob", and with label "b" gives
     * "admob_b".
     */
    override val identifier: String
        get() = if (label.isEmpty()) {
            net
        } else net + "_" + label

    /**
     * Only net and label count for equality and the hash code, so two entries with different
     * settings, lvl or load_mode are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is MediationInfoData
                && net == other.net
                && label == other.label
    }

    /**
     * Built from the same two fields as equals, so equal entries always hash alike.
     */
    override fun hashCode(): Int = net.hashCode() * 31 + label.hashCode()

    override fun getInt(field: String, demo: Int, defVal: Int?): Int {
        if (isDemo) {
            return demo
        }

        // Settings must be valid JSON text or the constructor throws JSONException; optInt gives 0
        // for an absent or non-numeric field, so a stored 0 counts as missing.
        val valueId = JSONObject(settings).optInt(field, 0)
        if (valueId == 0) {
            if (defVal != null) {
                return defVal
            }
            // This is an Error, not an Exception, so callers that catch only Exception will not
            // stop it.
            throw Error("Empty ID")
        }
        return valueId
    }

    @Throws(JSONException::class)
    override fun getLong(field: String, demo: Long, defVal: Long?): Long {
        if (isDemo) {
            return demo
        }

        val valueId = JSONObject(settings).optLong(field, 0L)
        if (valueId == 0L) {
            if (defVal != null) {
                return defVal
            }
            throw Error("Empty ID")
        }
        return valueId
    }

    override fun getString(field: String, demo: String, defVal: String?): String {
        if (isDemo) {
            return demo
        }

        // The return inside ifEmpty leaves getString itself with defVal.
        return JSONObject(settings).optString(field, "").ifEmpty {
            if (defVal != null) {
                return defVal
            }
            throw Error("Empty ID")
        }
    }

    /**
     * This is an exact match on the whole settings text, and it makes every getter skip parsing.
     */
    override val isDemo: Boolean
        get() = settings == demoId

    override fun readSettings(): JSONObject {
        return JSONObject(settings)
    }

    override fun setLoadingModeDefault(mode: Int) {
        // Only the unset values 0 and 2 are replaced: with load_mode 1, calling this with 2 keeps
        // 1.
        if (load_mode == 0 || load_mode == 2) {
            load_mode = mode
        }
    }

    override fun toString(): String {
        return if (settings.isEmpty()) {
            "$identifier with no data"
        } else "$identifier with $settings"
    }

    @Deprecated("Not used")
    fun isBlocked(): Boolean {
        return false
    }

    companion object {

        const val demoId = "DEMO"
    }
}
