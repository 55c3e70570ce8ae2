/*
 * Connects the Yandex mobile ads library to the mediation layer: it reports the library version,
 * applies consent and debug logging, and only then initializes the library. It also builds one
 * agent per ad format from the placement info. The class passes itself as the initialization
 * listener, so onInitializationCompleted is where success is forwarded to onInitialized.
 */
package com.cleversolutions.adapters.yandex

import android.content.Context
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.yandex.mobile.ads.common.InitializationListener
import com.yandex.mobile.ads.common.MobileAds

class YandexAdapter : MediationAdapter("Yandex"), InitializationListener {

    override fun getVersionAndVerify(): String =
        MobileAds.getLibraryVersion()

    override fun getRequiredVersion(): String =
        "4.1.1"

    override fun initMain() {
        if (settings.debugMode) {
            onDebugModeChanged(true)
        }
        // A Ya_gdpr metadata value takes precedence over the settings consent; only "1" grants
        // consent, so any other present value sets consent to false.
        val gdpr = getMetaData("Ya_gdpr")
        if (gdpr != null) {
            MobileAds.setUserConsent(gdpr == "1")
        } else {
            // User consent: 0 is not set, 1 is accepted
            val consent = settings.userConsent
            // With consent 0 no consent call is made at all.
            if (consent != 0)
                MobileAds.setUserConsent(consent == 1)
        }
        // Consent and logging are set before initialize so they are already in place when the
        // library starts.
        MobileAds.initialize(contextService.context, this)
    }

    override fun onInitializationCompleted() {
        onInitialized(true, "")
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        MobileAds.enableLogging(enabled)
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
    }

    override fun onInitSecondProcess(context: Context) {
        // A secondary process gets its own initialization with an empty callback, so its
        // completion is never reported through onInitialized.
        MobileAds.initialize(context) { }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return YandexBannerAgent(info.getString("banner_id", "R-M-DEMO-320x50-app_install", null))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Banner and rewarded pass a demo id as getString's default argument, while interstitial
        // picks its demo block from isDemo and otherwise passes an empty default.
        return YandexInterstitialAgent(if (info.isDemo) "R-M-DEMO-320x480" else info.getString("inter_id", "", null))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return YandexRewardedAgent(info.getString("reward_id", "R-M-DEMO-rewarded-client-side-rtb", null))
    }
}
