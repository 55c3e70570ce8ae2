package com.cleversolutions.ads

/**
 * Ad formats of the manager; [flag] is the bit of the type in the Int flags of
 * `withEnabledAdTypes`.
 */
enum class AdType(val flag: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4),
    /**
     * None adds no bit; Banner with Rewarded gives flags 5.
     */
    None(0)
}
