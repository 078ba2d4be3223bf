/*
 * Emits false on the point wind status, the same as hidePointWindLoading.
 */
package jp.co.weltalin.android.weather.ui.zoomradar

internal suspend fun WindViewModel.hidePointWindLoadingOnError() {
    pointWindStatusState.emit(false)
}
