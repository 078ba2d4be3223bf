/*
 * Restarts camera-search state collection whenever the lifecycle reaches the given state, and
 * cancels it when the lifecycle drops below that state.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.content.Context
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the lifecycle owner is destroyed.
 */
internal suspend fun CameraSearchFragment.repeatCollectCameraSearchState(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<CameraSearchState>,
    context: Context,
    cameraSearchMotionLayout: MotionLayout,
    resultMotionLayout: MotionLayout,
) = lifecycleOwner.repeatOnLifecycle(state) {
    // Each restart builds a new collector.
    collectCameraSearchState(flow, context, cameraSearchMotionLayout, resultMotionLayout)
}
