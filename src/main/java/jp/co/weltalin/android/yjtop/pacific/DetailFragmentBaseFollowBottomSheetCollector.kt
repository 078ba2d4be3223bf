/*
 * Reacts to each follow bottom sheet state by switching ad video, view holder playback and event
 * logging on the shared base fragment. When the sheet is hidden or collapsed, it passes the false
 * provider and false, then starts the event logger. When the sheet is expanded, it passes the true
 * provider and true, then stops the logger. All three calls use the base's fields, so that
 * fragment must already have them set up.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetState
import kotlinx.coroutines.flow.FlowCollector

class DetailFragmentBaseFollowBottomSheetCollector(private val base: DetailFragmentBase) :
    FlowCollector<FollowBottomSheetState> {
    override suspend fun emit(value: FollowBottomSheetState) {
        when (value.expandState) {
            BottomSheetExpandState.HIDE, BottomSheetExpandState.COLLAPSED -> {
                // Pass the provider object, not a plain Boolean, because controlAdVideo takes a
                // function.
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
