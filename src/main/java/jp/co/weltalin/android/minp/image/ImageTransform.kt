/*
 * A Picasso transformation that cuts the centred square out of a bitmap and paints it as an
 * anti-aliased circle on a new ARGB_8888 bitmap with the same side.
 */
package jp.co.weltalin.android.minp.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops an image to a circle from its centred square.
 */
class ImageTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        // The offsets centre the square: a 400×300 source gives a size of 300 and an origin of
        // (50, 0).
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        // createBitmap can return the source itself when the square covers all of it. Recycling it
        // then would destroy pixels that are still to be drawn.
        if (square != source) source.recycle()
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        square.recycle()
        return result
    }

    /**
     * A fixed key, so Picasso caches the circular result apart from the plain image.
     */
    override fun key(): String = "circle"
}
