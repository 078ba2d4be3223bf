/*
 * Suspends for the owner's lifetime, running collectResumedEvents on the flow each time the
 * lifecycle reaches repeatOnState and cancelling it whenever it drops below.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun <T> collectOnResumed(
    lifecycleOwner: LifecycleOwner,
    repeatOnState: Lifecycle.State,
    flow: Flow<T>,
    collector: CameraSearchFragment
) {
    lifecycleOwner.repeatOnLifecycle(repeatOnState) {
        flow.collectResumedEvents(collector)
    }
}
