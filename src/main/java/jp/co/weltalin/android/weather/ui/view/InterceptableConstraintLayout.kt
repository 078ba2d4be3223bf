/*
 * A ConstraintLayout that lets an outside View.OnTouchListener decide whether touch events are
 * taken from its children, falling back to the normal intercept logic when no listener is set.
 */
package jp.co.weltalin.android.weather.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

class InterceptableConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var interceptTouchListener: View.OnTouchListener? = null

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // The listener's onTouch result replaces the default decision; returning true makes this
        // layout take the gesture from its children.
        return interceptTouchListener?.onTouch(this, e) ?: super.onInterceptTouchEvent(e)
    }

    fun setOnInterceptTouchListener(listener: View.OnTouchListener?) {
        interceptTouchListener = listener
    }
}
