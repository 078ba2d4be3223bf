/*
 * Emits the first tab's html as ResultUiState.ShowHtml to show it.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

suspend fun CameraSearchViewModel.emitFirstTabHtml(firstTab: CameraSearchResultTabUiState) {
    resultUiState.emit(ResultUiState.ShowHtml(firstTab.html))
}
