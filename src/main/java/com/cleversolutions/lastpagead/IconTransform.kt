/*
 * Picasso transformation that crops a bitmap to its largest centred square; a bitmap that is
 * already square passes through unchanged.
 */
package com.cleversolutions.lastpagead

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Crops the icon to the square in its centre.
 */
class IconTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val side = minOf(source.width, source.height)
        if (side == source.width && side == source.height) return source
        // A 200x100 source gives the 100x100 square starting at x 50, y 0.
        val result = Bitmap.createBitmap(
            source, (source.width - side) / 2, (source.height - side) / 2, side, side
        )
        source.recycle()
        return result
    }

    override fun key(): String = "icon"
}
