package com.cleversolutions.ads

import android.location.Location

/**
 * Targeting of the user, to personalize or limit ads.
 */
class TargetingOptions {
    /** Age in years; 0 or less is unknown. */
    var age: Int = 0

    /** 0 unknown, 1 male, 2 female. */
    var gender: Int = 0

    var location: Location? = null
}
