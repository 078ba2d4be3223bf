/*
 * Turns a tap on a trend-ranking article into a navigation event on mutableEvents: a news article
 * that is a service link with a valid service URL opens the service, and everything else opens in
 * the browser.
 */
package jp.co.weltalin.android.yjtop.stream2.all.trendranking

import urlutil.UrlUtils

internal suspend fun TrendRankingViewModel.onArticleClickEvent(article: TrendRankingViewModel.Article) {
    // All three checks must pass, so a NewsArticle whose serviceUrl is not valid falls back to the
    // browser event.
    if (article is TrendRankingViewModel.Article.NewsArticle &&
        article.isServiceLink() &&
        UrlUtils.isValidUrl(article.serviceUrl)
    ) {
        mutableEvents.emit(
            TrendRankingViewModel.Event.NavigateServiceEvent(
                url = article.linkUrl,
                serviceUrl = article.serviceUrl,
                title = article.serviceName,
                link = article.link
            )
        )
    } else {
        mutableEvents.emit(
            TrendRankingViewModel.Event.NavigateBrowserEvent(
                url = article.linkUrl,
                link = article.link
            )
        )
    }
}
