/*
 * Feeds every state the flow emits to a single CameraSearchCollector bound to this fragment, its
 * context and both motion layouts.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.content.Context
import androidx.constraintlayout.motion.widget.MotionLayout
import kotlinx.coroutines.flow.Flow

internal suspend fun CameraSearchFragment.collectCameraSearchState(
    flow: Flow<CameraSearchState>,
    context: Context,
    cameraSearchMotionLayout: MotionLayout,
    resultMotionLayout: MotionLayout,
) {
    val collector = CameraSearchCollector(this, context, cameraSearchMotionLayout, resultMotionLayout)
    // Suspends until completion or cancellation.
    flow.collect(collector)
}
