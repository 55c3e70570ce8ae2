package com.cleversolutions.internal

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import com.cleversolutions.basement.CASHandler

/**
 * Checks each adapter the core knows: whether its class is in the application, and for those that
 * are, the SDK version against the required one. The result goes to the log and to an alert on
 * the activity, one line per adapter.
 */
class ValidateIntegrationTask(private val activity: Activity) : () -> Unit {

    override fun invoke() {
        // The lines are built before the hop to the main thread, so the log and the alert show the
        // same results.
        val lines = AdNetworks.adapters.keys.map { net -> "$net: ${check(net)}" }
        lines.forEach { Log.i("CAS", "Integration $it") }
        CASHandler.main {
            // The check can end after the user has left the screen. A finishing activity gets no
            // dialog.
            if (!activity.isFinishing) {
                AlertDialog.Builder(activity)
                    .setTitle("CAS integration")
                    .setMessage(lines.joinToString("\n"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    private fun check(net: String): String {
        val adapter = try {
            // Any throwable from creating the adapter becomes its line instead of ending the whole
            // check.
            AdNetworks.create(net) ?: return "adapter not found"
        } catch (e: Throwable) {
            return "adapter failed: $e"
        }
        val version = try {
            adapter.versionAndVerify
        } catch (e: Throwable) {
            // Any failure reading the version is reported as a missing SDK.
            return "SDK missing"
        }
        val required = adapter.requiredVersion
        // An empty required version accepts any SDK version.
        return if (required.isEmpty() || compareVersions(version, required) >= 0) "SDK $version OK"
        else "SDK $version older than required $required"
    }

    companion object {
        /** Compares dotted versions part by part as numbers; a missing part counts as 0. */
        fun compareVersions(version: String, required: String): Int {
            // Non-digits are dropped from each part, so "1-beta" counts as 1. An empty part counts
            // as 0, and so does a part too long for Int.
            val a = version.split('.').map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
            val b = required.split('.').map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
                // Returns the difference of the first unequal parts, so only its sign matters: 1.2
                // against 1.10 gives 2 - 10 = -8.
                if (diff != 0) return diff
            }
            return 0
        }
    }
}
