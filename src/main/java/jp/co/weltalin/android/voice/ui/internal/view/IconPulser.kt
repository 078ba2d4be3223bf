/*
 * Runs one endless scale animation per view and keeps it in a map, so a later stopPulse can find
 * and cancel it.
 */
package jp.co.weltalin.android.voice.ui.internal.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.View

/** Pulses an icon (grows and shrinks it, repeating) to invite a tap; stopPulse puts it back. */
internal class IconPulser(@Suppress("UNUSED_PARAMETER") context: Context) {

    private val animators = HashMap<View, ObjectAnimator>()

    fun startPulse(view: View) {
        // Stops any pulse already on this view first, so two animators never drive its scale at
        // once.
        stopPulse(view)
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.15f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.15f)
        ).apply {
            duration = 600L
            repeatCount = ValueAnimator.INFINITE
            // With REVERSE and INFINITE, the icon grows from 1 to 1.15 over 600 ms, then shrinks
            // back over 600 ms, and repeats.
            repeatMode = ValueAnimator.REVERSE
        }
        animators[view] = animator
        animator.start()
    }

    fun stopPulse(view: View) {
        animators.remove(view)?.cancel()
        // Cancelling leaves the scale wherever the animation stopped, so it is set back to 1.
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
