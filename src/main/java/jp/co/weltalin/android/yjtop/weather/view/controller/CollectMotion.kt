/*
 * Suspends while passing each value of motionDataFlow to motionCollector.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

/**
 * スライダー
 */
private suspend fun WindSheetController.collectMotion() {
    motionDataFlow.collect(motionCollector)
}
