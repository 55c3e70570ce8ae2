package com.cleversolutions.ads

/**
 * Position of the ad inside the banner view.
 */
enum class AdPosition {
    TopCenter,
    TopLeft,
    TopRight,
    BottomCenter,
    BottomLeft,
    BottomRight,
    Undefined
}
