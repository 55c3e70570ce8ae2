/*
 * Logs an error with its stack trace under the CAS tag.
 */
package com.cleversolutions.internal

import android.util.Log

object DebugLog {
    @JvmStatic
    fun printErr(message: String, error: Throwable) {
        Log.e("CAS", message, error)
    }
}
