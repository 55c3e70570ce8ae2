package com.cleversolutions.ads

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.View

/**
 * Size of a banner ad in dp. An adaptive size is measured for the width of its container in one
 * screen orientation.
 */
class AdSize private constructor(
    val width: Int,
    val height: Int,
    private val adaptiveOrientation: Int
) {
    /**
     * Only the companion builds adaptive sizes; this constructor always makes a fixed one.
     */
    constructor(width: Int, height: Int) : this(width, height, Configuration.ORIENTATION_UNDEFINED)

    /**
     * Renamed for Java so the getter does not clash with the isAdaptive() function below.
     */
    @get:JvmName("isAdaptiveSize")
    val isAdaptive: Boolean
        get() = adaptiveOrientation != Configuration.ORIENTATION_UNDEFINED

    fun isAdaptive(): Boolean = isAdaptive

    fun widthPixels(context: Context): Int = toPixels(context, width)

    fun heightPixels(context: Context): Int = toPixels(context, height)

    /** A fixed size fits every orientation, an adaptive one only the orientation it was measured in. */
    fun isValidOrientation(orientation: Int): Boolean =
        !isAdaptive || orientation == adaptiveOrientation

    /**
     * The orientation is ignored: adaptive sizes with equal dimensions measured in different
     * orientations are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is AdSize && width == other.width && height == other.height
                && isAdaptive == other.isAdaptive

    /**
     * Consistent with equals; BANNER gives (320 * 31 + 50) * 2 = 19940, and an adaptive 320x50
     * gives 19941.
     */
    override fun hashCode(): Int = (width * 31 + height) * 2 + if (isAdaptive) 1 else 0

    override fun toString(): String = "${width}x$height" + if (isAdaptive) " adaptive" else ""

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)

        @JvmField
        val default = BANNER

        /** The leaderboard on screens at least 728 dp wide, the banner otherwise. */
        @JvmStatic
        fun getSmartBanner(context: Context): AdSize {
            val widthDp = context.resources.configuration.screenWidthDp
            // For example, 800 dp gives LEADERBOARD and 411 dp gives BANNER.
            return if (widthDp >= LEADERBOARD.width) LEADERBOARD else BANNER
        }

        /**
         * An adaptive size as wide as the container (the screen while it is not measured yet),
         * 90 dp high from 728 dp of width and 50 dp below.
         */
        @JvmStatic
        fun getAdaptiveBannerInContainer(view: View): AdSize {
            val metrics = view.resources.displayMetrics
            // The width is 0 until the view is laid out.
            val pixels = if (view.width > 0) view.width else metrics.widthPixels
            // Truncates: 1080 px at density 2.625 gives 411 dp.
            val width = (pixels / metrics.density).toInt()
            val height = if (width >= LEADERBOARD.width) LEADERBOARD.height else BANNER.height
            // The current orientation is kept, so isValidOrientation rejects this size after a
            // rotation.
            return AdSize(width, height, view.resources.configuration.orientation)
        }

        /**
         * The float result is truncated: 50 dp at density 2.625 gives 131 px.
         */
        private fun toPixels(context: Context, dp: Int): Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
        ).toInt()
    }
}
