/*
 * Feeds the seek bar's skip-while-touching offsets into an OffsetForwarder for settled offsets.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

internal suspend fun WindSheetController.ProgressOffsetSkipObserver() {
    binding.timeSeekBar.getProgressOffsetSkipWhileTouchingFlow().collect(OffsetForwarder(this))
}
