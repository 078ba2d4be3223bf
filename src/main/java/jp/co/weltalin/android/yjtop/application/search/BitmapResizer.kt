package jp.co.weltalin.android.yjtop.application.search

import android.graphics.Bitmap
import kotlin.math.sqrt

/** Scales a picture down, keeping its aspect ratio, to at most [maxPixels] pixels; a smaller one is returned as it is. */
class BitmapResizer {

    fun resize(bitmap: Bitmap, maxPixels: Double): Bitmap {
        val pixels = bitmap.width.toDouble() * bitmap.height
        if (pixels <= maxPixels) return bitmap
        val scale = sqrt(maxPixels / pixels)
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }
}
