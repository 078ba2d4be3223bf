/*
 * Renders each emitted result state into the result web view; only HTML states have any effect.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import kotlinx.coroutines.flow.FlowCollector

/**
 * Updates UI with provided [ResultUiState].
 */
internal class ResultEmitter(
    private val fragment: CameraSearchFragment,
) : FlowCollector<ResultUiState> {

    override suspend fun emit(value: ResultUiState) {
        // Any state other than HTML is ignored and leaves the web view unchanged.
        when (value) {
            is ResultUiState.Html -> {
                // Loads the HTML string directly, with a fixed https base URL that relative links
                // in the page resolve against; no history URL is recorded.
                fragment.getResultViewBinding()
                    .webView
                    .loadDataWithBaseURL(
                        /* baseUrl = */ "https://search-app.example/camera-search",
                        /* data = */ value.html,
                        /* mimeType = */ "text/html",
                        /* encoding = */ "utf-8",
                        /* historyUrl = */ null
                    )
            }
            else -> {}
        }
    }
}
