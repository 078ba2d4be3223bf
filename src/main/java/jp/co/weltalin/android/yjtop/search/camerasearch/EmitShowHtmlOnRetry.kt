/*
 * Emits the given html as ResultUiState.ShowHtml; same emission as emitShowHtmlOnClickTab.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

suspend fun CameraSearchViewModel.emitShowHtmlOnRetry(html: String) {
    resultUiState.emit(ResultUiState.ShowHtml(html))
}
