/*
 * Emits the given html as ResultUiState.ShowHtml; same emission as emitShowHtmlOnRetry.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

suspend fun CameraSearchViewModel.emitShowHtmlOnClickTab(html: String) {
    resultUiState.emit(ResultUiState.ShowHtml(html))
}
