/*
 * Emits true on the point wind status, which showWindInfo later resets.
 */
package jp.co.weltalin.android.weather.ui.zoomradar

internal suspend fun WindViewModel.showPointWindLoading() {
    pointWindStatusState.emit(true)
}
