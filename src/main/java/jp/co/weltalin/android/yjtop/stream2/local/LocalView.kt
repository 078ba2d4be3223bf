/*
 * Gives the page one setter for each kind of data the presenter gathers: links, the tool page,
 * articles, ads, followed articles and agendas. It also gives the page's loading and timeline
 * state, and the two queries the presenter asks before it acts.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TopLink

/** The local tab's page as [LocalPresenter] drives it. */
interface LocalView {
    fun isActive(): Boolean
    fun showLoading()
    /**
     * info may be null even when shouldShowInfo is true, because the type allows it.
     */
    fun setTimelineState(hasArticles: Boolean, shouldShowInfo: Boolean, info: String?)
    fun setTopLinks(topLinks: List<TopLink>)
    fun setLocalTopLinks(topLinks: List<TopLink>)
    /**
     * Takes the whole response, so the page decides what to show when it has no body.
     */
    fun setLocalToolContents(toolContents: Response<LocalToolContents>)
    /**
     * Sidekick articles come in through their own setter, separate from the main list's
     * setArticles.
     */
    fun setSideKickArticles(articles: List<QuriosityArticle>)
    fun setArticles(articles: List<QuriosityArticle>)
    fun setFirstLoad(isFirstLoad: Boolean)
    fun setFollowArticles(articles: List<FollowFeedArticle>)
    fun setLuigi(luigi: Luigi)
    fun setAds(adDataList: List<AdData>)
    fun setTimelineUpdated(isUpdatedTimeline: Boolean)
    fun onTimelineUpdated()
    fun setLoadState(loadState: Int)
    fun isFontSizeEnabled(): Boolean
    /**
     * Whether the device is a tablet is passed with the size, so the page can size its text for
     * each.
     */
    fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean)
}
