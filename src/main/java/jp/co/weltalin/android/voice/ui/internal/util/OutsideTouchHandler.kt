/*
 * Turns ACTION_OUTSIDE events, which reach a view only when its window watches outside touches,
 * into a callback.
 */
package jp.co.weltalin.android.voice.ui.internal.util

import android.view.MotionEvent
import android.view.View

/** While enabled, a touch outside the view's window runs onOutsideTouch. */
internal class OutsideTouchHandler(private val view: View, private val onOutsideTouch: () -> Unit) {

    fun enable() {
        // This replaces any touch listener the view had. Other events return false, so the view
        // handles them as usual.
        view.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_OUTSIDE) {
                onOutsideTouch()
                true
            } else {
                false
            }
        }
    }

    fun disable() {
        view.setOnTouchListener(null)
    }
}
