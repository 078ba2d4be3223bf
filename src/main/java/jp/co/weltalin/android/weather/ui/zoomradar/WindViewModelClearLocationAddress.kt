/*
 * Emits a null address and false on the location status.
 */
package jp.co.weltalin.android.weather.ui.zoomradar

internal suspend fun WindViewModel.clearLocationAddress() {
    addressEvents.emit(null)
    locationStatusState.emit(false)
}
