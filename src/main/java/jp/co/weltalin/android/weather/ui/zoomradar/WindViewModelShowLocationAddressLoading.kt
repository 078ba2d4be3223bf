/*
 * Emits true on the location status, which the address functions reset.
 */
package jp.co.weltalin.android.weather.ui.zoomradar

internal suspend fun WindViewModel.showLocationAddressLoading() {
    locationStatusState.emit(true)
}
