package jp.co.weltalin.android.yjtop.stream2.buzzweb

/** What the buzz page shows: its skeleton while loading, the page's [html] (read from [url] at [time]) or the error. */
sealed class BuzzWebUiState {
    object Loading : BuzzWebUiState()
    data class Loaded(val url: String, val html: String, val time: Long) : BuzzWebUiState()
    object Error : BuzzWebUiState()
}
