/*
 * A FrameLayout that hands its touch-interception decision to an outside OnTouchListener, so a
 * caller can decide event by event whether this parent takes a gesture away from its children.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class InterceptableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var onInterceptTouchListener: View.OnTouchListener? = null

    fun setOnInterceptTouchListener(listener: View.OnTouchListener?) {
        onInterceptTouchListener = listener
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // When a listener is set, its return value alone decides interception, and FrameLayout's
        // default applies only without one; returning true routes the rest of the gesture to this
        // layout's own onTouchEvent.
        return onInterceptTouchListener?.onTouch(this, e) ?: super.onInterceptTouchEvent(e)
    }
}
