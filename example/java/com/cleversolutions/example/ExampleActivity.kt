/*
 * Builds a test-mode mediation manager on create, shows the layout's banner, and logs every ad
 * event under one tag, each line prefixed with its ad format. The button handlers use the manager
 * built in onCreate, so they work only after it has run.
 */
package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.android.R

/** Test ads in the layout's banner and on its two buttons (android:onClick). */
class ExampleActivity : Activity() {
    private lateinit var manager: MediationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An app leaves test ad mode off and ships its settings asset <managerID>.json instead.
        manager = CAS.buildManager()
            .withTestAdMode(true)
            .withInitListener { success, error -> log(if (success) "initialized" else "not initialized: $error") }
            .initialize(this)
        setContentView(R.layout.example_activity)
        // If the layout has no banner view, the safe call sets no listener and nothing fails.
        findViewById<CASBannerView>(R.id.banner)?.listener = Events("banner")
    }

    fun showInterstitial(button: View) = manager.showInterstitial(this, Events("interstitial"))

    fun showRewarded(button: View) = manager.showRewardedAd(this, Events("rewarded"))

    /**
     * Prefixes each line with its format, so that, for example, Events("rewarded") logs "rewarded
     * closed" and a log reader can tell the ads apart.
     */
    private class Events(val format: String) : AdCallback {
        override fun onShown(ad: AdStatusHandler) = log("$format shown by ${ad.identifier}")
        override fun onShowFailed(message: String) = log("$format failed: $message")
        override fun onClicked() = log("$format clicked")
        override fun onComplete() = log("$format reward earned")
        override fun onClosed() = log("$format closed")
    }

    companion object {
        const val TAG = "CASExample"
        /**
         * Every line goes out at info level under TAG, so a reader needs to follow only that tag.
         */
        fun log(text: String) { Log.i(TAG, text) }
    }
}
