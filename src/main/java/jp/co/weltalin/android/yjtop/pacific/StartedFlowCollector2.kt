/*
 * Feeds each bottom sheet event to a BottomSheetEventCollector for the fragment, suspending until
 * the flow ends or collection is cancelled.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetEvent
import kotlinx.coroutines.flow.Flow

internal suspend fun startedFlowCollector2(
    flow: Flow<FollowBottomSheetEvent>,
    base: DetailFragmentBase
) {
    flow.collect(BottomSheetEventCollector(base))
}
