/*
 * Suspends while passing each time-offset value from the view model to timeOffsetCollector.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

/**
 * 吹き出しのタイムスタンプ
 */
private suspend fun WindSheetController.collectTimeOffsets() {
    viewModel.timeOffsetFlow().collect(timeOffsetCollector)
}
