package com.cleversolutions.ads

/**
 * Extra parameters of the CAS behaviour that every adapter reads.
 */
interface AdsSettings {
    /** 0 unset, 1 consent given, 2 no consent. */
    var userConsent: Int

    /** 0 unset, 1 opt out of the sale of data, 2 sale allowed. */
    var ccpaStatus: Int

    /** 0 unset, 1 children, 2 not children. */
    var taggedAudience: Int

    var debugMode: Boolean

    var mutedAdSounds: Boolean

    var testDeviceIDs: MutableSet<String>

    /** Seconds between banner refreshes. */
    var bannerRefreshInterval: Int
}
