/*
 * Emits a browser navigation event for url, the same type as emitLink.
 */
package jp.co.weltalin.android.yjtop.trend

internal suspend fun TrendViewModel.emitRealTimeSearch(url: String) {
    mutableUiEvents.emit(TrendUiEvent.NavigateToBrowser(url))
}
