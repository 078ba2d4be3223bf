/*
 * Emits a browser navigation event for url, the same type as emitImageLink.
 */
package jp.co.weltalin.android.yjtop.trend

internal suspend fun TrendViewModel.emitLink(url: String) {
    mutableUiEvents.emit(TrendUiEvent.NavigateToBrowser(url))
}
