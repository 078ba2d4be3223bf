/*
 * WebView that installs its own touch handler at construction, shifts each move event vertically
 * by touchOffsetY, clears that offset on down and up, and calls an optional listener on release;
 * every branch returns false so the WebView still handles the event.
 */
package jp.co.weltalin.android.yjtop.trend.bottomsheet

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

@SuppressLint("ClickableViewAccessibility")
class TrendBottomSheetWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle) {

    fun interface ActionUpListener {
        fun onActionUp(view: TrendBottomSheetWebView)
    }

    /**
     * Public so callers can change it mid-gesture.
     */
    var touchOffsetY = 0
    var touchListener: OnTouchListener? = null

    init {
        // Goes through the override below, so touchListener holds this handler once constructed.
        setOnTouchListener(HandleTouch(this))
    }

    private var actionUpListener: ActionUpListener? = null
    fun setActionUpListener(listener: ActionUpListener) {
        actionUpListener = listener
    }

    /**
     * Passing another listener replaces HandleTouch, which ends the offset shifting and action-up
     * callbacks.
     */
    override fun setOnTouchListener(listener: OnTouchListener?) {
        touchListener = listener
        super.setOnTouchListener(listener)
    }

    private class HandleTouch(private val view: TrendBottomSheetWebView) : OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return when (event.action) {
                // With touchOffsetY 40, a move at y=100 reaches the WebView at y=140.
                MotionEvent.ACTION_MOVE -> {
                    // Shift move events vertically by the current offset
                    event.offsetLocation(0f, view.touchOffsetY.toFloat())
                    false
                }
                MotionEvent.ACTION_DOWN -> {
                    view.touchOffsetY = 0
                    false
                }
                MotionEvent.ACTION_UP -> {
                    view.touchOffsetY = 0
                    // Offset is cleared first, so the callback sees 0.
                    view.actionUpListener?.onActionUp(view)
                    false
                }
                else -> false
            }
        }
    }
}
