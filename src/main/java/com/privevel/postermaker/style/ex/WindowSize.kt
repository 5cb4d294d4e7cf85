/*
 * Kotlin helpers for sizing content to the display from its resource metrics.
 */
package com.privevel.postermaker.style.ex

import android.content.Context
import android.util.SizeF

/** The window's width and height in pixels. */
fun getWindowSizeF(context: Context): SizeF {
    val metrics = context.resources.displayMetrics
    return SizeF(metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat())
}

/** The largest width and height in the ratio ratio[0]:ratio[1] that fit in maxWidth x maxHeight. */
fun fitToRatio(ratio: DoubleArray, maxWidth: Double, maxHeight: Double): DoubleArray {
    // Example: ratio 16:9 in 1000 x 1000 gives scale min(62.5, 111.1) = 62.5, so 1000 x 562.5.
    val scale = minOf(maxWidth / ratio[0], maxHeight / ratio[1])
    return doubleArrayOf(ratio[0] * scale, ratio[1] * scale)
}
