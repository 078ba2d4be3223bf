/*
 * Emits an event asking the UI to open url in a new browser window.
 */
package jp.co.weltalin.android.yjtop.trend

internal suspend fun TrendViewModel.emitBottomSheetBrowserLink(url: String) {
    mutableUiEvents.emit(TrendUiEvent.NavigateBrowserWithOpenNewWindow(url))
}
