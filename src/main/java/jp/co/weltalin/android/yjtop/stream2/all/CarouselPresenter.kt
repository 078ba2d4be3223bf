/*
 * Declares the row presenter behind the all tab's list. The page's setters store each stream part
 * here, and the getters hand the parts back, wrapped as ListItem rows where a row needs one. The
 * rows are held as one List<Any> that mixes plain models, such as articles, digests and ads, with
 * ListItem wrappers, which is the shape ItemMerger.merge returns. The two default methods at the
 * end tie carousel rows to the login state and give them no saved state.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.os.Parcelable
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.CampaignList
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.ListItem

/**
 * What the all tab's list ([AllAdapter]) asks of its row presenter ([AllAdapterPresenter]): the parts of the
 * stream it keeps, the rows laid out from them ([setItems], [replaceWithAdItems]), each row's view type and holder,
 * and the rules the rows rest on (ad slots, digest layouts, "not interested").
 */
interface CarouselPresenter {
    fun getCount(): Int
    fun getItemViewType(position: Int): Int
    /**
     * Passes the lifecycle and view-model store owners so that a created holder can be given
     * scopes tied to the page's view.
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int, viewLifecycleOwner: LifecycleOwner, viewModelStoreOwner: ViewModelStoreOwner): BaseFeedViewHolder
    fun bindItem(viewHolder: BaseFeedViewHolder, position: Int)
    fun getItems(): List<Any>
    fun setItems(value: List<Any>)
    /**
     * Returns its result, so the caller decides whether that result goes on to setItems.
     */
    fun replaceWithAdItems(sorted: List<Any>): List<Any>
    fun indexOfContent(contentId: String): Int
    fun isLastPosition(position: Int): Boolean
    fun isStreamEnabled(): Boolean
    fun isEnabled(): Boolean
    fun setEnabled(h: Boolean)
    fun isLoggedIn(): Boolean

    fun setTopLinks(topLink2nd: List<TopLink>?)
    fun getTopLinks(): List<TopLink>
    fun setTopics(topics: TopicsHeadLine?)
    fun getHeadLines(): List<TopicsHeadLine.HeadLine>
    fun getTimeStamp(): Long
    fun hasWideFirstTopic(): Boolean
    fun setTopicsAdList(topicsAdList: List<AdData>?)
    fun getTopicsAdItem(): ListItem<*>?
    fun getTopicsAd(): AdData?
    fun setArticles(articles: List<QuriosityArticle>?)
    fun getArticles(): List<QuriosityArticle>
    fun setDislikeDigests(dislikeCount: Int, digests: List<QuriosityDigest>?)
    fun getDigestList(): List<QuriosityDigest>
    fun getDislikeCount(): Int
    /**
     * Nullable, so a caller must handle a digest that has no layout number.
     */
    fun getDigestLayoutNum(digest: QuriosityDigest): Int?
    fun isFirstTwoInDigests(digest: QuriosityDigest): Boolean
    /**
     * Unlike getDigestLayoutNum and isFirstTwoInDigests, these two take a list position instead of
     * a digest.
     */
    fun isNextDigestMedium(position: Int): Boolean
    fun isFirstDigestAt(position: Int): Boolean
    fun scrollToLargeDigest()

    fun isDislikeTarget(position: Int): Boolean
    fun canDislikeItem(item: QuriosityItem): Boolean
    fun onDislike(item: Any)
    fun isSpecialMode(): Boolean
    fun notifyDislikeUpdated()

    /**
     * Takes a nullable list, but getYdnAds returns a non-null one, so an implementation has to
     * turn a null input into some list.
     */
    fun setYdnAds(ydnList: List<AdData>?)
    fun getYdnAds(): List<AdData>
    fun hasRecentAd(): Boolean
    fun updateMuteText(ad: YdnAdData, muteText: String)
    fun setSponsoredAd(stb1List: List<AdData>?)
    /**
     * Returns Any?, so callers must check the row's type before using it.
     */
    fun getSponsoredAd(): Any?
    fun setGoogleAds(googleAdList: List<GoogleAd>?)
    fun getGoogleAds(): List<GoogleAdItem>
    fun setSwipeBackAd(swipeBackAdList: List<AdData>?)
    fun getSwipeBackAd(): AdData?
    fun setPendingContentId(contentId: String?)
    fun getPendingContentId(): String?
    fun isPendingContentValid(): Boolean
    fun clearPendingState()
    fun setAdShown(didShow: Boolean)

    fun setCampaigns(campaignList: CampaignList?)
    fun getCampaignItems(): List<CampaignItem>
    fun setTabAppealInfo(info: TabAppealInfo?)
    fun getTabAppeal(): TabAppealItem?
    fun setFirstStbXreco(xreco: StbXreco?)
    fun setFirstStbCoupon(coupon: StbCoupon?)
    fun setSecondStbXreco(xreco: StbXreco?)
    fun setSecondStbCoupon(coupon: StbCoupon?)
    /**
     * Either slot may have no row, hence the nullable results. The log builders below take a row
     * and return its screen logs.
     */
    fun getFirstStbHolder(): StbItem<*>?
    fun getSecondStbHolder(): StbItem<*>?
    fun createStbScreenItems(item: StbItem<*>): List<AllScreen.StbLog>
    fun setFollowStock(followStock: FollowStock?)
    fun getFollowStockItem(): FollowStockItem?
    fun createFollowStockItems(item: FollowStockItem): List<AllScreen.FollowStockCardLog>
    fun createFollowStockEntityItems(item: FollowStockItem): List<AllScreen.FollowStockEntityLog>

    /** Whether a carousel row's user is signed in (its ad may be muted). */
    fun getCarouselConfig(): Boolean = isLoggedIn()

    /** The state a carousel row kept at [position]; the rows keep none across binds here. */
    fun getCarouselState(position: Int): Parcelable? = null
}
