package com.cleversolutions.lastpagead

import android.app.Dialog
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationAgent

/**
 * The last page ad: ready while the application gives content; the show opens a [LastPageView]
 * over the activity, closed when the user leaves it.
 */
internal class LastPageAgent(private val content: () -> LastPageAdContent?) : MediationAgent() {

    /**
     * Nothing is loaded ahead; readiness rests only on the content supplier.
     */
    override fun isAdCached(): Boolean = false

    override fun isAdReady(): Boolean = content() != null

    override fun showAd() {
        val activity = findActivity()
        // The supplier is read again here. Content gone since the ready check makes the show
        // throw.
        val view = LastPageView(activity, this, content() ?: throw IllegalStateException("No content"))
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(view)
        // Any dismissal, the back key included, reports the close.
        dialog.setOnDismissListener { onAdClosed() }
        dialog.show()
        onAdShown()
    }
}
