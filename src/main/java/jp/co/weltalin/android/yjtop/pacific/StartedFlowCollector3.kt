/*
 * Feeds each link list event to a FollowLinkListEventCollector for the fragment, suspending until
 * the flow ends or collection is cancelled.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.follow.linklist.FollowLinkListEvent
import kotlinx.coroutines.flow.Flow

internal suspend fun startedFlowCollector3(
    flow: Flow<FollowLinkListEvent>,
    base: DetailFragmentBase
) {
    flow.collect(FollowLinkListEventCollector(base))
}
