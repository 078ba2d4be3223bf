package jp.co.weltalin.android.yjtop.stream2.extension

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.TopLink

/** The extension tab's page as [ExtensionPresenter] drives it. */
interface ExtensionView {
    fun isUserVisible(): Boolean
    val isDefaultFontScale: Boolean
    /** The rows are made anew from what was handed over. */
    fun refresh()
    fun canLoadMore(): Boolean
    fun addArticles(articles: List<QuriosityArticle>)
    fun addTopLinks(topLink2ndList: List<TopLink>)
    fun addAds(adDataList: List<AdData>)
    fun applyFontSize(fontSizeType: FontSizeType, isTablet: Boolean)
    fun addComic(comic: Comic)
    fun setVideoTargetDevice(isVideoTargetDevice: Boolean)
    fun notifyQuriosityUpdated(isUpdatedQuriosity: Boolean)
    fun addDigests(list: List<QuriosityDigest>)
    fun setFooterViewType(footerViewType: Int)
    fun scrollToTop()
    fun logPageView(hasArticles: Boolean, lvtMillis: Long, userInfo: String?)
    /** The last row is bound again, so a list that got shorter asks for the next page. */
    fun reloadList()
}
