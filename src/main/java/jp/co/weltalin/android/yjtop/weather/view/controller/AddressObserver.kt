/*
 * Suspends while it collects the view model's address flow into addressCollector.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

internal suspend fun WindSheetController.AddressObserver() {
    weatherViewModel.addressFlow().collect(addressCollector)
}
