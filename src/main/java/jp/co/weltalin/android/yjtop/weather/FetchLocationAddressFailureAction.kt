/*
 * Handles a failed address lookup by clearing the published address and lowering the location
 * loading flag.
 */
package jp.co.weltalin.android.yjtop.weather

internal suspend fun fetchLocationAddressFailureAction(viewModel: WindViewModel) {

    viewModel.addressSource.emit(null)
    viewModel.locationStatus.emit(false)
}
