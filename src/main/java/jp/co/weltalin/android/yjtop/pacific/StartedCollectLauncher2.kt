package jp.co.weltalin.android.yjtop.pacific

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetEvent
import kotlinx.coroutines.flow.Flow

// Collects the bottom sheet events each time the owner's lifecycle reaches the given state
internal suspend fun startedCollectLauncher2(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<FollowBottomSheetEvent>,
    base: DetailFragmentBase
) {
    // Each restart builds a new collector, so collection begins afresh every time the lifecycle
    // returns to state.
    lifecycleOwner.repeatOnLifecycle(state) {
        startedFlowCollector2(flow, base)
    }
}
