/*
 * Draws an info icon into a fresh square ARGB bitmap on each call: a stroked circle around a bold
 * serif "i", in mid grey or light grey.
 */
package jp.co.weltalin.android.ads.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/** Draws the info ("i" in a circle) icon for a light or dark background. */
class IconImageProvider(private val sizePx: Int = 48) {

    fun createLightBitmap(): Bitmap = draw(Color.parseColor("#FF999999"))

    fun createDarkBitmap(): Bitmap = draw(Color.parseColor("#FFCCCCCC"))

    private fun draw(color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = sizePx / 12f
        }
        val c = sizePx / 2f
        // Radius c minus the stroke width keeps the centred stroke inside the bitmap: at 48 px,
        // stroke 4 and radius 20 reach 22 of 24.
        canvas.drawCircle(c, c, c - paint.strokeWidth, paint)
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = sizePx * 0.6f
        paint.typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyph is centred on c.
        canvas.drawText("i", c, c - (paint.descent() + paint.ascent()) / 2, paint)
        return bitmap
    }
}
