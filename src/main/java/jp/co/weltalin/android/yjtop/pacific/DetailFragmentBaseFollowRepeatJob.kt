/*
 * Runs the follow sheet collection only while the lifecycle owner is at least in the given state.
 * Each time that state is reached, repeatOnLifecycle launches a fresh collect job, and it cancels
 * the job when the owner drops below the state.
 */
package jp.co.weltalin.android.yjtop.pacific

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetState
import kotlinx.coroutines.flow.Flow

class DetailFragmentBaseFollowRepeatJob(
    private val lifecycleOwner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<FollowBottomSheetState>,
    private val base: DetailFragmentBase
) {

    /**
     * Returns only after the lifecycle is destroyed or the caller is cancelled.
     */
    suspend fun run() {
        lifecycleOwner.repeatOnLifecycle(state) {
            DetailFragmentBaseFollowCollectJob(flow, base).run()
        }
    }

}
