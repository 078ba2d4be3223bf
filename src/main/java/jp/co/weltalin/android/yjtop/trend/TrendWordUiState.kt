/*
 * Immutable state for a trend word screen, built from one header with rank navigation, the chart
 * word and its chart state, a search link with related links, and the state of an embedded web
 * page. Click handlers are carried as lambdas inside the state, so the view calls them without
 * knowing where they lead.
 */
package jp.co.weltalin.android.yjtop.trend

data class TrendWordUiState(
    val isFromTrendLive: Boolean,
    val header: Header,
    val chartWord: String,
    val renderingChart: String,
    val searchWord: LinkWord,
    val relatedWords: List<LinkWord>,
    val chartUiState: ChartUiState,
    val webViewUiState: WebViewUiState
) {

    companion object {

        /**
         * Placeholder for before any data arrives: rank 1, empty strings, no-op handlers, no
         * related words, the chart loading and the web view loading an empty URL.
         */
        fun createInitializeState(): TrendWordUiState {
            return TrendWordUiState(
                isFromTrendLive = false,
                header = Header(
                    rank = 1,
                    title = "",
                    hasPrev = false,
                    hasNext = false,
                    clickRankPrevButton = {},
                    clickRankNextButton = {},
                    clickCloseButton = {}
                ),
                chartWord = "",
                renderingChart = "",
                searchWord = LinkWord(
                    title = "",
                    webSearchLinkUrl = "",
                    click = {}
                ),
                relatedWords = listOf(),
                chartUiState = ChartUiState.ChartLoading,
                webViewUiState = WebViewUiState.Loading(url = "")
            )
        }
    }

    /**
     * Only Rendering carries data, its chart string; the other three cases are singletons.
     */
    sealed class ChartUiState {
        object ChartHidden : ChartUiState()
        object ChartLoading : ChartUiState()
        object ChartIdle : ChartUiState()
        data class Rendering(val chart: String) : ChartUiState()
    }

    data class LinkWord(
        val title: String,
        val webSearchLinkUrl: String,
        val click: (String) -> Unit
    )

    /**
     * hasPrev and hasNext tell whether each rank button applies; both prev and next handlers take
     * an Int.
     */
    data class Header(
        val rank: Int,
        val title: String,
        val hasPrev: Boolean,
        val hasNext: Boolean,
        val clickRankPrevButton: (Int) -> Unit,
        val clickRankNextButton: (Int) -> Unit,
        val clickCloseButton: () -> Unit
    )

    /**
     * Every case exposes url, so it can be read without checking the case; only Error adds whether
     * the failure was a connection error.
     */
    sealed class WebViewUiState {

        abstract val url: String

        data class Loading(override val url: String) : WebViewUiState()
        data class Success(override val url: String) : WebViewUiState()
        data class Error(override val url: String, val isConnectionError: Boolean) : WebViewUiState()
    }
}
