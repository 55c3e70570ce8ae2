/*
 * Holds the SDK-wide ad settings as plain fields. The debug and mute setters also pass the new
 * value through `forEachAdapter` and do nothing beyond storing it when no manager exists.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdsSettings

/**
 * The settings of [com.cleversolutions.ads.android.CAS]; a change of debug mode or muted sounds
 * reaches every started adapter.
 */
class DefaultAdsSettings : AdsSettings {
    override var userConsent: Int = 0
    override var ccpaStatus: Int = 0
    override var taggedAudience: Int = 0
    override var testDeviceIDs: MutableSet<String> = HashSet()
    /**
     * Seconds between banner refreshes; `BannerWaterfall` schedules none when this is zero or
     * less.
     */
    override var bannerRefreshInterval: Int = 30

    override var debugMode: Boolean = false
        set(value) {
            field = value
            ManagerHolder.current.mediationManager?.forEachAdapter { it.onDebugModeChanged(value) }
        }

    override var mutedAdSounds: Boolean = false
        set(value) {
            field = value
            ManagerHolder.current.mediationManager?.forEachAdapter { it.onMuteAdSoundsChanged(value) }
        }
}
