package com.cleversolutions.internal

import com.cleversolutions.ads.android.CAS

/**
 * Verbose logs of the SDK are written only in debug mode.
 */
object CASLogger {
    @JvmStatic
    val isDebug: Boolean
        get() = CAS.settings.debugMode
}
