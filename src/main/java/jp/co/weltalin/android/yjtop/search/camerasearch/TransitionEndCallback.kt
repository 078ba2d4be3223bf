package jp.co.weltalin.android.yjtop.search.camerasearch

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter

/**
 * A [TransitionAdapter] that invokes [onEnd] when the transition finishes.
 */
internal class TransitionEndCallback(
    private val onEnd: () -> Unit
) : TransitionAdapter() {

    /**
     * Fires on every completed transition; currentId is not checked.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        onEnd()
    }
}
