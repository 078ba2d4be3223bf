/*
 * Emits a NavigateToSearchResult event, with the trend-live flag and nullable rank, into the
 * model's UI events.
 */
package jp.co.weltalin.android.yjtop.trend

internal class OpenSearchResultEmitter(
    private val model: TrendViewModel,
    private val isFromTrendLive: Boolean,
    private val rank: Int?,
) {
    suspend fun emit() {
        model.mutableUiEvents.emit(TrendUiEvent.NavigateToSearchResult(isFromTrendLive, rank))
    }
}
