/*
 * Callback that applies the stored duration, in milliseconds, to the MotionLayout's current
 * transition.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import androidx.constraintlayout.motion.widget.MotionLayout

internal class SetTransitionDurationFallbackAction(
    private val layout: MotionLayout,
    private val duration: Int,
) : () -> Unit {

    override fun invoke() {
        layout.setTransitionDuration(duration)
    }
}
