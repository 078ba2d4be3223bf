/*
 * Emits ResultUiState.Status into the view model's resultUiState, so it must run inside a
 * coroutine.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

suspend fun CameraSearchViewModel.emitCameraSearchStatus() {
    resultUiState.emit(ResultUiState.Status)
}
