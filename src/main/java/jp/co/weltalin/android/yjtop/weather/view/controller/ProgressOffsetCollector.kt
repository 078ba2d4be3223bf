/*
 * Handles each time seek bar offset in two steps: it publishes the offset to the view model's
 * progress offset flow, then sets it on the time ruler.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

import kotlinx.coroutines.flow.FlowCollector

internal class ProgressOffsetCollector(
    private val controller: WindSheetController
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        applyProgressOffset(value)
    }

    suspend fun applyProgressOffset(value: Int) {

        // The ruler update runs only after this emit returns.
        controller.weatherViewModel.progressOffsetFlow().apply {
            emit(value)
        }

        controller.binding.timeRuler.apply {
            setProgressOffset(value)
        }
    }
}
