package jp.co.weltalin.android.yjtop.search.camerasearch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.flow.Flow

/**
 * Collects [ResultUiState] emitted by the [flow] over the [LifecycleOwner]'s lifecycle.
 * @see collectResult
 */
internal suspend fun collectResultOnLifecycle(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<ResultUiState>,
    fragment: CameraSearchFragment,
) {
    // Collection restarts each time the lifecycle reaches the given state and is cancelled when it
    // drops below it. This call suspends until the lifecycle is destroyed.
    lifecycleOwner.repeatOnLifecycle(state) {
        collectResult(flow, fragment)
    }
}
