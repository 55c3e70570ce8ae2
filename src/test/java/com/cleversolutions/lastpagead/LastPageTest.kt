/*
 * Tests of the last page ad that is shown when no network has an interstitial ready. The first
 * test fills every field of LastPageAdContent and checks the texts, the images, the click that
 * opens the URL and the callbacks. The second test sets only a headline and checks that the empty
 * views are hidden and that a click opens nothing. Image files are written as PNGs into a
 * temporary folder and passed as file URLs. A Picasso provider is registered before each test,
 * since Robolectric does not create the manifest's providers.
 */
package com.cleversolutions.lastpagead

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cleversolutions.Harness
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LastPageTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Writes a blank ARGB PNG of the given size into the rule's temporary folder, and returns it
     * as a file URL that the last page can load.
     */
    private fun image(name: String, width: Int, height: Int): String {
        val file = File(folder.root, name)
        file.outputStream().use {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return "file://" + file.path
    }

    @Before
    fun setUp() {
        // Android creates the manifest's providers; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.cleversolutions.ads.android.com.squareup.picasso")
    }

    /**
     * The last page is expected as the first child of the content view of the most recent dialog.
     */
    private fun page() = ShadowDialog.getLatestDialog()
        .requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LastPageView

    @Test
    fun lastPageShownWhenNoNetworkIsReady() {
        val activity = Harness.activity()
        val manager = Harness.initialize(activity, "test_lastpage").first
        // The arguments are the headline, the description, the URL to open, the promo image
        // (40x20) and the icon (30x20).
        manager.lastPageAdContent = LastPageAdContent(
            "Title", "Text", "https://example.com/app", image("promo.png", 40, 20), image("icon.png", 30, 20)
        )
        val events = Harness.Events()
        manager.showInterstitial(activity, events)
        Harness.waitUntil { events.list.isNotEmpty() }
        assertEquals(listOf("shown"), events.list)

        val view = page()
        assertEquals("Title", view.requireViewById<TextView>(R.id.casAdTitle).text)
        assertEquals("Text", view.requireViewById<TextView>(R.id.casAdDescription).text)
        val icon = view.requireViewById<ImageView>(R.id.casAdIcon)
        val promo = view.requireViewById<ImageView>(R.id.casAdPromo)
        // The icon file is 30x20, but its bitmap is expected to be 20 wide, so the check requires
        // the icon as the page loads it, not the raw file.
        Harness.waitUntil { (icon.drawable as? BitmapDrawable)?.bitmap?.width == 20 && promo.drawable != null }
        assertEquals(View.VISIBLE, promo.visibility)

        // A click is expected to start an ACTION_VIEW intent for the content's URL. Dismissing the
        // dialog afterwards should then give the third callback, "closed".
        view.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/app", intent.dataString)
        ShadowDialog.getLatestDialog().dismiss()
        Harness.waitUntil { events.list.size == 3 }
        assertEquals(listOf("shown", "clicked", "closed"), events.list)
    }

    @Test
    fun emptyFieldsStayHiddenAndEmptyUrlIsNoClick() {
        val activity = Harness.activity()
        val manager = Harness.initialize(activity, "test_lastpage").first
        // Only the headline is set, so the description, the images and the URL stay at their
        // defaults.
        manager.lastPageAdContent = LastPageAdContent(headline = "Only title")
        val events = Harness.Events()
        manager.showInterstitial(activity, events)
        Harness.waitUntil { events.list.isNotEmpty() }
        val view = page()
        for (id in listOf(R.id.casAdDescription, R.id.casAdPromo, R.id.casAdIcon)) {
            assertEquals(View.GONE, view.requireViewById<View>(id).visibility)
        }
        view.performClick()
        // With no URL, a click starts no activity. After idling a second, "clicked" must still be
        // missing, so the click is not reported either.
        assertNull(shadowOf(activity).nextStartedActivity)
        Harness.idleFor(1)
        assertTrue("clicked" !in events.list)
    }
}
