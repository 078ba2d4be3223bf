/*
 * Emits the NavigateToSearch event, which carries no data of its own.
 */
package jp.co.weltalin.android.yjtop.trend

internal suspend fun TrendViewModel.emitSearch() {
    mutableUiEvents.emit(TrendUiEvent.NavigateToSearch)
}
