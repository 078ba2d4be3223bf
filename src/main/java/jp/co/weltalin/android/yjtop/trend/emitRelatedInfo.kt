/*
 * Passes an already built TrendUiEvent to mutableUiEvents without changing it.
 */
package jp.co.weltalin.android.yjtop.trend

internal suspend fun TrendViewModel.emitRelatedInfo(
    event: TrendUiEvent,
) {
    mutableUiEvents.emit(event)
}
