/*
 * Emits an event that navigates to the browser with the given url.
 */
package jp.co.weltalin.android.yjtop.trend

internal suspend fun TrendViewModel.emitImageLink(url: String) {
    mutableUiEvents.emit(TrendUiEvent.NavigateToBrowser(url))
}
