/*
 * Turns visibility values into controller calls: true calls setUpAndObserve, false calls tearDown.
 */
package jp.co.weltalin.android.yjtop.weather.view.controller

import kotlinx.coroutines.flow.FlowCollector

internal class VisibilityCollector(
    private val controller: WindSheetController
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        updateVisibility(value)
    }

    private fun updateVisibility(visible: Boolean) {
        // Repeated values are not filtered here, so each true calls setUpAndObserve again.
        if (visible) {
            controller.setUpAndObserve()
        } else {
            controller.tearDown()
        }
    }
}
