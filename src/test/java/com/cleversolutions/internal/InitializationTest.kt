/*
 * Tests of how initialization reports a missing manager ID or settings asset, and of the rules
 * MediationInfoData uses to read its settings. A demo entry returns the demo value it is given,
 * while a real entry reads its JSON settings and needs a fallback when a value is missing or zero.
 */
package com.cleversolutions.internal

import com.cleversolutions.Harness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializationTest {

    @Test
    fun missingManagerIdOrAssetIsReported() {
        val activity = Harness.activity()
        // An empty manager ID and a manager ID with no matching asset give different errors; the
        // second error names the asset file it expected.
        assertEquals("Manager ID is empty", Harness.initialize(activity, "").second)
        assertEquals("No settings asset absent.json", Harness.initialize(activity, "absent").second)
    }

    @Test
    fun settingsRules() {
        // With demo settings, getString and getInt return their second argument, so "demo" and 7
        // come back without any JSON being read.
        val demo = MediationInfoData("AdMob", settings = MediationInfoData.demoId)
        assertTrue(demo.isDemo)
        assertEquals("demo", demo.getString("unit", "demo"))
        assertEquals(7, demo.getInt("slot", 7))

        // The identifier joins the network and the ID with an underscore, so "AdMob" and "a"
        // become "AdMob_a".
        val info = MediationInfoData("AdMob", "a", """{"unit":"u1","slot":0}""")
        assertFalse(info.isDemo)
        assertEquals("u1", info.getString("unit", "demo"))
        assertEquals("AdMob_a", info.identifier)
        // A missing key or a 0 falls back to the default, and without one it is an error.
        assertEquals(5, info.getInt("slot", 7, 5))
        assertEquals("def", info.getString("other", "demo", "def"))
        try {
            // The slot is 0 and no third argument is given, so the call throws an Error with the
            // message "Empty ID" instead of returning a value.
            info.getInt("slot", 7)
            fail()
        } catch (e: Error) {
            assertEquals("Empty ID", e.message)
        }
        // Only the default modes 0 and 2 are replaced.
        info.setLoadingModeDefault(3)
        assertEquals(3, info.load_mode)
        info.setLoadingModeDefault(1)
        assertEquals(3, info.load_mode)
    }
}
