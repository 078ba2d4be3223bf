/*
 * Collects the follow bottom sheet state flow, using a new collector that is bound to the base
 * fragment.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetState
import kotlinx.coroutines.flow.Flow

class DetailFragmentBaseFollowCollectJob(
    private val flow: Flow<FollowBottomSheetState>,
    private val base: DetailFragmentBase
) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        flow.collect(DetailFragmentBaseFollowBottomSheetCollector(base))
    }
}
