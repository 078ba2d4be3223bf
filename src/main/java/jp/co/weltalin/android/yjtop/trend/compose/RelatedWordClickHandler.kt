package jp.co.weltalin.android.yjtop.trend.compose

import jp.co.weltalin.android.yjtop.trend.TrendUiEvent

/**
 * What the trend screen's items do when tapped (written from the calls of `TrendUiStateFactory`,
 * which hands these members to the UI states).
 */
interface RelatedWordClickHandler {
    fun reload()
    fun openSearch()
    fun openSearchResult(isFromTrendLive: Boolean, rank: Int?)
    fun openLink(url: String)
    fun openImageLink(url: String?)
    fun openRealTimeSearch(url: String)
    fun openRelatedInfo(event: TrendUiEvent)
    fun openNews(serviceId: String, contentId: String, from: TrendUiEvent.NavigateToShannonArticleDetail.From)
    fun clickBottomSheetRankPrevButton(currentRank: Int)
    fun clickBottomSheetRankNextButton(currentRank: Int)
    fun clickBottomSheetCloseButton()
    fun clickBottomSheetBrowserLink(url: String)
    fun clickBottomSheetRelatedWord(url: String)
}
