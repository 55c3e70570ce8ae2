/*
 * Connects the myTarget SDK to the mediation layer. initMain passes debug mode and privacy flags
 * to MyTargetPrivacy before starting the SDK, so the SDK starts with them already set. The init
 * methods build banner, interstitial and rewarded agents from slot IDs read from MediationInfo.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.my.target.common.MyTargetManager
import com.my.target.common.MyTargetPrivacy

@Suppress("unused")
class MyTargetAdapter : MediationAdapter("myTarget") {

    init {
        // Builds a MyTargetManager as soon as the adapter is created, before initMain runs; the
        // instance is not kept.
        MyTargetManager()
    }

    override fun initMain() {
        onDebugModeChanged(settings.debugMode)
        // Per-network metadata takes precedence over shared settings. A ccpa string of "0" grants
        // consent and any other string denies it; without metadata, a ccpaStatus of 0 leaves the
        // SDK untouched.
        val ccpa = getMetaData("MT_ccpa")
        if (ccpa != null) {
            MyTargetPrivacy.setCcpaUserConsent(ccpa == "0")
        } else {
            val status = settings.ccpaStatus
            if (status != 0) {
                MyTargetPrivacy.setCcpaUserConsent(status == 2)
            }
        }
        // GDPR follows the same precedence: metadata "1" grants and any other string denies.
        // Without metadata, a userConsent of 1 grants, other nonzero values deny, and 0 sets
        // nothing.
        val gdpr = getMetaData("MT_gdpr")
        if (gdpr != null) {
            MyTargetPrivacy.setUserConsent(gdpr == "1")
        } else {
            val consent = settings.userConsent
            if (consent != 0) {
                MyTargetPrivacy.setUserConsent(consent == 1)
            }
        }
        // A taggedAudience of 0 writes nothing, 1 marks the user as age-restricted, and other
        // nonzero values clear the restriction.
        if (settings.taggedAudience != 0) {
            MyTargetPrivacy.setUserAgeRestricted(settings.taggedAudience == 1)
        }
        MyTargetManager.initSdk(contextService.context)
        onInitialized(true, "")
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return if (info.isDemo) {
            BannerAgent(7250, 81624, 64525, 794557)
        } else {
            // Missing keys fall back to optInt's default of 0 for that banner size.
            val settings = info.readSettings()
            BannerAgent(
                settings.optInt("banner_SlotID"),
                settings.optInt("banner_LeadID"),
                settings.optInt("banner_MrecID"),
                settings.optInt("banner_AdaptID")
            )
        }
    }
    override fun initInterstitial(info: MediationInfo): MediationAgent
            = InterstitialAgent(info.getInt("inter_SlotID", 10138))

    override fun initRewarded(info: MediationInfo): MediationAgent
            = RewardedAgent(info.getInt("reward_SlotID", 45101))

    override fun onDebugModeChanged(debugMode: Boolean) {
        MyTargetManager.setDebugMode(debugMode)
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(2)
    }

    override fun getRequiredVersion() = "5.12.3"

    override fun getVersionAndVerify()
            = getConstValue("com.my.target.common.MyTargetVersion", "VERSION")

}
