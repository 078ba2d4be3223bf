/*
 * Emits the same new-window browser event type as emitBottomSheetBrowserLink.
 */
package jp.co.weltalin.android.yjtop.trend

internal suspend fun TrendViewModel.emitBottomSheetRelatedWord(url: String) {
    mutableUiEvents.emit(TrendUiEvent.NavigateBrowserWithOpenNewWindow(url))
}
