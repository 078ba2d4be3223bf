/*
 * A MotionLayout that lets its motion transition take a gesture away from an inner scrolling view.
 * dispatchTouchEvent records where each gesture starts. onInterceptTouchEvent compares later move
 * events against that point to decide whether the layout takes the gesture. scrollableView must be
 * set for this check to run at all.
 */
package jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.motion.widget.MotionLayout

import jp.co.weltalin.android.yjtop.R
import kotlin.math.abs

class InsideScrollableBottomSheetMotionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : MotionLayout(context, attrs, defStyle) {

    /**
     * Pixel limits for a take-over: the finger must move down by more than the vertical one while
     * moving sideways by less than the horizontal one.
     */
    private val verticalSwipeThreshold: Int = resources.getDimensionPixelSize(R.dimen.bottom_sheet_swipe_vertical_threshold)
    private val horizontalSwipeThreshold: Int = resources.getDimensionPixelSize(R.dimen.bottom_sheet_swipe_horizontal_threshold)
    /**
     * Set on each ACTION_DOWN in dispatchTouchEvent, which runs before onInterceptTouchEvent, so
     * the move test measures from the current gesture's start.
     */
    private var downY = 0f
    private var downX = 0f

    var scrollableView: View? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (ev.action == MotionEvent.ACTION_DOWN) {
            downY = ev.y
            downX = ev.x
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Without a scrollable view, or for touches outside it, MotionLayout's own interception
        // decides.
        val targetView: View = scrollableView ?: return super.onInterceptTouchEvent(event)
        if (!TouchHelper.isInsideView(
                targetView,
                event
            )
        ) return super.onInterceptTouchEvent(event)
        // Take over a downward swipe once the inner view is scrolled to its top
        if (!targetView.canScrollVertically(-1) &&
            event.actionMasked == MotionEvent.ACTION_MOVE &&
            abs(event.x - downX) < horizontalSwipeThreshold &&
            event.y - downY > verticalSwipeThreshold
        ) {
            // The parent is still called so MotionLayout sees the event. For example, with
            // thresholds of 30 and 20 pixels, a move 40 pixels down and 5 sideways is taken.
            super.onInterceptTouchEvent(event)
            return true
        }
        // Inside the scrollable view, other events stay with the child, so the inner view scrolls
        // instead of the sheet.
        return false
    }


}
