package jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/** Where a touch of a bottom sheet lands, and whether a down and an up make a tap. */
object TouchHelper {

    /** True when [event] (in the parent's coordinates) lies inside [view]'s bounds. */
    fun isInsideView(view: View, event: MotionEvent): Boolean =
        event.x > view.left && event.x < view.right && event.y > view.top && event.y < view.bottom

    /** A tap: down and up less than 200 pixels apart on both axes. */
    fun isClick(downX: Float, upX: Float, downY: Float, upY: Float): Boolean =
        abs(downX - upX) < 200f && abs(downY - upY) < 200f
}
