/*
 * Tests of the integration check. CAS.validateIntegration is expected to list each adapter on one
 * line with a known status, and compareVersions is checked on padding, numeric order and suffixes.
 */
package com.cleversolutions.internal

import com.cleversolutions.Harness
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.ValidateIntegrationTask.Companion.compareVersions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ValidateIntegrationTest {

    @Test
    fun dialogListsEveryAdapter() {
        val activity = Harness.activity()
        Harness.initialize(activity, null)
        CAS.validateIntegration(activity)
        Harness.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val lines = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString().lines()
        // There is one line per adapter key, in the same order as the keys, and the text before
        // the colon is the adapter's name.
        assertEquals(AdNetworks.adapters.keys.toList(), lines.map { it.substringBefore(':') })
        for (line in lines) {
            // Each line must have one of four statuses: adapter not found, OK, SDK missing, or
            // older than required.
            assertTrue(line, line.endsWith("adapter not found") || line.contains(" OK") ||
                    line.endsWith("SDK missing") || line.contains("older than required"))
        }
    }

    @Test
    fun versionComparison() {
        // Missing trailing parts count as equal, so "20.2" equals "20.2.0". Parts are compared as
        // numbers, so 10 is greater than 9. A longer version wins when the shared parts tie.
        // "4.8.1-beta" is decided by 1 being less than 2 in the third part.
        assertEquals(0, compareVersions("20.2.0", "20.2"))
        assertTrue(compareVersions("20.10.0", "20.9.1") > 0)
        assertTrue(compareVersions("6.1", "6.1.1") < 0)
        assertTrue(compareVersions("4.8.1-beta", "4.8.2") < 0)
    }
}
