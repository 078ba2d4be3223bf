/*
 * Feeds the time seek bar's progress offsets into a new ProgressOffsetCollector for this
 * controller.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

internal suspend fun WindSheetController.ProgressOffsetObserver() {
    binding.timeSeekBar.getProgressOffsetFlow().collect(ProgressOffsetCollector(this))
}
