/*
 * Declares the all tab's page as the presenter sees it. A few read-only properties report its
 * state, each set method takes one part of the stream, and the open, show and select methods carry
 * out what a tapped row asks for. Most parts arrive as nullable values. The interface fixes no
 * order of calls, so any sequence such as preparing, setting parts and notifying belongs to the
 * implementing page.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.CampaignList
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.shannon.DetailVideo
import jp.co.weltalin.android.yjtop.video.VideoAdData
import jp.co.weltalin.android.yjtop.video.VideoPlayerView

/** The all tab's page as [AllPresenter] drives it: the stream's parts to show, and the screens its rows open. */
interface AllView {
    val isUserVisible: Boolean
    val spanCount: Int
    val isTabVisible: Boolean
    val videoViews: List<VideoPlayerView>
    /**
     * Hands out the page's Fragment for callers that need one from the framework.
     */
    val fragment: Fragment
    val isAdapterHasItems: Boolean

    fun prepareUpdate()
    fun setAutoPlayEnabled(isAutoPlay: Boolean)
    fun setTopics(topics: TopicsHeadLine?)
    fun setTopicsError(isError: Boolean)
    fun setTopicsAds(topicsAdList: List<AdData>?)
    fun setTopLinks(list: List<TopLink>?)
    fun setArticles(articles: List<QuriosityArticle>?)
    fun setEndOfList(isEnd: Boolean)
    fun setDigests(digests: List<QuriosityDigest>?)
    fun setCampaigns(campaignList: CampaignList?)
    /**
     * These are the first slot's recommended items and coupon. The two setSecond methods below
     * carry the same data for the second slot, which StbItem tells apart by its position type.
     */
    fun setStbXreco(stb1Xreco: StbXreco?)
    fun setStbCoupon(stb1Coupon: StbCoupon?)
    fun setSecondStbXreco(stb2Xreco: StbXreco?)
    fun setSecondStbCoupon(stb2Coupon: StbCoupon?)
    fun setFollowStock(followStock: FollowStock?)
    fun setTrendRanking(trendRanking: TrendRanking?)
    /**
     * Unlike the other stream parts, the in-feed ad list cannot be null, so a caller with no ads
     * passes an empty list.
     */
    fun setAds(ydnList: List<AdData>)
    fun setStbReplacementAds(stb1List: List<AdData>?)
    fun setSlotVariationAds(userVariationAdList: List<AdData>?)
    fun setGoogleAds(googleAdList: List<GoogleAd>?)
    fun setTabAppeal(info: TabAppealInfo?)
    fun setSwipeBackAds(swipeBackAdList: List<AdData>?)
    fun setSwipeBackAdLoaded(isLoaded: Boolean)
    fun clearSwipeBackAds()
    /**
     * The flag tells the page whether this update touched the Quriosity content or only the other
     * parts.
     */
    fun notifyUpdated(isUpdatedQuriosity: Boolean)
    fun setFooterType(footerViewType: Int)
    fun onQuriosityUpdated()
    fun removeDislikedContents()
    fun resetStream()
    fun reload()
    fun hasFollowModule(): Boolean
    fun screenCount(): Int
    fun isAdEnabled(): Boolean
    fun shouldSkipAdLoad(): Boolean
    fun isSwipeBackAdEnabled(): Boolean

    /**
     * Kotlin lets no override restate these defaults, so every implementation gets a missing
     * shannonId as null and a missing openBrowser flag as false.
     */
    fun openArticle(url: String, shouldAddVisitedList: Boolean, shannonId: String? = null)
    fun openBrowser(url: String, shouldAddVisitedList: Boolean = false)
    /**
     * Differs from openDetailArticle only by the Quriosity bucket list it passes along.
     */
    fun openArticleDetail(url: String, contentId: String, serviceId: String, startFrom: String, video: DetailVideo?, quriosityBucketList: List<String>?)
    fun openOptimizedArticle(url: String, contentId: String, serviceId: String, startFrom: String)
    fun openDetailArticle(url: String, contentId: String, serviceId: String, startFrom: String, video: DetailVideo?)
    fun openTopicsDetail(headLineId: String, headlineShareUrl: String)
    fun openTopicsList()
    fun openFollowStock()
    fun openSearchTheme(themeId: String)
    fun openSearchThemeDetail(url: String)
    /**
     * Any of the location's parts may be null, and the implementation decides how to open a
     * partial one.
     */
    fun openLocationUrl(uri: Uri?, lat: String?, lon: String?)
    fun openExternalApp(url: String)
    fun openSetting(type: Int)
    fun openCampaignUrl(url: String)
    fun markAsRead(contentId: String)
    fun showShareMenu(title: String, url: String, cpName: String?)
    fun showDislikeMenu(index: Int, item: QuriosityItem)
    fun showAdMuteMenu(data: VideoAdData, muteText: String)
    fun showTooltip(view: View)
    fun showTabUnavailable(tabId: String?)
    fun switchTab(category: StreamCategory)
    fun scrollToTop()
    fun setBannerShown(didShow: Boolean)
    fun openLoginScreen()
    fun openUrl(url: String)
    fun handleUrl(url: String)
    fun isAdapterEmpty(): Boolean
    fun isLoadingMore(): Boolean
    fun setLoadError(isError: Boolean)
    fun setRefreshError(isError: Boolean)
    fun selectCategory(category: StreamCategory)
    fun selectTab(tab: Int)
    fun switchToTabbar()
    fun removeItem(contentId: String?)
    fun openCameraSearch(fr: String)
    fun trackView(view: View)
    fun openTabEdit(guideTabId: String?)
    fun stopLoading()
    fun scrollToLastItem()
}
