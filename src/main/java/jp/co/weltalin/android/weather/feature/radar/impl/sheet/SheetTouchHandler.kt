package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Turns vertical drags on the action sheet into [onDown] (drag starts), [onMove] (distance moved
 * since the finger went down, positive downwards, in px) and [onUp] (release velocity, px per ms,
 * positive downwards). [interceptTouchListener] takes the gesture from the sheet's content once it
 * moves vertically past the touch slop, so taps still reach the content.
 */
class SheetTouchHandler(
    context: Context,
    private val onDown: () -> Unit,
    private val onMove: (Float) -> Unit,
    private val onUp: (Float) -> Unit,
) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startY = 0f
    private var dragging = false
    private var velocityTracker: VelocityTracker? = null

    val interceptTouchListener = View.OnTouchListener { _, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.rawY
                dragging = false
                false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && abs(event.rawY - startY) > touchSlop) {
                startDrag(event)
                true
            } else {
                false
            }
            else -> false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    val touchListener = View.OnTouchListener { _, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.rawY
                startDrag(event)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) startDrag(event)
                track(event)
                onMove(event.rawY - startY)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                track(event)
                val tracker = velocityTracker
                tracker?.computeCurrentVelocity(1)
                val velocity = tracker?.yVelocity ?: 0f
                tracker?.recycle()
                velocityTracker = null
                dragging = false
                onUp(velocity)
            }
        }
        true
    }

    private fun startDrag(event: MotionEvent) {
        dragging = true
        velocityTracker?.recycle()
        velocityTracker = VelocityTracker.obtain()
        track(event)
        onDown()
    }

    // Tracked in screen coordinates: the sheet moves under the finger while dragging.
    private fun track(event: MotionEvent) {
        val tracker = velocityTracker ?: return
        val copy = MotionEvent.obtain(event)
        copy.setLocation(event.rawX, event.rawY)
        tracker.addMovement(copy)
        copy.recycle()
    }
}
