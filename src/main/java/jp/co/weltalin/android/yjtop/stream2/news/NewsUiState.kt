package jp.co.weltalin.android.yjtop.stream2.news

/** What the news page shows: loading, the page's [html] (read from [url] at [time]) or the error. */
sealed class NewsUiState {
    object Loading : NewsUiState()
    data class Success(val url: String, val html: String, val time: Long) : NewsUiState()
    object Error : NewsUiState()
}
