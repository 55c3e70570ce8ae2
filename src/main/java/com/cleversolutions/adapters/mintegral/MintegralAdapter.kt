package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.out.MBridgeSDK
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * Starts the SDK with the app ID and key of the settings; its interstitial and rewarded videos
 * load only from bids (see [BidLoader]).
 */
@Suppress("unused")
class MintegralAdapter : MediationAdapter("Mintegral"), SDKInitStatusListener {
    private var appKey = ""

    /**
     * Throws when the SDK class or field is missing.
     */
    override fun getVersionAndVerify() = getConstValue("com.mbridge.msdk.out.MBridgeSDK", "SDK_VERSION")

    override fun getRequiredVersion() = "15.5.31"

    override fun prepareSettings(info: MediationInfo) {
        // The first entry that names an app ID gives the app ID and key.
        if (appID.isNotEmpty()) return
        // A demo entry also sets a non-empty app ID, so later entries are skipped.
        if (info.isDemo) {
            appID = "100000"
            appKey = "demo"
            return
        }
        // A missing key reads as empty, which leaves appID empty so the next entry is read.
        val settings = info.readSettings()
        appID = settings.optString("appId")
        appKey = settings.optString("appKey")
    }

    override fun initMain() {
        // An empty ID or key ends the start as a failure without calling the SDK.
        if (appID.isEmpty() || appKey.isEmpty()) onInitialized(false, "Missing app ID or key")
        else MBridgeSDK.init(contextService.context, appID, appKey, this)
    }

    override fun onInitSuccess() = onInitialized(true, "")

    override fun onInitFail(message: String) = onInitialized(false, message)

    /**
     * The placement ID and the unit ID of the entry; the second argument is used when the key is
     * missing.
     */
    override fun initInterstitial(info: MediationInfo): MediationAgent = InterstitialVideoAgent(
        info.getString("inter_PlacementId", "100001", null), info.getInt("inter_UnitId", 100002, null)
    )

    override fun initRewarded(info: MediationInfo): MediationAgent = RewardVideoAgent(
        info.getString("reward_PlacementId", "100003", null), info.getInt("reward_UnitId", 100004, null)
    )
}
