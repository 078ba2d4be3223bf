package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.domain.model.Campaign
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetail
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler

/**
 * The all tab's list as its row presenter ([AllAdapterPresenter]) and its rows drive it ([AllAdapter]): the
 * rows are laid out again ([refreshItems]) or one row is bound again, and the rows' taps come here (the trend ranking
 * row's too).
 */
interface CarouselView : AdEventHandler, TrendRankingView {
    fun refreshItems()
    fun notifyItemChanged(position: Int)
    /** A row's "not interested" (a stream item) or its undo (its placeholder). */
    fun onDislike(item: Any)

    fun onCarouselAdClick(position: Int, adPosition: Int, url: String)
    fun onCarouselLinkClick(url: String)
    fun onCarouselOptOutClick(optOutUrl: String)
    fun onCarouselAdMute(data: YdnAdData, muteText: String)
    fun onCarouselAdEvent(position: Int)
    fun onDynamicCarouselAdClick(position: Int, adPosition: Int, url: String)
    fun onDynamicCarouselLinkClick(url: String)
    fun onDynamicCarouselOptOutClick(optOutUrl: String)
    fun onDynamicCarouselAdMute(data: YdnAdData, muteText: String)
    fun onDynamicCarouselAdEvent(position: Int)

    fun onCampaignClick(campaign: Campaign)
    fun onStbXrecoClick(url: String)
    fun onStbCouponClick(url: String)
    fun onTabAppealClick()
    fun onTabAppealClose()
    fun onFollowStockMoreClick()

    /** The follow module's cards: an article (its tap, its menu), an editorial, a game's score, another entry's link. */
    fun onFollowStockArticleClick(article: FollowStockEntryArticle)
    fun onFollowStockArticleMenu(article: FollowStockEntryArticle, entityIndex: Int)
    fun onFollowStockEditClick()
    fun onFollowStockEditMenu(edit: FollowStockEntryEdit, entityIndex: Int)
    fun onSportsGameClick(data: FollowStockEntrySportsGameDetail)
    fun onFollowStockLinkClick(url: String)
}
