package jp.co.weltalin.android.yjtop.stream2.all

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.bucket.AllTabDislikeBucket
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
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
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
 * The all tab's rows. [AllPresenter] sets the stream's parts and then [setQuriosityUpdated] lays them
 * out: the second-level links, the topics headlines, the digests, then the recommended articles
 * with an in-feed ad wherever the last [AD_WINDOW] rows hold none; contents the user marked "not
 * interested" are left out. The rows are the feed's built
 * rows; a tap goes to [listener], and binding the last rows asks for the next page.
 */
class AllFragmentAdapter(
    private val context: Context,
    private val serviceLogger: ServiceLogger2<AllScreen>,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** What the rows report to the presenter. */
    interface Listener {
        fun isVisibleToUser(): Boolean
        fun onFollowStockArticleMenu(article: FollowStockEntryArticle, entityIndex: Int)
        fun onSearchThemeClick(themeId: String, searchThemeDetailUrl: String)
        fun onDislikeMenu(index: Int, item: QuriosityItem)
        fun onFollowStockMoreClick()
        fun onFollowStockLinkClick(url: String)
        fun onStbXrecoClick(url: String)
        fun onArticleClick(article: QuriosityArticle)
        fun onStbCouponClick(url: String)
        fun onTabAppealShown()
        fun onTabAppealClose()
        fun onTopicsHeadLineClick(headLine: TopicsHeadLine.HeadLine, timeStamp: Long)
        fun onTopicsMoreClick()
        fun onFollowStockArticleClick(article: FollowStockEntryArticle)
        fun onDigestMenu(digest: QuriosityDigest)
        fun onTopicsShown()
        fun onCrossUseClick(url: String)
        fun onTooltipTarget(itemView: View)
        fun onTabAppealLinkClick(url: String)
        fun onCampaignUrlClick(url: String)
        fun onStreamShown()
        fun onTopicsTitleClick()
        fun hostFragment(): Fragment
        fun videoController(): VideoEventListener
        fun onAdUrlClick(url: String)
        fun onCampaignClick(campaign: Campaign)
        fun onTabAppealClick()
        fun onDigestClick(digest: QuriosityDigest)
        fun onFollowStockUpdated(updateTime: Long)
        fun onTopicsMenu(headLine: TopicsHeadLine.HeadLine)
        fun onReloadClick()
        fun onFollowStockEditClick()
        fun onTopLinkClick(topLink: TopLink)
        fun onSportsGameClick(data: FollowStockEntrySportsGameDetail)
        fun onVideoAdClick(adData: VideoAdData)
        fun onOptOutClick(optOutUrl: String)
        fun onLoadNextPage()
        fun onFollowStockEditMenu(edit: FollowStockEntryEdit, entityIndex: Int)
        fun onGoogleAdOptOutClick(optOutUrl: String)
        fun onArticleMenu(article: QuriosityArticle)
    }

    var fontSize: FontSizeType = FontSizeType.DEFAULT
        private set
    private var isTablet = false
    private var compactLayout = true
    private var singleColumn = false

    private var topLinks: List<TopLink> = emptyList()
    private var topics: TopicsHeadLine? = null
    private var topicsAds: List<AdData> = emptyList()
    private var articles: List<QuriosityArticle> = emptyList()
    private var digests: List<QuriosityDigest> = emptyList()
    private var ads: List<AdData> = emptyList()
    private var campaigns: CampaignList? = null
    private var googleAds: List<GoogleAd> = emptyList()
    private var followStock: FollowStock? = null
    private var tabAppeal: TabAppealInfo? = null
    private var swipeBackAds: List<AdData> = emptyList()
    private var stbReplacementAds: List<AdData> = emptyList()
    private var slotVariationAds: List<AdData> = emptyList()
    private var stb1Coupon: StbCoupon? = null
    private var stb1Xreco: StbXreco? = null
    private var stb2Coupon: StbCoupon? = null
    private var stb2Xreco: StbXreco? = null
    private var footerViewType = 0
    private var isLoadError = false
    private var isRefreshError = false
    private var isBannerShown = false
    private var isAutoPlay = false
    private var isLoading = false
    private var isPaused = false

    private var items: List<Any> = emptyList()

    val isEmpty: Boolean get() = items.isEmpty()

    val isLoadingMore: Boolean get() = isLoading

    fun hasItems(): Boolean = items.isNotEmpty()

    fun hasFollowModule(): Boolean = followStock?.showModule() == true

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

    fun setTopLinks(list: List<TopLink>?) {
        topLinks = list.orEmpty()
    }

    fun setTopicsHeadLine(topics: TopicsHeadLine?) {
        this.topics = topics
    }

    fun setTopicsAds(list: List<AdData>?) {
        topicsAds = list.orEmpty()
    }

    fun setQuriosityArticles(list: List<QuriosityArticle>?) {
        articles = list.orEmpty().toList()
    }

    fun setQuriosityDigests(list: List<QuriosityDigest>?) {
        digests = list.orEmpty().toList()
    }

    fun setYdnAds(list: List<AdData>) {
        ads = list
    }

    fun setGoogleAds(list: List<GoogleAd>?) {
        googleAds = list.orEmpty()
    }

    fun setCampaigns(list: CampaignList?) {
        campaigns = list
    }

    fun setFollowStock(followStock: FollowStock?) {
        this.followStock = followStock
    }

    fun setTabAppeal(info: TabAppealInfo?) {
        tabAppeal = info
    }

    fun setSwipeBackAds(list: List<AdData>?) {
        swipeBackAds = list.orEmpty()
    }

    fun setStb1Ads(list: List<AdData>?) {
        stbReplacementAds = list.orEmpty()
    }

    fun setUserVariationAds(list: List<AdData>?) {
        slotVariationAds = list.orEmpty()
    }

    fun setStb1Coupon(coupon: StbCoupon?) {
        stb1Coupon = coupon
    }

    fun setStb1Xreco(xreco: StbXreco?) {
        stb1Xreco = xreco
    }

    fun setStb2Coupon(coupon: StbCoupon?) {
        stb2Coupon = coupon
    }

    fun setStb2Xreco(xreco: StbXreco?) {
        stb2Xreco = xreco
    }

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
        items = buildItems()
        serviceLogger.screen.linkBuilder.setRowCount(items.size)
        notifyDataSetChanged()
        if (listener.isVisibleToUser() && items.isNotEmpty()) listener.onStreamShown()
    }

    fun stopLoading() {
        isLoading = false
    }

    /** The stream is emptied (a new one comes). */
    fun reset() {
        articles = emptyList()
        digests = emptyList()
        ads = emptyList()
        items = buildItems()
        notifyDataSetChanged()
    }

    /** Lays the rows out again with the parts it holds. */
    fun reload() {
        items = buildItems()
        notifyDataSetChanged()
    }

    fun removeItem(contentId: String?) {
        val before = items.size
        items = items.filterNot { it is QuriosityItem && it.contentId == contentId }
        if (items.size != before) notifyDataSetChanged()
    }

    fun removeDislikedContents() {
        val disliked = DomainRegistry.getInstance().preferenceRepositories.dislike().dislikedContentIds()
        disliked.forEach { removeItem(it) }
    }

    fun onDislike(item: QuriosityItem) {
        DomainRegistry.getInstance().preferenceRepositories.dislike().addDislike(item.contentId)
        removeItem(item.contentId)
    }

    fun muteItem(data: VideoAdData, muteText: String) {
        items = items.filterNot { it is AdData && it.data.landingPageUrl == data.landingUrl() }
        notifyDataSetChanged()
    }

    /** A half-width row (a text headline of the topics) on a wide screen of two columns. */
    fun isSingleSpan(position: Int): Boolean =
        !compactLayout && !singleColumn && (items.getOrNull(position) as? TopicsHeadLine.HeadLine)?.isWideImage == false

    /** A row may be marked "not interested" in the dislike experiment's bucket, when it has a content id. */
    private fun canDislike(item: QuriosityItem): Boolean =
        DomainRegistry.getInstance().bucketService.isActive(AllTabDislikeBucket.NEGATIVE) && item.contentId.isNotEmpty()

    private fun buildItems(): List<Any> {
        val disliked = DomainRegistry.getInstance().preferenceRepositories.dislike().dislikedContentIds().toSet()
        val rows = mutableListOf<Any>()
        rows.addAll(topLinks)
        topics?.headLineLists?.firstOrNull()?.let { rows.addAll(it.headLines) }
        rows.addAll(topicsAds)
        rows.addAll(digests.filter { it.contentId !in disliked })
        val adQueue = ArrayDeque(stbReplacementAds + ads + slotVariationAds)
        articles.filter { it.contentId !in disliked }.forEach { article ->
            rows.add(article)
            if (adQueue.isNotEmpty() && rows.takeLast(AD_WINDOW).none { it is AdData }) rows.add(adQueue.removeFirst())
        }
        return rows
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is QuriosityArticle -> if (item.isVideo || (item.selectionImage?.let { it.width > it.height } == true)) 1 else 0
        is QuriosityDigest -> if (digests.indexOf(item) == 0 && item.imageL != null) 10 else 12
        is TopLink -> when (item.type) {
            TopLink.Type.TEXT_AND_SMALL_IMAGE -> 21
            TopLink.Type.TEXT_AND_LARGE_IMAGE, TopLink.Type.LARGE_IMAGE -> 22
            else -> 20
        }
        is TopicsHeadLine.HeadLine -> if (item.isWideImage) 41 else 40
        is AdData -> 31
        else -> error("Unexpected data$item")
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
            31 -> YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.CENTER)
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val visitedList = VisitedList.getInstance()
        val item = items[position]
        when (holder) {
            is QuriosityViewHolder -> {
                holder.bindArticle(item as QuriosityArticle, visitedList)
                holder.setDislikeVisible(canDislike(item))
                holder.setStreamDislikeListener { listener.onDislikeMenu(holder.bindingAdapterPosition, it) }
                holder.setOnArticleClickListener(object : QuriosityView.ArticleClickListener {
                    override fun onArticleClick(article: QuriosityArticle) = listener.onArticleClick(article)

                    override fun onArticleLongClick(article: QuriosityArticle) = listener.onArticleMenu(article)
                })
            }
            is QuriosityDigestViewHolder -> {
                holder.index = digests.indexOf(item)
                holder.bindDigest(item as QuriosityDigest, visitedList, false)
                holder.applyDislikeVisibility(canDislike(item), false)
                holder.setStreamDislikeListener { listener.onDislikeMenu(holder.bindingAdapterPosition, it) }
                holder.setOnDigestClickListener(object : QuriosityDigestView.DigestListener {
                    override fun onDigestClick(item: QuriosityDigest) = listener.onDigestClick(item)

                    override fun onDigestLongClick(item: QuriosityDigest) = listener.onDigestMenu(item)
                })
            }
            is TopLink2ndViewHolder -> {
                holder.bindLink(item as TopLink)
                holder.setClickListener { _, topLink -> listener.onTopLinkClick(topLink) }
            }
            is TopicsViewHolder -> {
                holder.bind(item as TopicsHeadLine.HeadLine, visitedList, false, false)
                holder.setListener(object : AbsTopicsArticleView.Listener {
                    override fun onClick(headLine: TopicsHeadLine.HeadLine) =
                        listener.onTopicsHeadLineClick(headLine, topics?.timeStamp ?: 0L)

                    override fun onMenuClick(headLine: TopicsHeadLine.HeadLine) = listener.onTopicsMenu(headLine)
                })
            }
            is YdnViewHolder -> {
                holder.bind((item as AdData).data, visitedList, false, DomainRegistry.getInstance().loginService.isLoggedIn)
                holder.setClickListener(object : AdClickListener2 {
                    override fun onBannerClick(data: YdnAdData) = data.landingPageUrl?.let { listener.onAdUrlClick(it) } ?: Unit

                    override fun onUrlClicked(url: String) = listener.onAdUrlClick(url)

                    override fun onInfoClicked(data: YdnAdData) = Unit

                    override fun onMuteClicked(data: YdnAdData, muteText: String) = Unit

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

    companion object {
        /** An in-feed ad goes in only where the last rows (this many) hold none. */
        const val AD_WINDOW = 6
        /** Binding one of the last rows (this many) asks for the next page. */
        const val LOAD_MORE_ROWS = 3
    }
}
