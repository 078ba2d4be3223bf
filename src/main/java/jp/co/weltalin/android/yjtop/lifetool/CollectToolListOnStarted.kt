/*
 * Restarts collectToolList each time the owner's lifecycle reaches the given state. Collection is
 * cancelled when the lifecycle falls below that state.
 */
package jp.co.weltalin.android.yjtop.lifetool

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun <T : Any> Flow<T>.collectToolListOnStarted(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    fragment: LifetoolFragment
) {
    lifecycleOwner.repeatOnLifecycle(state) {
        collectToolList(fragment)
    }
}
