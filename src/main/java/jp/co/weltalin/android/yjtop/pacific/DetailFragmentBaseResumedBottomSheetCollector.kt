/*
 * Reacts to each search bottom sheet state by switching ad video, view holder playback and event
 * logging on the shared base fragment. When the sheet is hidden or collapsed, it passes the false
 * provider and false, then starts the event logger. When the sheet is expanded, it passes the true
 * provider and true, then stops the logger. It matches the follow sheet collector step for step,
 * so a change to one likely needs the same change in the other.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetState
import kotlinx.coroutines.flow.FlowCollector

class DetailFragmentBaseResumedBottomSheetCollector(private val base: DetailFragmentBase) :
    FlowCollector<SearchBottomSheetState> {
    override suspend fun emit(value: SearchBottomSheetState) {
        when (value.expandState) {
            BottomSheetExpandState.HIDE, BottomSheetExpandState.COLLAPSED -> {
                base.basePresenter.controlAdVideo(base.autoPlayAdVideoPlayableManager, DetailFragmentBaseFalseProvider)
                base.pauseOrResumeViewHolders(false)
                base.eventLogger.start()
            }
            BottomSheetExpandState.EXPANDED -> {
                base.basePresenter.controlAdVideo(base.autoPlayAdVideoPlayableManager, DetailFragmentBaseTrueProvider)
                base.pauseOrResumeViewHolders(true)
                base.eventLogger.stop()
            }
        }
    }

}
