/*
 * Connects the FairBid SDK to the mediation framework. prepareSettings fills appID from the
 * placement info when it is empty. initMain applies CCPA and GDPR choices, then schedules the
 * adapter itself as a Function0 through CASHandler.main, which calls invoke and then startSdk.
 * startSdk starts the SDK and sets user targeting. The adapter also implements CachedAd, but it
 * never reports an ad as available.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.fyber.FairBid
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.user.Gender
import com.fyber.fairbid.user.UserInfo
import java.lang.reflect.Method
import java.util.Calendar

@Suppress("UNUSED")
class FairBidAdapter : MediationAdapter("FairBid"),
    Function0<Unit>, CachedAd {

    fun startSdk() {
        try {
            // Automatic requests are turned off.
            val builder = FairBid.configureForAppId(appID)
                .disableAutoRequesting()
            if (settings.debugMode) builder.enableLogs()
            builder.start(contextService.activity)
            try {
                val targetingOptions = CAS.targetingOptions
                // Gender 1 maps to male and 2 to female; any other value leaves gender unset.
                if (targetingOptions.gender == 1)
                    UserInfo.setGender(Gender.MALE)
                else if (targetingOptions.gender == 2)
                    UserInfo.setGender(Gender.FEMALE)

                if (targetingOptions.location != null)
                    UserInfo.setLocation(targetingOptions.location)
                // For age 30, the calendar moves 30 years back from now and the month and day
                // fields are cleared, so only the year is meaningful.
                if (targetingOptions.age > 0) {
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.YEAR, -targetingOptions.age)
                    calendar.clear(Calendar.MONTH)
                    calendar.clear(Calendar.DATE)
                    UserInfo.setBirthDate(calendar.time)
                }

            } catch (e: Throwable) {
                // Targeting failures only warn, and initialization is still reported as
                // successful.
                warning("Set User info failed: $e")
            }
            onInitialized(true, "")
        } catch (e: Throwable) {
            // Any failure while configuring or starting reports initialization failure with the
            // exception text.
            onInitialized(false, e.toString())
        }
    }

    /**
     * CASHandler.main receives this adapter as a Function0, so this is the entry point that runs
     * startSdk.
     */
    override fun invoke() {
        startSdk()
    }

    override fun getVersionAndVerify(): String {
        return getConstValue("com.fyber.FairBid", "SDK_VERSION")
    }

    override fun getRequiredVersion() = "3.15.1"

    override fun prepareSettings(info: MediationInfo) {
        if (appID.isEmpty()) {
            // A stored id below 1 leaves appID empty, and initMain then fails with "AppId is
            // Empty".
            val storedId = info.getInt("appId", 120554, 0)
            if (storedId > 0) {
                appID = storedId.toString()
            }
        }
    }

    override fun initMain() {
        if (appID.isEmpty()) {
            onInitialized(false, "AppId is Empty")
            return
        }

        val context = contextService.activity

        // CCPA options
        var ccpa = getMetaData("FB_ccpa")
        // Manifest metadata wins over settings. Any value other than "0" allows processing.
        // Without metadata, ccpaStatus 0 skips the call, 2 restricts and any other value allows.
        if (ccpa != null) {
            applyCcpaDataProcessing(ccpa != "0")
        } else settings.ccpaStatus.also { status ->
            if (status != 0) {
                applyCcpaDataProcessing(status != 2)
            }
        }
        ccpa = getMetaData("F_ccpa")
        if (ccpa != null) {
            // Uses the same precedence as above to choose between two fixed privacy strings.
            UserInfo.setIabUsPrivacyString(if (ccpa != "0")
                "1NYN" else "1NNN", context)
        } else settings.ccpaStatus.also { status ->
            if (status != 0) {
                UserInfo.setIabUsPrivacyString(if (status != 2)
                    "1NYN" else "1NNN", context)
            }
        }

        // GDPR Options
        val gdpr = getMetaData("F_gdpr")
        if (gdpr != null) {
            // Only "1" grants consent. Without metadata, userConsent 0 skips the call, 1 grants
            // and any other value denies.
            UserInfo.setGdprConsent(gdpr == "1", context)
        }
        else settings.userConsent.also { consent ->
            if (consent != 0)
                UserInfo.setGdprConsent(consent == 1, context)
        }

        // FairBid Initialization
        if (FairBid.hasStarted()) onInitialized(true, "")
        else CASHandler.main(0, this)
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        Logger.setDebugLogging(enabled)
        if (enabled) Logger.enableAutomationLogging() else Logger.disableAutomationLogging()
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        FairBid.Settings.setMuted(muted)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Banner agents take the numeric id, while fullscreen agents take it as a string.
        return FairBidBannerAgent(info.getInt("banner_Id", 349779, null))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return FairBidInterstitialAgent(info.getInt("inter_Id", 349780, null).toString())
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return FairBidRewardedAgent(info.getInt("reward_Id", 349783, null).toString())
    }

    override fun isAvailable(): Boolean {
        // The adapter never offers a cached ad itself, so show is not expected to be called.
        return false
    }

    override fun show(request: MediationRequest?): AdDisplay {
        throw NotImplementedError()
    }

    private  fun applyCcpaDataProcessing(canCollectData: Boolean) {
        try {
            // Using same facebook method
            val clazz = Class.forName("com.facebook.ads.internal.settings.AdInternalSettings")
            // The options with country and state; every failure is swallowed.
            val method: Method = clazz.getMethod("setDataProcessingOptions", Array<String>::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // Allowing collection passes the "LDU" option, and denying passes an empty option
            // list; both pass zero for the two integer arguments.
            if (canCollectData) {
                method.invoke(null, arrayOf("LDU"), 0, 0)
            } else {
                method.invoke(null, arrayOf<String>(), 0, 0)
            }
        } catch (ignored: Throwable) {
        }
    }

}
