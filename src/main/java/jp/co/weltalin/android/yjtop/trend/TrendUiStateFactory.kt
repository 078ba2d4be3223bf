/*
 * Turns a TrendSearchWordRanking domain model into UI state for the trend page, and builds the
 * loading state of the word sheet opened from a ranked or live word. makeTrendRankingUiState is
 * the entry point: it calls the announce, live and ranking builders and wires every callback to
 * method references on the one RelatedWordClickHandler passed in. makeTrendInfoUiState later reads
 * that page state back, taking either its live part or one ranking entry picked by 1-based rank,
 * and returns a TrendWordUiState whose chart and WebView are still loading. Query parameters are
 * added by buildUrl and buildUrlWithInsts, which get their fr values from a SearchFr built on each
 * call.
 */
package jp.co.weltalin.android.yjtop.trend

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import jp.co.weltalin.android.yjtop.trend.TrendUiEvent.NavigateToBrowser
import jp.co.weltalin.android.yjtop.trend.TrendUiEvent.NavigateToShannonArticleDetail
import jp.co.weltalin.android.yjtop.trend.compose.RelatedWordClickHandler
import jp.co.weltalin.android.yjtop.common.url.UrlBuilder
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState.RankingUiState
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState.RankingUiState.SearchWord as Item
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState.TrendAnnounceUiState
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState.TrendLiveUiState
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState.Success as TrendPageUiState

/**
 * Holds no fields, so each result depends only on the arguments and on what searchFr and
 * UrlBuilder.instance return.
 */
object TrendUiStateFactory {

    private fun prepareTrendInfoUiStateFromRankingForLoading(
        searchWords: List<Item>,
        rank: Int,
        listener: RelatedWordClickHandler,
    ): TrendWordUiState {
        // rank is 1-based and indexes the list directly, so rank 3 reads index 2; the caller must
        // have checked 1..size first, because an out-of-range rank throws here.
        val item = searchWords[rank - 1]
        return TrendWordUiState(
            isFromTrendLive = false,
            header = TrendWordUiState.Header(
                rank = item.rank,
                title = item.word,
                hasPrev = item.rank > 1,
                hasNext = item.rank < searchWords.size,
                clickRankPrevButton = listener::clickBottomSheetRankPrevButton,
                clickRankNextButton = listener::clickBottomSheetRankNextButton,
                clickCloseButton = listener::clickBottomSheetCloseButton
            ),
            chartWord = item.chartWord,
            renderingChart = "",
            searchWord = TrendWordUiState.LinkWord(
                title = item.word,
                webSearchLinkUrl = buildUrl(item.searchUrl, searchFr().trendNwParam),
                click = listener::clickBottomSheetBrowserLink
            ),
            relatedWords = emptyList(),
            chartUiState = TrendWordUiState.ChartUiState.ChartLoading,
            webViewUiState = TrendWordUiState.WebViewUiState.Loading(
                buildUrlWithInsts(
                    url = item.searchUrl,
                    searchFr().trendRankParam
                )
            )
        )
    }

    /**
     * Live variant: rank 0 with hasPrev and hasNext both false means the header offers no
     * stepping, even though the prev and next callbacks are still wired.
     */
    private fun prepareTrendInfoUiStateFromLiveForLoading(
        trendLiveUiState: TrendLiveUiState,
        listener: RelatedWordClickHandler,
    ): TrendWordUiState {
        return TrendWordUiState(
            isFromTrendLive = true,
            header = TrendWordUiState.Header(
                rank = 0,
                title = trendLiveUiState.word,
                hasPrev = false,
                hasNext = false,
                clickRankPrevButton = listener::clickBottomSheetRankPrevButton,
                clickRankNextButton = listener::clickBottomSheetRankNextButton,
                clickCloseButton = listener::clickBottomSheetCloseButton
            ),
            chartWord = trendLiveUiState.chartWord,
            renderingChart = "",
            searchWord = TrendWordUiState.LinkWord(
                title = trendLiveUiState.word,
                webSearchLinkUrl = buildUrl(trendLiveUiState.searchUrl, searchFr().trendNwParam),
                click = listener::clickBottomSheetBrowserLink
            ),
            relatedWords = emptyList(),
            chartUiState = TrendWordUiState.ChartUiState.ChartLoading,
            webViewUiState = TrendWordUiState.WebViewUiState.Loading(
                buildUrlWithInsts(
                    url = trendLiveUiState.searchUrl,
                    searchFr().trendLiveParam
                )
            )
        )
    }

    /**
     * A new SearchFr is built from the DomainRegistry instance on every call; nothing is cached
     * here.
     */
    private fun searchFr() = SearchFr(DomainRegistry.getInstance())

    @Suppress("SameParameterValue")
    fun buildUrlWithInsts(url: String, frValue: String): String {
        val params = mapOf("fr" to frValue, "insts" to "1")
        return UrlBuilder.instance.build(url, params)
    }

    @Suppress("SameParameterValue")
    fun buildUrl(url: String, frValue: String): String {
        val params = mapOf("fr" to frValue)
        return UrlBuilder.instance.build(url, params)
    }

    /**
     * Ranks come from list position and not from the domain item, so the first entry of
     * ranking.rankings is always rank 1 and display order equals input order.
     */
    fun makeRankingUiState(
        ranking: TrendSearchWordRanking.TrendRanking,
        listener: RelatedWordClickHandler,
    ): RankingUiState {
        return RankingUiState(
            chart = ranking.chart,
            lastUpdateTimeSeconds = ranking.lastUpdateTime,
            nextUpdateTimeSeconds = ranking.nextUpdateTime,
            updateClicked = listener::reload,
            searchWords = ranking.rankings.mapIndexed { index, rawItem ->
                Item(
                    rank = index + 1,
                    word = rawItem.word,
                    chartWord = rawItem.chartWord,
                    searchUrl = rawItem.searchUrl,
                    rankStatus = rawItem.rankStatus,
                    relatedInfo = RankingUiState.RelatedInfo(
                        realTimeResults = rawItem.relatedInfo.realTimeResults?.map {
                            RankingUiState.RealTimeResult(
                                displayText = "+ ${it.text}",
                                text = it.text,
                                url = it.url,
                                openRealTimeSearch = listener::openRealTimeSearch
                            )
                        },
                        newsResult = rawItem.relatedInfo.newsResult?.let {
                            RankingUiState.NewsResult(
                                title = it.title,
                                cpName = it.cpName,
                                contentId = it.contentId,
                                serviceId = it.serviceId,
                                openNews = { contentId, serviceId, from -> listener.openNews(serviceId, contentId, from) }
                            )
                        }
                    ),
                    openSearchResult = listener::openSearchResult
                )
            },
            helpLink = RankingUiState.HelpLink(
                url = "https://help.example/article/H000014290",
                openLink = listener::openLink,
            )
        )
    }

    fun makeTrendAnnounceUiState(
        trendAnnounce: TrendSearchWordRanking.TrendAnnounce?,
        listener: RelatedWordClickHandler,
    ): TrendAnnounceUiState? {
        // Returns null when there is no announce, so the page can leave that section out.
        return trendAnnounce?.let { domain ->
            TrendAnnounceUiState(
                cId = domain.cId,
                announces = domain.announces.map {
                    val onSelect = it.url
                    // An announce with no url becomes plain Text with no click action; one with a
                    // url becomes a Link that opens through listener.openLink.
                    if (onSelect == null) {
                        TrendAnnounceUiState.Announce.Text(
                            title = it.title
                        )
                    } else {
                        TrendAnnounceUiState.Announce.Link(
                            title = it.title,
                            url = onSelect,
                            openLink = listener::openLink
                        )
                    }
                }
            )
        }
    }

    fun makeTrendLiveUiState(
        trendLive: TrendSearchWordRanking.TrendLive?,
        listener: RelatedWordClickHandler,
    ): TrendLiveUiState? {
        // Returns null when there is no live data; the image and search callbacks go to the same
        // listener as the ranking.
        return trendLive?.let { domain ->
            TrendLiveUiState(
                word = domain.word,
                wordAId = domain.wordAId,
                searchUrl = domain.searchUrl,
                openSearchResult = listener::openSearchResult,
                title = domain.title,
                titleAId = domain.titleAId,
                imageUrl = domain.imageUrl,
                imageCredit = domain.imageCredit,
                imageLinkUrl = domain.imageLinkUrl,
                openImageLink = listener::openImageLink,
                chartWord = domain.chartWord,
                chart = domain.chart,
                relatedInfos = domain.relatedInfos?.let {
                    // Text and Image entries open their linkUrl in the browser, ShannonArticle
                    // entries become Text items that open article detail, and mapNotNull drops any
                    // subtype matched by else.
                    it.mapNotNull {
                        when (it) {
                            is TrendSearchWordRanking.TrendLive.RelatedInfo.Text -> {
                                TrendLiveUiState.LiveItem.Text(
                                    openRelatedInfo = listener::openRelatedInfo,
                                    event = NavigateToBrowser(
                                        url = it.linkUrl,
                                    ),
                                    title = it.title,
                                    text = it.text,
                                    cpName = it.cpName,
                                    aId = it.aId,
                                    url = it.linkUrl,
                                )
                            }
                            is TrendSearchWordRanking.TrendLive.RelatedInfo.Image -> {
                                TrendLiveUiState.LiveItem.Image(
                                    openRelatedInfo = listener::openRelatedInfo,
                                    event = NavigateToBrowser(
                                        url = it.linkUrl
                                    ),
                                    cpName = it.cpName,
                                    imageUrl = it.imageUrl,
                                    aId = it.aId,
                                    url = it.linkUrl,
                                )
                            }
                            is TrendSearchWordRanking.TrendLive.RelatedInfo.ShannonArticle -> {
                                // The article is shown with the Text layout but carries serviceId
                                // and contentId, with title and aId null and From.LIVE marking
                                // where it was opened.
                                TrendLiveUiState.LiveItem.Text(
                                    openRelatedInfo = listener::openRelatedInfo,
                                    event = NavigateToShannonArticleDetail(
                                        serviceId = it.serviceId,
                                        contentId = it.contentId,
                                        from = NavigateToShannonArticleDetail.From.LIVE
                                    ),
                                    title = null,
                                    text = it.text,
                                    cpName = it.cpName,
                                    aId = null,
                                    serviceId = it.serviceId,
                                    contentId = it.contentId,
                                )
                            }
                            else -> null
                        }
                    }.takeUnless { it.isEmpty() }
                },
            )
        }
    }

    /**
     * Announce and live state may each be null, while ranking state is always built; all callbacks
     * point at the same listener.
     */
    fun makeTrendRankingUiState(
        trendSearchWordRanking: TrendSearchWordRanking,
        listener: RelatedWordClickHandler,
    ): TrendPageUiState {
        return TrendPageUiState(
            trendAnnounceUiState = makeTrendAnnounceUiState(
                trendSearchWordRanking.trendAnnounce,
                listener
            ),
            trendLiveUiState = makeTrendLiveUiState(trendSearchWordRanking.trendLive, listener),
            rankingUiState = makeRankingUiState(trendSearchWordRanking.trendRanking, listener),
            openSearch = listener::openSearch,
        )
    }

    /**
     * Picks the source for the word sheet; the isFromTrendLive flag wins, and rank is ignored when
     * it is true.
     */
    internal fun makeTrendInfoUiState(
        trendRankingUiState: TrendPageUiState,
        isFromTrendLive: Boolean,
        rank: Int?,
        listener: RelatedWordClickHandler,
    ): TrendWordUiState? {
        return when {
            isFromTrendLive -> {
                // from live
                trendRankingUiState.trendLiveUiState?.let {
                    prepareTrendInfoUiStateFromLiveForLoading(
                        it,
                        listener
                    )
                }
            }
            // Rejects a missing rank or one outside 1..size; with 10 words, ranks 0 and 11 give
            // null and rank 10 opens the last word.
            rank == null || (1..trendRankingUiState.rankingUiState.searchWords.size).contains(rank).not() -> {
                // outside of range
                null
            }
            else -> {
                // from ranking
                prepareTrendInfoUiStateFromRankingForLoading(
                    trendRankingUiState.rankingUiState.searchWords,
                    rank,
                    listener
                )
            }
        }
    }
}
