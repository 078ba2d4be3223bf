/*
 * Turns follow bottom sheet events into navigation: only OpenUrl events act, wrapping their url in
 * a PacificDetailSource for the fragment's openTravelLogDetail, and every other event type is
 * ignored.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.domain.pacific.PacificDetailSource
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetEvent
import kotlinx.coroutines.flow.FlowCollector

internal class BottomSheetEventCollector(
        private val base: DetailFragmentBase) : FlowCollector<FollowBottomSheetEvent> {
    public override suspend fun emit(value: FollowBottomSheetEvent) {
        if (value is FollowBottomSheetEvent.OpenUrl) {
            base.openTravelLogDetail(
                PacificDetailSource.create(value.url)
            )
        }
    }
}
