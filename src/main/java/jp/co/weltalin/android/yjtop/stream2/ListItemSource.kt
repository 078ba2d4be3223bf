package jp.co.weltalin.android.yjtop.stream2

import android.view.ViewGroup
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.stream2.ads.AdItemPresenter

/**
 * The rows of a tab's list (the local and extension tabs' modules): it keeps what the page hands it, makes the rows
 * ([updateItems]) and their holders, and the user-action logs of the rows.
 */
interface ListItemSource : AdItemPresenter {
    fun getItems(): List<ListItem<*>>
    fun getItem(position: Int): ListItem<*>
    fun getItemCount(): Int
    fun getItemViewType(position: Int): Int
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder
    fun onBindViewHolder(viewHolder: BaseFeedViewHolder, position: Int)
    /** Makes the rows anew from what it keeps: false when they did not change. */
    fun updateItems(): Boolean
    override fun isLoggedIn(): Boolean

    fun setTopLinks(list: List<TopLink>)
    fun setQuriosityArticles(list: List<QuriosityArticle>)
    fun setQuriosityDigests(list: List<QuriosityDigest>)
    fun setAdDataList(list: List<AdData>)
    fun setVideoTargetDevice(isVideoTargetDevice: Boolean)
    fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean)
    fun applyAdMute(nativeAd: YdnAdData, muteText: String)

    fun getArticleClickLog(article: QuriosityArticle): CustomEvent
    fun getArticleImpressionLog(article: QuriosityArticle): CustomEvent
    fun getDigestClickLog(digest: QuriosityDigest): CustomEvent
    fun getDigestImpressionLog(digest: QuriosityDigest): CustomEvent
}
