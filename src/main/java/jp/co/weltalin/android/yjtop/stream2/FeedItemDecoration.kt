/*
 * Draws a light grey divider below each visible row. It first reserves the space with a bottom
 * offset, then paints into that space.
 */
package jp.co.weltalin.android.yjtop.stream2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A thin line under each row of a feed. */
class FeedItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * At least one pixel: a density of 2.75 truncates to 2 pixels, and a density below 1 is raised
     * to 1.
     */
    private val height = maxOf(1, context.resources.displayMetrics.density.toInt())
    private val paint = Paint().apply { color = Color.rgb(0xE0, 0xE0, 0xE0) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The rectangle fills exactly the offset set in getItemOffsets, from the row's bottom
            // down by height.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
        }
    }
}
