/*
 * Suspends while it collects the view model's point-wind flow into pointWindCollector.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

internal suspend fun WindSheetController.PointWindObserver() {
    weatherViewModel.pointWindFlow().collect(pointWindCollector)
}
