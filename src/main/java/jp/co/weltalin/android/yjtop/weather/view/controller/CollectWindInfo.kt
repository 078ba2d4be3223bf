/*
 * Suspends while passing each windInfoFlow value to timeRulerTicksCollector.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

/**
 * スライダー下の時刻
 */
private suspend fun WindSheetController.collectWindInfo() {
    windInfoFlow.collect(timeRulerTicksCollector)
}
