/*
 * Adds to the common list source the setters for each kind of local data and the calls that remove
 * or insert rows by position.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.stream2.ListItemSource

/** The local tab's rows: besides a list's, the area's links, tool page, followed articles and questions. */
interface LocalItemSource : ListItemSource {
    fun removeItem(index: Int)
    /**
     * Returns null when the list has no such section.
     */
    fun findFirstSectionPosition(): Int?
    fun insertLuigiAgendaItems(): IntRange?
    fun isLastLuigiItem(item: LuigiAgendaItem): Boolean
    fun isSecondTopLink(link: TopLink): Boolean
    fun setTopLinksSecond(list: List<TopLink>)
    fun setToolContents(toolContentsResponse: Response<LocalToolContents>)
    fun setFollowFeedArticles(list: List<FollowFeedArticle>)
    fun setLuigi(luigi: Luigi)
    /**
     * Builds the log event for a tap on a followed article; the next call builds the event for its
     * impression.
     */
    fun getFollowArticleClickLog(article: FollowFeedArticle): CustomEvent
    fun getFollowArticleImpressionLog(article: FollowFeedArticle): CustomEvent
}
