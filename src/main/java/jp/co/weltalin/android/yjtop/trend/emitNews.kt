/*
 * Emits a Shannon article detail navigation event that carries the service id, the content id and
 * the origin.
 */
package jp.co.weltalin.android.yjtop.trend

internal suspend fun TrendViewModel.emitNews(
    serviceId: String,
    contentId: String,
    from: TrendUiEvent.NavigateToShannonArticleDetail.From
) {
    mutableUiEvents.emit(TrendUiEvent.NavigateToShannonArticleDetail(serviceId, contentId, from))
}
