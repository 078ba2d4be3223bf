/*
 * Draws the indicator as a centred row of circles, coloured by whether each circle is the current
 * page; nothing is drawn for zero pages, or for one page when hideOnlyOne is set.
 */
package jp.co.weltalin.android.yjtop.common.ui.carousel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    PageIndicator(context, attrs, defStyle) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pageNum == 0) return
        if (pageNum == 1 && hideOnlyOne) return

        // The starting x centres the row: with width 100, indicatorSize 10, spacing 6 and 3 pages,
        // 50 - 16*2/2 = 34, so the circles sit at 34, 50 and 66.
        var cx = width.toFloat() / 2f - ((indicatorSize + indicatorSpacing) * (pageNum - 1)).toFloat() / 2f
        val cy = height.toFloat() / 2f
        for (i in 0 until pageNum) {
            paint.color = if (i == currentPage) currentColor else nonCurrentColor
            canvas.drawCircle(cx, cy, (indicatorSize.toFloat()) / 2f, paint)
            cx += indicatorSize + indicatorSpacing
        }
    }
}
