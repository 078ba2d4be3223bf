/*
 * Collects search bottom sheet events, using a new collector that is bound to the base fragment.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetEvent
import kotlinx.coroutines.flow.Flow

class DetailFragmentBaseStartedCollectJob(
    private val flow: Flow<SearchBottomSheetEvent>,
    private val base: DetailFragmentBase
) {
    /**
     * Builds a fresh collector for each call and suspends until the flow ends or is cancelled.
     */
    suspend fun run() {
        flow.collect(DetailFragmentBaseStartedSearchCollector(base))
    }

}
