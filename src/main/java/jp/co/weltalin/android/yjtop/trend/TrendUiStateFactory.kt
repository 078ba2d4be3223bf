package jp.co.weltalin.android.yjtop.trend

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import jp.co.weltalin.android.yjtop.trend.TrendUiEvent.NavigateToBrowser
import jp.co.weltalin.android.yjtop.trend.TrendUiEvent.NavigateToShannonArticleDetail
import jp.co.weltalin.android.yjtop.trend.compose.RelatedWordClickHandler
import trendui.TrendAnnounceUiState
import trendui.TrendLiveUiState
import trendui.TrendPageUiState
import trendui.TrendRankingUiState
import trendui.TrendRankingUiState.Item
import urlutil.UrlBuilder

object TrendUiStateFactory {

    private fun prepareTrendInfoUiStateFromRankingForLoading(
        searchWords: List<Item>,
        rank: Int,
        listener: RelatedWordClickHandler,
    ): TrendUiState {
        // Rank is 1-based, so rank 3 reads index 2. makeTrendInfoUiState only calls this with a
        // rank in 1..size, so this index is valid there; any other rank throws.
        val item = searchWords[rank - 1]
        // Prev/next flags compare item.rank against the list size. This works because
        // makeRankingUiState sets each rank to its list position + 1. With 20 items, rank 1 has no
        // previous and rank 20 has no next.
        return TrendUiState(
            isPlaceToBePrepared = false,
            bottomSheetState = TrendUiState.BottomSheetUiState(
                rank = item.rank,
                searchWord = item.word,
                isTherePreviousRanking = item.rank > 1,
                isThereNextRanking = item.rank < searchWords.size,
                clickRankPrevButton = listener::clickBottomSheetRankPrevButton,
                clickRankNextButton = listener::clickBottomSheetRankNextButton,
                clickCloseButton = listener::clickBottomSheetCloseButton
            ),
            excitementGraphState = item.chartWord,
            newsSourceText = "",
            browserListItem = TrendUiState.RelatedSearchWordItem(
                searchWord = item.word,
                searchWordUrl = buildUrl(item.searchUrl, searchFr().trendBottomSheetBrowserLink),
                onRelatedWordClick = listener::clickBottomSheetBrowserLink
            ),
            relatedSearchWordItems = emptyList(),
            wordRelatedNewsState = TrendUiState.ChartUiState.Empty,
            webViewState = TrendUiState.WebViewUiState.Url(
                buildUrlWithInsts(
                    url = item.searchUrl,
                    searchFr().trendRanking
                )
            )
        )
    }

    private fun prepareTrendInfoUiStateFromLiveForLoading(
        trendLiveUiState: TrendLiveUiState,
        listener: RelatedWordClickHandler,
    ): TrendUiState {
        // A live entry has no rank. It uses rank 0 and disables both prev/next buttons, and unlike
        // the ranking path it sets isPlaceToBePrepared to true.
        return TrendUiState(
            isPlaceToBePrepared = true,
            bottomSheetState = TrendUiState.BottomSheetUiState(
                rank = 0,
                searchWord = trendLiveUiState.word,
                isTherePreviousRanking = false,
                isThereNextRanking = false,
                clickRankPrevButton = listener::clickBottomSheetRankPrevButton,
                clickRankNextButton = listener::clickBottomSheetRankNextButton,
                clickCloseButton = listener::clickBottomSheetCloseButton
            ),
            excitementGraphState = trendLiveUiState.chart,
            newsSourceText = "",
            browserListItem = TrendUiState.RelatedSearchWordItem(
                searchWord = trendLiveUiState.word,
                searchWordUrl = buildUrl(trendLiveUiState.searchUrl, searchFr().trendBottomSheetBrowserLink),
                onRelatedWordClick = listener::clickBottomSheetBrowserLink
            ),
            relatedSearchWordItems = emptyList(),
            wordRelatedNewsState = TrendUiState.ChartUiState.Empty,
            webViewState = TrendUiState.WebViewUiState.Url(
                buildUrlWithInsts(
                    url = trendLiveUiState.searchUrl,
                    searchFr().trendLive
                )
            )
        )
    }

    /**
     * Builds a new SearchFr from the app container on every call, so each URL below reads its fr
     * value at call time.
     */
    private fun searchFr() = SearchFr(DomainRegistry.getInstance())

    @Suppress("SameParameterValue")
    fun buildUrlWithInsts(url: String, frValue: String): String {
        // The web view URL carries insts=1 in addition to fr. The browser-link URL from buildUrl
        // carries fr only.
        val params = mapOf("fr" to frValue, "insts" to "1")
        return UrlBuilder.instance.build(url, params)
    }

    @Suppress("SameParameterValue")
    fun buildUrl(url: String, frValue: String): String {
        val params = mapOf("fr" to frValue)
        return UrlBuilder.instance.build(url, params)
    }

    fun makeRankingUiState(
        ranking: TrendSearchWordRanking.TrendRanking,
        listener: RelatedWordClickHandler,
    ): TrendRankingUiState {
        // Item ranks come from list order (index + 1), not from the source data. Bottom-sheet
        // navigation and the range check in makeTrendInfoUiState depend on this.
        return TrendRankingUiState(
            chartWord = ranking.chart,
            lastUpdateTime = ranking.lastUpdateTime,
            nextUpdateTime = ranking.nextUpdateTime,
            clickUpdateButton = listener::reload,
            items = ranking.rankings.mapIndexed { index, rawItem ->
                Item(
                    rank = index + 1,
                    word = rawItem.word,
                    chartWord = rawItem.chartWord,
                    searchUrl = rawItem.searchUrl,
                    rankStatus = rawItem.rankStatus,
                    relatedInfo = TrendRankingUiState.RelatedInfo(
                        realTimeResults = rawItem.relatedInfo.realTimeResults?.map {
                            // A null realTimeResults stays null rather than becoming an empty
                            // list. Each entry shows its text prefixed with "+ ", so "foo" becomes
                            // "+ foo".
                            TrendRankingUiState.RealTimeResult(
                                prefixedWord = "+ ${it.text}",
                                word = it.text,
                                wordUrl = it.url,
                                onClick = listener::openRealTimeSearch
                            )
                        },
                        news = rawItem.relatedInfo.newsResult?.let {
                            // A missing newsResult leaves news null.
                            TrendRankingUiState.News(
                                title = it.title,
                                cpName = it.cpName,
                                contentId = it.contentId,
                                serviceId = it.serviceId,
                                onClick = listener::openNews
                            )
                        }
                    ),
                    onSearchPageLinkClick = listener::openSearchResult
                )
            },
            footer = TrendRankingUiState.Footer(
                url = "https://help.example/article/H000014290",
                onClick = listener::openLink,
            )
        )
    }

    fun makeTrendAnnounceUiState(
        trendAnnounce: TrendSearchWordRanking.TrendAnnounce?,
        listener: RelatedWordClickHandler,
    ): TrendAnnounceUiState? {
        // Without announce data there is no announce state at all.
        return trendAnnounce?.let { domain ->
            TrendAnnounceUiState(
                cId = domain.cId,
                announces = domain.announces.map {
                    // An announce without a url becomes plain text with no click handler. One with
                    // a url becomes a link routed to openLink.
                    val onSelect = it.url
                    if (onSelect == null) {
                        TrendAnnounceUiState.Announce.Text(
                            title = it.title
                        )
                    } else {
                        TrendAnnounceUiState.Announce.Link(
                            title = it.title,
                            url = onSelect,
                            onClick = listener::openLink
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
        // Returns null when there is no live data, and makeTrendInfoUiState then returns null for
        // the live path.
        return trendLive?.let { domain ->
            TrendLiveUiState(
                word = domain.word,
                wordAId = domain.wordAId,
                searchUrl = domain.searchUrl,
                onSearchPageLinkClick = listener::openSearchResult,
                title = domain.title,
                titleAId = domain.titleAId,
                imageUrl = domain.imageUrl,
                imageCredit = domain.imageCredit,
                imageLinkUrl = domain.imageLinkUrl,
                onImageLinkClick = listener::openImageLink,
                chartWord = domain.chartWord,
                chart = domain.chart,
                relatedInfos = domain.relatedInfos?.let {
                    // Related-info subtypes not listed here map to null and are dropped. If none
                    // remain, or the source list is empty, relatedInfos becomes null instead of an
                    // empty list.
                    it.mapNotNull {
                        when (it) {
                            is TrendSearchWordRanking.TrendLive.RelatedInfo.Text -> {
                                TrendLiveUiState.RelatedInfoItem.TextItem(
                                    openRelatedInfo = listener::openRelatedInfo,
                                    uiEvent = NavigateToBrowser(
                                        url = it.linkUrl,
                                    ),
                                    title = it.title,
                                    text = it.text,
                                    cpName = it.cpName,
                                    articleId = it.aId,
                                    linkUrl = it.linkUrl,
                                )
                            }
                            is TrendSearchWordRanking.TrendLive.RelatedInfo.Image -> {
                                TrendLiveUiState.RelatedInfoItem.ImageItem(
                                    openRelatedInfo = listener::openRelatedInfo,
                                    uiEvent = NavigateToBrowser(
                                        url = it.linkUrl
                                    ),
                                    cpName = it.cpName,
                                    imageUrl = it.imageUrl,
                                    articleId = it.aId,
                                    linkUrl = it.linkUrl,
                                )
                            }
                            is TrendSearchWordRanking.TrendLive.RelatedInfo.ShannonArticle -> {
                                // A ShannonArticle reuses the text item but has no title or
                                // articleId. It navigates to the article detail by service and
                                // content id instead of by URL, and is tagged as coming from LIVE.
                                TrendLiveUiState.RelatedInfoItem.TextItem(
                                    openRelatedInfo = listener::openRelatedInfo,
                                    uiEvent = NavigateToShannonArticleDetail(
                                        shannonServiceId = it.serviceId,
                                        shannonContentId = it.contentId,
                                        from = NavigateToShannonArticleDetail.From.LIVE
                                    ),
                                    title = null,
                                    text = it.text,
                                    cpName = it.cpName,
                                    articleId = null,
                                    shannonServiceId = it.serviceId,
                                    shannonContentId = it.contentId,
                                )
                            }
                            else -> null
                        }
                    }.takeUnless { it.isEmpty() }
                },
            )
        }
    }

    fun makeTrendRankingUiState(
        trendSearchWordRanking: TrendSearchWordRanking,
        listener: RelatedWordClickHandler,
    ): TrendPageUiState {
        return TrendPageUiState(
            trendAnnounceState = makeTrendAnnounceUiState(
                trendSearchWordRanking.trendAnnounce,
                listener
            ),
            liveState = makeTrendLiveUiState(trendSearchWordRanking.trendLive, listener),
            ranking = makeRankingUiState(trendSearchWordRanking.trendRanking, listener),
            onSearchButtonClick = listener::openSearch,
        )
    }

    fun makeTrendInfoUiState(
        trendRankingUiState: TrendPageUiState,
        isFromTrendLive: Boolean,
        rank: Int?,
        listener: RelatedWordClickHandler,
    ): TrendUiState? {
        // The live flag takes precedence, and rank is ignored when it is set.
        return when {
            isFromTrendLive -> {
                // from live
                trendRankingUiState.liveState?.let {
                    prepareTrendInfoUiStateFromLiveForLoading(
                        it,
                        listener
                    )
                }
            }
            // Rejects a null rank, 0, negatives and anything past the last item before indexing.
            // An empty ranking gives the empty range 1..0, so every rank yields null.
            rank == null || (1..trendRankingUiState.ranking.items.size).contains(rank).not() -> {
                // outside of range
                null
            }
            else -> {
                // from ranking
                prepareTrendInfoUiStateFromRankingForLoading(
                    trendRankingUiState.ranking.items,
                    rank,
                    listener
                )
            }
        }
    }
}
