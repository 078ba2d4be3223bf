package jp.co.weltalin.android.yjtop.pacific

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

// Collects the flow each time the owner's lifecycle reaches the given state
internal suspend fun startedCollectLauncher1(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<*>,
    base: DetailFragmentBase
) {
    // Cancels the collection when the lifecycle drops below state and restarts it on return.
    // Suspends until the owner is destroyed.
    lifecycleOwner.repeatOnLifecycle(state) {
        startedFlowCollector1(flow, base)
    }
}
