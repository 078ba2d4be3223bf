/*
 * Suspends while it collects the point-wind arguments flow into pointWindArgumentsCollector.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

internal suspend fun WindSheetController.PointWindArgumentsObserver() {
    weatherViewModel.pointWindArgumentsFlow().collect(pointWindArgumentsCollector)
}
