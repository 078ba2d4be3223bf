/*
 * Callback that sets the given duration, in milliseconds, on the MotionLayout's current transition
 * when invoked.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import androidx.constraintlayout.motion.widget.MotionLayout

internal class SetTransitionDurationAction(
    private val layout: MotionLayout,
    private val duration: Int,
) : () -> Unit {
    override fun invoke() {
        layout.setTransitionDuration(duration)
    }
}
