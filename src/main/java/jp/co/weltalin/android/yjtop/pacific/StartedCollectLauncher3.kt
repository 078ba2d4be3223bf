package jp.co.weltalin.android.yjtop.pacific

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.follow.linklist.FollowLinkListEvent
import kotlinx.coroutines.flow.Flow

// Collects the link list events each time the owner's lifecycle reaches the given state
internal suspend fun startedCollectLauncher3(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<FollowLinkListEvent>,
    base: DetailFragmentBase
) {
    // Each restart builds a new collector, so collection begins afresh every time the lifecycle
    // returns to state.
    lifecycleOwner.repeatOnLifecycle(state) {
        startedFlowCollector3(flow, base)
    }
}
