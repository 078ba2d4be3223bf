package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityExtra
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList

/** A quriosity tab's page ([QuriosityFragment]) as its [QuriosityController] shows the stream in it. */
@JvmSuppressWildcards
interface QuriosityView2 {
    fun isUserVisible(): Boolean
    fun setVisibleState(visibility: Boolean)
    /** The footer's state: loading (-1), end of the list (-2), error (-3), last page (-4). */
    fun setStatusCode(statusCode: Int)
    fun onLoadRetry()
    /** Shows the tab's own section (its source) at the top. */
    fun loadSection()
    fun showArticles(articles: List<QuriosityArticle>)
    fun showExtras(adExtras: List<QuriosityExtra>)
    fun onLoadStart()
    fun showTopLinks(topLinks: List<TopLink>)
    fun showTrendPersons(trendPersons: TrendPersonList?)
    fun canLoadMore(): Boolean
    fun showAds(ads: AdList?)
    fun setRefreshing(refreshing: Boolean)
    /** Lays out the rows shown since the last call. */
    fun onRefresh()
    fun scrollToTop()
    fun onViewEvent(visible: Boolean, time: Long, itemId: String?)
}
