/*
 * Suspends while passing each point-wind value from the view model to windStatusCollector.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

/**
 * 吹き出し
 */
private suspend fun WindSheetController.collectPointWind() {
    viewModel.pointWindFlow().collect(windStatusCollector)
}
