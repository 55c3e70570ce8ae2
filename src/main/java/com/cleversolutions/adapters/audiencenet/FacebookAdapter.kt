/*
 * Connects the Audience Network SDK to the mediation layer: it gathers placement IDs from
 * settings, sets the SDK's test, privacy and audience flags, starts the SDK and creates a banner,
 * interstitial or rewarded agent for each format. prepareSettings fills placementIds, and initMain
 * later passes that set to the SDK's init builder. An ID must therefore be collected before
 * initMain runs to be included. The SDK reports its init result through the InitListener callback,
 * which is forwarded to the base onInitialized(Boolean, String).
 */
package com.cleversolutions.adapters.audiencenet

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.AudienceNetworkAds.InitListener
import com.facebook.ads.AudienceNetworkAds.InitResult

@Suppress("unused")
class FacebookAdapter : MediationAdapter("Facebook"), InitListener {

    /**
     * Placement IDs for all three formats, handed to SDK initialization; because this is a set, an
     * ID shared by several formats is sent only once.
     */
    private val placementIds = HashSet<String>()

    override fun getRequiredVersion(): String {
        return "6.5.0"
    }

    override fun getVersionAndVerify(): String {
        return getConstValue("com.facebook.ads.BuildConfig", "VERSION_NAME")
    }

    override fun prepareSettings(info: MediationInfo) {

        info.setLoadingModeDefault(2)

        // In demo mode only the literal placeholder ID is registered, and the configured IDs are
        // not read at all.
        if (info.isDemo) {
            placementIds.add("YOUR_PLACEMENT_ID")
            return
        }

        // Each format key is read with an empty default, and blank values are skipped, so a
        // missing key adds nothing instead of adding an empty ID.
        info.readSettings().apply {
            optString("banner_PlacementID","").let {
                if (it.isNotEmpty())
                    placementIds.add(it)
            }
            optString("inter_PlacementID","").let {
                if (it.isNotEmpty())
                    placementIds.add(it)
            }
            optString("reward_PlacementID","").let {
                if (it.isNotEmpty())
                    placementIds.add(it)
            }
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Falls back to the placeholder ID when the key is absent; the interstitial and rewarded
        // factories below follow the same pattern with their own keys.
        val placementId: String = info.getString("banner_PlacementID", "YOUR_PLACEMENT_ID", null)
        return FacebookBannerAgent(placementId)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val placementId: String = info.getString("inter_PlacementID", "YOUR_PLACEMENT_ID", null)
        return FacebookInterstitialAgent(placementId)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val placementId: String = info.getString("reward_PlacementID", "YOUR_PLACEMENT_ID", null)
        return FacebookRewardedAgent(placementId)
    }

    override fun initMain() {
        val context = contextService.context

        if (isDemoAdMode()) {
            // Enable test mode and debugging in demo ad mode
            AdSettings.setTestMode(true)
            AdSettings.setDebugBuild(true)
            AdSettings.turnOnSDKDebugger(context)
        }

        // Status 0 leaves the options untouched, 1 sets the "LDU" option with the two numeric
        // arguments shown, and any other value clears the options with an empty array.
        when (settings.ccpaStatus) {
            // Status not set: leave data processing options unchanged
            0 -> {
            }

            1 -> AdSettings.setDataProcessingOptions(
                arrayOf("LDU"),
                0,
                0
            )

            else -> AdSettings.setDataProcessingOptions(emptyArray())
        }

        // Mixed audience is only switched on for value 1; it is never set to false here, so other
        // values leave the SDK's current setting as it is.
        if (settings.taggedAudience == 1) {
            AdSettings.setMixedAudience(true)
        }

        // Check if SDK is already initialized
        if (AudienceNetworkAds.isInitialized(context)) {
            // SDK already initialized
            onInitialized(true, "")
        } else {
            // Initialization runs asynchronously, and its result arrives later through
            // onInitialized(InitResult?) below because this object is registered as the listener.
            AudienceNetworkAds
                .buildInitSettings(context)
                .withPlacementIds(placementIds.toList())
                .withInitListener(this)
                .initialize()
        }
    }

    /**
     * A null result or an unsuccessful one counts as failure; when no message is available, the
     * failure is reported as "Internal error".
     */
    override fun onInitialized(result: InitResult?) {
        if (result?.isSuccess == true) {
            onInitialized(true, "")
        } else {
            val message = result?.message ?: "Internal error"
            onInitialized(false, message)
        }
    }
}
