/*
 * Extends NestedScrollView so that nested scrolling turns off when a touch ends away from the top.
 * It turns back on, and a vertical nested scroll starts, once scrolling reaches the top again.
 */
package jp.co.weltalin.android.yjtop.trend.bottomsheet

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

class TrendBottomSheetNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : NestedScrollView(context, attrs, defStyle) {

    /**
     * Runs the base NestedScrollView touch handling and skips this class's override.
     */
    fun handleTouch(event: MotionEvent): Boolean = super.onTouchEvent(event)

    val scrollYValue: Int
        get() = scrollY

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        // Only a move onto the top from below counts, for example oldY 40 to y 0.
        if (y == 0 && oldY > 0) {
            isNestedScrollingEnabled = true
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
        }
        super.onScrollChanged(x, y, oldX, oldY)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Releasing at scrollY 120 disables nested scrolling, while releasing at 0 leaves
                // it unchanged.
                if (scrollYValue > 0) {
                    isNestedScrollingEnabled = false
                }
            }
            else -> {
            }
        }
        return handleTouch(ev)
    }
}
