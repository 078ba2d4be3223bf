/*
 * Emits false on the point wind status, ending point loading.
 */
package jp.co.weltalin.android.weather.ui.zoomradar

internal suspend fun WindViewModel.hidePointWindLoading() {
    pointWindStatusState.emit(false)
}
