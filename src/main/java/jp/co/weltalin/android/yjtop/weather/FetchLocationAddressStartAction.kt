/*
 * Raises the location loading flag when an address lookup begins.
 */
package jp.co.weltalin.android.yjtop.weather

internal suspend fun fetchLocationAddressStartAction(viewModel: WindViewModel) {
    viewModel.locationStatus.emit(true)
}
