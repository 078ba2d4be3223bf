/*
 * Collects the search bottom sheet state flow, using a new collector that is bound to the base
 * fragment.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetState
import kotlinx.coroutines.flow.Flow

class DetailFragmentBaseResumedCollectJob(
    private val flow: Flow<SearchBottomSheetState>,
    private val base: DetailFragmentBase
) {
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        flow.collect(DetailFragmentBaseResumedBottomSheetCollector(base))
    }

}
