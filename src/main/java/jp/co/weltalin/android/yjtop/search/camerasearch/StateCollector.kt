/*
 * Collects the camera search state flow, passing every emission to a new StateEmitter for the
 * fragment.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import kotlinx.coroutines.flow.Flow

/**
 * Collects [CameraSearchState] from the [flow].
 */
internal suspend fun collectState(
    flow: Flow<CameraSearchState>,
    fragment: CameraSearchFragment,
) {
    flow.collect(StateEmitter(fragment))
}
