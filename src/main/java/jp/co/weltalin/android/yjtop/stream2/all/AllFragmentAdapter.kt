package jp.co.weltalin.android.yjtop.stream2.all

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.Campaign
import jp.co.weltalin.android.yjtop.domain.model.CampaignList
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetail
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.stream2.all.trendranking.TrendRankingViewHolder
import jp.co.weltalin.android.yjtop.stream2.all.trendranking.TrendRankingViewModel
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener2
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityDigestViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityDigestView
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView
import jp.co.weltalin.android.yjtop.stream2.topics.TopicsViewHolder
import jp.co.weltalin.android.yjtop.stream2.topics.view.AbsTopicsArticleView
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndViewHolder
import jp.co.weltalin.android.yjtop.video.VideoAdData
import jp.co.weltalin.android.yjtop.video.VideoEventListener
import jp.co.weltalin.android.ads.data.YdnAdData

/**
 * The all tab's list, driven by its row presenter [AllAdapterPresenter] (made by its [AllAdapterModule]): what
 * [AllPresenter] sets is kept by the row presenter, and [setQuriosityUpdated] lays the rows out from it: the
 * second-level links, the tab appeal, the topics headlines and their ad, the follow module, the digests, the trend
 * ranking, the first cross-use slot (or the ad that fills it), the campaigns, then the recommended articles with an ad (in-feed, Google,
 * slot variation) wherever the last six rows hold none ([AllAdapterPresenter.hasRecentAd]), and the second cross-use
 * slot; back from an article, the swipe-back ad follows it. The row presenter gives each row its view type, swaps ads
 * for their rows and "not interested" contents for their placeholders; the stream's own rows are bound here, the
 * presenter's items by the presenter. A tap goes to [listener]; binding the last rows asks for the next page.
 */
class AllFragmentAdapter(
    private val context: Context,
    private val serviceLogger: ServiceLogger2<AllScreen>,
    private val listener: AllAdapter.Listener,
    module: AllAdapterModule = DefaultAllAdapterModule()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CarouselView {

    var fontSize: FontSizeType = FontSizeType.DEFAULT
        private set
    private var isTablet = false
    private var compactLayout = true
    private var singleColumn = false

    private val presenter: AllAdapterPresenter = module.createPresenter(this, this, context)

    private var slotVariationAds: List<AdData> = emptyList()
    private var footerViewType = 0
    private var isLoadError = false
    private var isRefreshError = false
    private var isBannerShown = false
    private var isAutoPlay = false
    private var isLoading = false
    private var isPaused = false

    private val items: List<Any> get() = presenter.getItems()

    val isEmpty: Boolean get() = items.isEmpty()

    val isLoadingMore: Boolean get() = isLoading

    fun hasItems(): Boolean = items.isNotEmpty()

    fun hasFollowModule(): Boolean = presenter.getFollowStockItem() != null

    fun setCompactLayout(compact: Boolean) {
        compactLayout = compact
    }

    fun setSingleColumn(singleColumn: Boolean) {
        this.singleColumn = singleColumn
    }

    fun updateFontSize(size: FontSizeType, isTablet: Boolean) {
        fontSize = size
        this.isTablet = isTablet
    }

    fun onPause() {
        isPaused = true
    }

    fun onResume() {
        isPaused = false
    }

    fun onVisibilityChanged() {
        if (listener.isVisibleToUser() && items.isNotEmpty()) listener.onStreamShown()
    }

    fun setTopLinks(list: List<TopLink>?) = presenter.setTopLinks(list)

    fun setTopicsHeadLine(topics: TopicsHeadLine?) = presenter.setTopics(topics)

    fun setTopicsAds(list: List<AdData>?) = presenter.setTopicsAdList(list)

    /** Contents marked "not interested" before are left out. */
    fun setQuriosityArticles(list: List<QuriosityArticle>?) {
        val disliked = dislikedContentIds()
        presenter.setArticles(list?.filterNot { it.contentId in disliked })
    }

    /** The digests without those marked "not interested" before, and how many those were. */
    fun setQuriosityDigests(list: List<QuriosityDigest>?) {
        val disliked = dislikedContentIds()
        val (left, kept) = list.orEmpty().partition { it.contentId in disliked }
        presenter.setDislikeDigests(left.size, list?.let { kept })
    }

    fun setYdnAds(list: List<AdData>) = presenter.setYdnAds(list)

    fun setGoogleAds(list: List<GoogleAd>?) = presenter.setGoogleAds(list)

    fun setCampaigns(list: CampaignList?) = presenter.setCampaigns(list)

    fun setFollowStock(followStock: FollowStock?) = presenter.setFollowStock(followStock)

    fun setTrendRanking(trendRanking: TrendRanking?) {
        presenter.trendRanking = trendRanking
    }

    fun setTabAppeal(info: TabAppealInfo?) = presenter.setTabAppealInfo(info)

    fun setSwipeBackAds(list: List<AdData>?) = presenter.setSwipeBackAd(list)

    fun setStb1Ads(list: List<AdData>?) = presenter.setSponsoredAd(list)

    fun setUserVariationAds(list: List<AdData>?) {
        slotVariationAds = list.orEmpty()
    }

    fun setStb1Coupon(coupon: StbCoupon?) = presenter.setFirstStbCoupon(coupon)

    fun setStb1Xreco(xreco: StbXreco?) = presenter.setFirstStbXreco(xreco)

    fun setStb2Coupon(coupon: StbCoupon?) = presenter.setSecondStbCoupon(coupon)

    fun setStb2Xreco(xreco: StbXreco?) = presenter.setSecondStbXreco(xreco)

    fun setFooterViewType(type: Int) {
        footerViewType = type
    }

    fun setLoadError(isError: Boolean) {
        isLoadError = isError
    }

    fun setRefreshError(isError: Boolean) {
        isRefreshError = isError
    }

    fun setBannerShown(didShow: Boolean) {
        isBannerShown = didShow
    }

    fun setAutoPlay(isAutoPlay: Boolean) {
        this.isAutoPlay = isAutoPlay
    }

    /** The parts set since the last layout are laid out; a new stream asks no page until it is shown. */
    fun setQuriosityUpdated(isUpdatedQuriosity: Boolean) {
        if (isUpdatedQuriosity) isLoading = false
        reload()
        if (listener.isVisibleToUser() && items.isNotEmpty()) listener.onStreamShown()
    }

    fun stopLoading() {
        isLoading = false
    }

    /** The stream is emptied (a new one comes). */
    fun reset() {
        presenter.setArticles(null)
        presenter.setDislikeDigests(0, null)
        presenter.setYdnAds(null)
        reload()
    }

    /** Lays the rows out again with the parts the row presenter holds. */
    fun reload() {
        presenter.setItems(buildItems())
        serviceLogger.screen.linkBuilder.setRowCount(items.size)
        notifyDataSetChanged()
    }

    override fun refreshItems() = reload()

    fun removeItem(contentId: String?) {
        val before = items.size
        presenter.setItems(items.filterNot { it is QuriosityItem && it.contentId == contentId })
        if (items.size != before) notifyDataSetChanged()
    }

    /** Contents marked "not interested" (their placeholders too) go. */
    fun removeDislikedContents() {
        val disliked = dislikedContentIds()
        presenter.setArticles(presenter.getArticles().filterNot { it.contentId in disliked })
        presenter.setDislikeDigests(presenter.getDislikeCount(), presenter.getDigestList().filterNot { it.contentId in disliked })
        reload()
    }

    /** "Not interested" (a stream item): the row shows its placeholder, whose undo (the placeholder) brings it back. */
    override fun onDislike(item: Any) = presenter.onDislike(item)

    fun muteItem(data: VideoAdData, muteText: String) {
        presenter.setItems(items.filterNot { it is AdData && it.data.landingPageUrl == data.landingUrl() })
        notifyDataSetChanged()
    }

    /** A half-width row (a text headline of the topics) on a wide screen of two columns. */
    fun isSingleSpan(position: Int): Boolean =
        !compactLayout && !singleColumn && (items.getOrNull(position) as? TopicsHeadLine.HeadLine)?.isWideImage == false

    private fun dislikedContentIds(): Set<String> =
        DomainRegistry.getInstance().preferenceRepositories.dislike().dislikedContentIds().toSet()

    private fun buildItems(): List<Any> {
        val rows = mutableListOf<Any>()
        rows.addAll(presenter.getTopLinks())
        presenter.getTabAppeal()?.let { rows.add(it) }
        rows.addAll(presenter.getHeadLines())
        (presenter.getTopicsAdItem() ?: presenter.getTopicsAd())?.let { rows.add(it) }
        presenter.getFollowStockItem()?.let { rows.add(it) }
        rows.addAll(presenter.getDigestList())
        presenter.trendRanking?.let { rows.add(it) }
        (presenter.getFirstStbHolder() ?: presenter.getSponsoredAd())?.let { rows.add(it) }
        rows.addAll(presenter.getCampaignItems())
        val ads = ArrayDeque(presenter.getYdnAds() + presenter.getGoogleAds() + slotVariationAds)
        presenter.getArticles().forEach { article ->
            rows.add(article)
            presenter.setItems(rows)
            if (ads.isNotEmpty() && !presenter.hasRecentAd()) rows.add(ads.removeFirst())
        }
        presenter.getSecondStbHolder()?.let { rows.add(it) }
        presenter.setItems(rows)
        val swipeBackAd = presenter.getSwipeBackAd()
        if (swipeBackAd != null && presenter.isPendingContentValid()) {
            rows.add(presenter.indexOfContent(presenter.getPendingContentId()!!) + 1, swipeBackAd)
            presenter.setAdShown(true)
        }
        return presenter.replaceWithAdItems(rows)
    }

    override fun getItemCount(): Int = presenter.getCount()

    /** The in-feed content video row is not built: a video article takes the wide row, a video digest the large one. */
    override fun getItemViewType(position: Int): Int = when (val type = presenter.getItemViewType(position)) {
        TYPE_VIDEO -> if (items[position] is QuriosityDigest) 10 else 1
        else -> type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> QuriosityViewHolder.create(inflater, parent, QuriosityViewHolder.LayoutType.NORMAL)
            1 -> QuriosityViewHolder.create(inflater, parent, QuriosityViewHolder.LayoutType.WIDE)
            10 -> QuriosityDigestViewHolder.create(inflater, parent, QuriosityDigestViewHolder.LayoutType.LARGE)
            11 -> QuriosityDigestViewHolder.create(inflater, parent, QuriosityDigestViewHolder.LayoutType.MIDDLE)
            12 -> QuriosityDigestViewHolder.create(inflater, parent, QuriosityDigestViewHolder.LayoutType.SMALL)
            20 -> TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.TEXT)
            21 -> TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_S)
            22 -> TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_L)
            40 -> TopicsViewHolder.create(inflater, parent, TopicsViewHolder.LayoutType.NORMAL)
            41 -> TopicsViewHolder.create(inflater, parent, TopicsViewHolder.LayoutType.WIDE)
            30, 91 -> YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.CENTER)
            31, 92 -> YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.WIDE)
            32, 61, 62 -> YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.TOP)
            else -> listener.hostFragment().let { presenter.createViewHolder(parent, viewType, it, it) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val visitedList = VisitedList.getInstance()
        when (val item = items[position]) {
            is ListItem<*> -> presenter.bindItem(holder as BaseFeedViewHolder, position)
            is TrendRanking -> (holder as TrendRankingViewHolder).setTrendRanking(item)
            is QuriosityArticle -> (holder as QuriosityViewHolder).let {
                it.bindArticle(item, visitedList)
                it.setDislikeVisible(presenter.canDislikeItem(item))
                it.setStreamDislikeListener { disliked -> listener.onDislikeMenu(it.bindingAdapterPosition, disliked) }
                it.setOnArticleClickListener(object : QuriosityView.ArticleClickListener {
                    override fun onArticleClick(article: QuriosityArticle) {
                        presenter.setPendingContentId(article.contentId)
                        listener.onArticleClick(article)
                    }

                    override fun onArticleLongClick(article: QuriosityArticle) = listener.onArticleMenu(article)
                })
            }
            is QuriosityDigest -> (holder as QuriosityDigestViewHolder).let {
                it.index = presenter.getDigestList().indexOf(item)
                it.bindDigest(item, visitedList, false)
                it.applyDislikeVisibility(presenter.canDislikeItem(item), false)
                it.setStreamDislikeListener { disliked -> listener.onDislikeMenu(it.bindingAdapterPosition, disliked) }
                it.setOnDigestClickListener(object : QuriosityDigestView.DigestListener {
                    override fun onDigestClick(item: QuriosityDigest) = listener.onDigestClick(item)

                    override fun onDigestLongClick(item: QuriosityDigest) = listener.onDigestMenu(item)
                })
            }
            is TopLink -> (holder as TopLink2ndViewHolder).let {
                it.bindLink(item)
                it.setClickListener { _, topLink -> listener.onTopLinkClick(topLink) }
            }
            is TopicsHeadLine.HeadLine -> (holder as TopicsViewHolder).let {
                it.bind(item, visitedList, false, false)
                it.setListener(object : AbsTopicsArticleView.Listener {
                    override fun onClick(headLine: TopicsHeadLine.HeadLine) =
                        listener.onTopicsHeadLineClick(headLine, presenter.getTimeStamp())

                    override fun onMenuClick(headLine: TopicsHeadLine.HeadLine) = listener.onTopicsMenu(headLine)
                })
            }
            is AdData -> (holder as YdnViewHolder).let {
                it.bind(item.data, visitedList, false, presenter.isLoggedIn())
                it.setClickListener(object : AdClickListener2 {
                    override fun onBannerClick(data: YdnAdData) = data.landingPageUrl?.let { url -> listener.onAdUrlClick(url) } ?: Unit

                    override fun onUrlClicked(url: String) = listener.onAdUrlClick(url)

                    override fun onInfoClicked(data: YdnAdData) = Unit

                    override fun onMuteClicked(data: YdnAdData, muteText: String) = setMuteData(data, muteText)

                    override fun onOptOutClicked(optoutUrl: String) = listener.onOptOutClick(optoutUrl)
                })
            }
        }
        (holder as? FontSizeChangeListener)?.applyFontSize(fontSize, isTablet)
        if (!isLoading && position >= items.size - LOAD_MORE_ROWS) {
            isLoading = true
            listener.onLoadNextPage()
        }
    }

    override fun onAdLinkClick(item: YdnAdItem) = item.data.landingPageUrl?.let { listener.onAdUrlClick(it) } ?: Unit

    override fun onHideAd(item: YdnAdItem) = Unit

    override fun onOptOutClick(optOutUrl: String) = listener.onOptOutClick(optOutUrl)

    override fun onOptOut(optOutUrl: String) = listener.onOptOutClick(optOutUrl)

    /** A muted ad's place shows its mute text. */
    override fun setMuteData(data: YdnAdData, muteText: String) = presenter.updateMuteText(data, muteText)

    override fun onCarouselAdClick(position: Int, adPosition: Int, url: String) = listener.onAdUrlClick(url)

    override fun onCarouselLinkClick(url: String) = listener.onAdUrlClick(url)

    override fun onCarouselOptOutClick(optOutUrl: String) = listener.onOptOutClick(optOutUrl)

    override fun onCarouselAdMute(data: YdnAdData, muteText: String) = setMuteData(data, muteText)

    override fun onCarouselAdEvent(position: Int) = Unit

    override fun onDynamicCarouselAdClick(position: Int, adPosition: Int, url: String) = listener.onAdUrlClick(url)

    override fun onDynamicCarouselLinkClick(url: String) = listener.onAdUrlClick(url)

    override fun onDynamicCarouselOptOutClick(optOutUrl: String) = listener.onOptOutClick(optOutUrl)

    override fun onDynamicCarouselAdMute(data: YdnAdData, muteText: String) = setMuteData(data, muteText)

    override fun onDynamicCarouselAdEvent(position: Int) = Unit

    override fun onCampaignClick(campaign: Campaign) = listener.onCampaignClick(campaign)

    override fun onStbXrecoClick(url: String) = listener.onStbXrecoClick(url)

    override fun onStbCouponClick(url: String) = listener.onStbCouponClick(url)

    override fun onTabAppealClick() = listener.onTabAppealClick()

    override fun onTabAppealClose() = listener.onTabAppealClose()

    override fun onFollowStockMoreClick() = listener.onFollowStockMoreClick()

    override fun onFollowStockArticleClick(article: FollowStockEntryArticle) = listener.onFollowStockArticleClick(article)

    override fun onFollowStockArticleMenu(article: FollowStockEntryArticle, entityIndex: Int) = listener.onFollowStockArticleMenu(article, entityIndex)

    override fun onFollowStockEditClick() = listener.onFollowStockEditClick()

    override fun onFollowStockEditMenu(edit: FollowStockEntryEdit, entityIndex: Int) = listener.onFollowStockEditMenu(edit, entityIndex)

    override fun onSportsGameClick(data: FollowStockEntrySportsGameDetail) = listener.onSportsGameClick(data)

    override fun onFollowStockLinkClick(url: String) = listener.onFollowStockLinkClick(url)

    override fun onSectionVisible(section: TrendRankingViewModel.Section) = serviceLogger.logView(section.link)

    override fun onSectionClick(targetView: View, link: LinkLog) = serviceLogger.logClick(link)

    override fun openTab(tabId: String, link: LinkLog) = listener.onTrendRankingTabClick(tabId)

    override fun openService(url: String, serviceId: String, contentId: String, link: LinkLog) =
        listener.onTrendRankingArticleClick(url, serviceId, contentId)

    override fun openBrowser(url: String, link: LinkLog) = listener.onTrendRankingLinkClick(url)

    companion object {
        /** Binding one of the last rows (this many) asks for the next page. */
        const val LOAD_MORE_ROWS = 3
        /** The row presenter's type of a video article or digest. */
        private const val TYPE_VIDEO = 60
    }
}
