package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.follow.bottomsheet.FollowBottomSheetState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Same steps as DetailFragmentBaseResumedBottomSheetCollector, driven by the follow sheet.
 */
class DetailFragmentBaseFollowBottomSheetCollector(private val base: DetailFragmentBase) :
    FlowCollector<FollowBottomSheetState> {
    override suspend fun emit(value: FollowBottomSheetState) {
        when (value.expandState) {
            // HIDE and COLLAPSED are handled alike.
            BottomSheetExpandState.HIDE, BottomSheetExpandState.COLLAPSED -> {
                base.presenter.updateAutoPlay(base.autoPlayAdVideoPlayableManager, DetailFragmentBaseFalseProvider)
                base.pauseItems(false)
                base.eventLoggerOf.start()
            }

            // Opposite provider and flag, and the logger is stopped.
            BottomSheetExpandState.EXPANDED -> {
                base.presenter.updateAutoPlay(base.autoPlayAdVideoPlayableManager, DetailFragmentBaseTrueProvider)
                base.pauseItems(true)
                base.eventLoggerOf.stop()
            }
        }
    }

}
