/*
 * Collects the result flow, handing every emitted state to a new ResultEmitter bound to the
 * fragment.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import kotlinx.coroutines.flow.Flow

/**
 * Collects [ResultUiState] from the [flow].
 */
internal suspend fun collectResult(
    flow: Flow<ResultUiState>,
    fragment: CameraSearchFragment,
) {
    flow.collect(ResultEmitter(fragment))
}
