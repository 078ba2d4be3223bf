/*
 * Opens a travel log detail on the base fragment for each search bottom sheet event that carries
 * data, and ignores every other event.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.domain.pacific.PacificDetailSource
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetEvent
import kotlinx.coroutines.flow.FlowCollector

class DetailFragmentBaseStartedSearchCollector(private val base: DetailFragmentBase) :
    FlowCollector<SearchBottomSheetEvent> {
    override suspend fun emit(value: SearchBottomSheetEvent) {
        // Only the with-data event is acted on, and the empty else branch drops all other events.
        when (value) {
            is SearchBottomSheetEvent.SearchBottomSheetEventWithData -> {
                // The event's data is turned into a detail source, which is then handed to the
                // base.
                base.openTravelLogDetail(PacificDetailSource.create(value.data))
            }
            else -> {}
        }
    }

}
