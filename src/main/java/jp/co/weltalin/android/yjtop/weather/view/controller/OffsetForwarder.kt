/*
 * Sends each offset it receives on to the view model's settled progress offset flow.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

import kotlinx.coroutines.flow.FlowCollector

internal class OffsetForwarder(
    private val controller: WindSheetController
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        forwardOffset(value)
    }

    /**
     * Callable directly as well as through emit; both reach the same flow.
     */
    suspend fun forwardOffset(value: Int) {
        controller.weatherViewModel.settledProgressOffsetFlow().emit(value)
    }
}
