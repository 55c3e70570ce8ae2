/*
 * Shows a last-page ad as a view built from LastPageAdContent. It inflates its layout into itself
 * and reveals only the title, description, promo image and icon whose content is non-empty,
 * loading images with Picasso. These views are filled once in init, so assigning content later
 * does not refresh them. The whole view is its own click listener: a click reports to the agent
 * and opens the destination URL with an ACTION_VIEW intent.
 */
package com.cleversolutions.lastpagead

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.R
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.internal.DebugLog
import com.squareup.picasso.Picasso

@SuppressLint("ViewConstructor")
@Keep
class LastPageView(
    context: Context?,
    val agent: MediationAgent,
    var content: LastPageAdContent
) : RelativeLayout(context), View.OnClickListener {

    /**
     * With this as the root, inflate attaches the layout to this view and returns the root, so
     * container is this view itself.
     */
    private var container: View = View.inflate(context, R.layout.view_last_page, this)

    init {
        setOnClickListener(this)
        // Views for empty fields keep the visibility set in the layout.
        if (content.headline.isNotEmpty()) {
            container.findViewById<TextView>(R.id.casAdTitle)?.also {
                it.visibility = View.VISIBLE
                it.text = content.headline
            }
        }
        if (content.adText.isNotEmpty()) {
            container.findViewById<TextView>(R.id.casAdDescription)?.also {
                it.visibility = View.VISIBLE
                it.text = content.adText
            }
        }
        if (content.imageURL.isNotEmpty()) {
            container.findViewById<ImageView>(R.id.casAdPromo)?.also {
                it.visibility = View.VISIBLE
                // panel_bg is shown until the image finishes loading.
                Picasso.get().load(content.imageURL)
                    .placeholder(R.drawable.panel_bg)
                    .into(it)
            }
        }
        if (content.iconURL.isNotEmpty()) {
            container.findViewById<ImageView>(R.id.casAdIcon)?.also {
                it.visibility = View.VISIBLE
                Picasso.get().load(content.iconURL)
                    .transform(IconTransform())
                    .into(it)
            }
        }
    }

    override fun onClick(v: View?) {
        // With no URL, no click is reported to the agent.
        if (content.destinationURL.isEmpty()) {
            agent.warning("Click ad URL is empty")
            return
        }
        try {
            // The click is reported before the start attempt, so it counts even if opening the URL
            // fails below.
            agent.onAdClicked()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content.destinationURL))
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent, null)
        } catch (e: Throwable) {
            // Failures such as having no app for the URL are logged, not rethrown.
            DebugLog.printErr("Open url", e)
        }
    }
}
