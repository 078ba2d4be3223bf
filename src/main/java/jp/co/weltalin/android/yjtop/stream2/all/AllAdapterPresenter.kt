/*
 * Builds the rows of a feed and answers the adapter's per-position questions about them. Its
 * setters take the latest topics, top links, articles, digests, ads, cross-use slot content and
 * follow module. insertItems merges these into one row list, and getItemViewType,
 * createViewHolder, bindItem and the dislike checks read that list. setItems must run before any
 * position query, because it stores the rows and rebuilds the digest order that getDigestLayout
 * reads. Digest layouts also depend on the active relocation bucket and on whether the 13th
 * article is a video. Disliking records a placeholder in dislikeItems, which replaceWithAdItems
 * puts in place of the matching content, while the pending content id, swipe-back ad and shown
 * flag let one ad follow the article the user came back from.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner

import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.ListItem

import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

import java.util.ArrayList

import jp.co.weltalin.android.yjtop.AppEnvironment
import jp.co.weltalin.android.yjtop.ads.AdDataHelper
import jp.co.weltalin.android.yjtop.ads.ui.view.AdMuteViewHolder
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.AllTabDislikeBucket
import jp.co.weltalin.android.yjtop.domain.bucket.RelocationAutopiPhase11Bucket
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdMuteText
import jp.co.weltalin.android.yjtop.domain.model.CampaignList
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEditThumbnail.EditThumbnailType
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowStockSummaryEntity
import jp.co.weltalin.android.yjtop.domain.model.FollowStockThemeEntity
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.domain.model.MutedAd
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDislike
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.StbXrecoItem
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine.HeadLine
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.stream2.all.trendranking.TrendRankingViewHolder
import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import jp.co.weltalin.android.yjtop.stream2.ads.AdCardViewHolder
import jp.co.weltalin.android.yjtop.stream2.ads.AdItemPresenter
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler
import jp.co.weltalin.android.yjtop.stream2.ads.AdMuteItem
import jp.co.weltalin.android.yjtop.stream2.ads.AdPanelViewHolder
import jp.co.weltalin.android.yjtop.stream2.ads.AdSizeChecker
import jp.co.weltalin.android.yjtop.stream2.ads.AdWidePanelViewHolder
import jp.co.weltalin.android.yjtop.stream2.ads.DefaultAdSizeChecker
import jp.co.weltalin.android.yjtop.stream2.ads.GoogleAdViewHolder
import jp.co.weltalin.android.yjtop.stream2.ads.SponsoredAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.TopicsAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnCarouselItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnDynamicCarouselItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityDislikeViewHolder

private const val LAYOUT_TYPE_DIGEST_RATIO_L = 10
private const val LAYOUT_TYPE_DIGEST_RATIO_M = 11
private const val LAYOUT_TYPE_DIGEST_RATIO_S = 12
private const val LAYOUT_TYPE_AD_MUTE = 299

private const val LAYOUT_TYPE_STREAM_ENTRY_BUILT_IN = 0
private const val LAYOUT_TYPE_STREAM_ENTRY_HORIZONTAL = 1
private const val LAYOUT_TYPE_STREAM_ENTRY_VERTICAL_VIDEO = 60
private const val LAYOUT_TYPE_STREAM_ENTRY_VERTICAL_AD = 61
private const val LAYOUT_TYPE_STREAM_ENTRY_VERTICAL_APP_AD = 62

private const val LAYOUT_TYPE_TOP_LINK_NORMAL = 20
private const val LAYOUT_TYPE_TOP_LINK_SMALL = 21
private const val LAYOUT_TYPE_TOP_LINK_LARGE = 22

private const val LAYOUT_TYPE_TOPICS_HEADLINES_TEXT = 40
private const val LAYOUT_TYPE_TOPICS_HEADLINES_LARGE_IMAGE = 41

private const val LAYOUT_TYPE_TOPICS_ROW_AD_31 = 31
private const val LAYOUT_TYPE_TOPICS_ROW_AD_30 = 30
private const val LAYOUT_TYPE_STREAM_ROW_AD = 32

/* Top, digest, quriosity */
class AllAdapterPresenter(
        private val view: CarouselView,
        private val ydnView: AdEventHandler,
        private val context: Context,
        private val adSize: AdSizeChecker = DefaultAdSizeChecker(),
        private val loginService: LoginService,
        private val bucketService: BucketService
) : CarouselPresenter, AdItemPresenter {

    /**
     * Set only through setTopicsAdList, which stores either this row item or topicsAd, never both.
     */
    private var topicsAdItem: ListItem<*>? = null
    private var topicsAd: AdData? = null
    private var digests: List<QuriosityDigest>? = null
    /**
     * Stored by setDislikeDigests and returned unchanged by getDislikeCount.
     */
    private var dislikeCount = 0
    /**
     * True when the article at index 12 is a video. Under TEST_D it moves the large digest from
     * position 4 to position 5, and under TEST_E it removes the large digest at position 5.
     */
    private var leadIsVideo = false
    /**
     * While true, text headlines stop being dislike targets and hasWideFirstTopic is always false.
     */
    private var enabled: Boolean = false
    private var ydnAds: List<AdData>? = null
    private var timeStamp: Long = 0L
    private var campaigns: List<CampaignItem>? = null
    private var googleAds: List<GoogleAdItem>? = null
    private var tabAppeal: TabAppealItem? = null
    /**
     * Holds either a SponsoredAdItem wrapper or the raw AdData, depending on the ad's size, so its
     * type is Any.
     */
    private var sponsoredAd: Any? = null
    /**
     * The swipe-back ad, the pending content id and adShown form one state, and clearPendingState
     * resets all three together.
     */
    private var swipeBackAd: AdData? = null
    /**
     * Only the first id is kept until the state is cleared, so a later setPendingContentId call
     * cannot replace it.
     */
    private var pendingContentId: String? = null
    /**
     * Set true after the swipe-back ad has been placed, which makes isPendingContentValid refuse
     * to place it again.
     */
    private var adShown = false
    private var firstStbXreco: StbXreco? = null
    private var firstStbCoupon: StbCoupon? = null
    private var secondStbXreco: StbXreco? = null
    private var secondStbCoupon: StbCoupon? = null
    private var followStockItem: FollowStockItem? = null
    /** The trend ranking row's ranking (none outside its experiment's bucket). */
    var trendRanking: TrendRanking? = null

    /**
     * The current rows as stored by setItems. Every position-based method indexes into this list.
     */
    private var items: List<Any> = emptyList()
    private val topLinks: MutableList<TopLink> = mutableListOf()
    private val headLines: MutableList<HeadLine> = mutableListOf()
    private var articles: MutableList<QuriosityArticle> = mutableListOf()

    /**
     * Placeholders for disliked contents. replaceWithAdItems shows these in place of the matching
     * QuriosityItem on each rebuild.
     */
    private val dislikeItems = ArrayList<QuriosityDislikeItem>()
    /**
     * Digests in row order, with disliked digests unwrapped so that each keeps its slot. Positions
     * in getDigestLayout are counted in this list.
     */
    private var digestItems: List<QuriosityDigest> = emptyList()

    /**
     * Created on first use and then shared by every AdMuteItem that replaceWithAdItems builds, so
     * all mute rows ask this same presenter.
     */
    val adMuteBorderBehavior: AdMuteItem.AdMuteBorderBehavior by lazy { AdMuteBorderChecker(presenter = this) }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Throws for a row of any type not listed here. ListItem rows supply their own view type.
        return when (val data = items[position]) {
            is QuriosityArticle -> articleLayoutType(data)
            is QuriosityDigest -> getDigestLayout(data)
            is TopLink -> topLinkLayoutType(data)
            is AdData -> ydnLayoutType(data)
            is HeadLine -> topicsHeadLineLayout(data)
            is AllItem.Full -> 42
            is AllItem.Half -> 43
            is TrendRanking -> 110
            is ListItem<*> -> createViewHolderType(data)
            else -> error("Unexpected data$data")
        }
    }

    /**
     * Small-image links get the small layout, large-image kinds get the large one, and every other
     * type falls back to normal.
     */
    private fun topLinkLayoutType(topLink: TopLink): Int {
        return when (topLink.type) {
            TopLink.Type.TEXT_AND_SMALL_IMAGE ->
                LAYOUT_TYPE_TOP_LINK_SMALL
            TopLink.Type.TEXT_AND_LARGE_IMAGE, TopLink.Type.LARGE_IMAGE ->
                LAYOUT_TYPE_TOP_LINK_LARGE
            else ->
                LAYOUT_TYPE_TOP_LINK_NORMAL
        }
    }

    override fun isDislikeTarget(position: Int): Boolean {
        // A position outside the rows, such as -1 or getCount(), gives false instead of throwing.
        if (position !in 0 until items.size) {
            return false
        }
        // Only middle-layout digests, half items, middle dislike placeholders and text headlines
        // (while the presenter is not enabled) can be disliked.
        return when (val data = items[position]) {
            is QuriosityDigest -> getDigestLayout(data) == LAYOUT_TYPE_DIGEST_RATIO_M
            is AllItem.Half -> true
            is HeadLine -> topicsHeadLineLayout(data) == LAYOUT_TYPE_TOPICS_HEADLINES_TEXT
                    && !isEnabled()
            is QuriosityDislikeItem -> data.viewType.isMiddle
            else -> false
        }
    }

    override fun onDislike(item: Any) {
        val dislikeManager = DomainRegistry.getInstance().preferenceRepositories.dislike()

        if (item is QuriosityItem) {

            // A middle digest records whether the row above it is also a middle target. A large
            // digest records whether a break precedes it and whether the row below is a middle
            // target. Every other item records the break flag and whether it is a video.
            val viewType = when {
                item is QuriosityDigest && getDigestLayout(item) == LAYOUT_TYPE_DIGEST_RATIO_M ->
                    QuriosityDislikeItem.ViewType.Middle(
                            isAdjacentDigestTarget(item, isPrevTarget = true))
                item is QuriosityDigest && getDigestLayout(item) == LAYOUT_TYPE_DIGEST_RATIO_L ->
                    QuriosityDislikeItem.ViewType.Normal(
                            isBreakBefore(item),
                            isAdjacentDigestTarget(item, isPrevTarget = false))
                else ->
                    QuriosityDislikeItem.ViewType.Normal(
                            isBreakBefore(item),
                            item.isVideo)
            }

            // The row index is looked up in the current rows before the placeholder is added, and
            // it is -1 when no content row has that id.
            val index = indexOfContent(item.contentId)
            dislikeItems.add(QuriosityDislikeItem(QuriosityDislike(item), viewType, view))
            view.refreshItems()
            view.notifyItemChanged(index)

            // The dislike is persisted only after the on-screen rows were refreshed.
            dislikeManager.addDislike(item.contentId)
        } else if (item is QuriosityDislikeItem) {

            // Finds the placeholder row that wraps the same content, so that its position can be
            // refreshed after removal.
            val index = items.indexOfFirst {
                it is QuriosityDislikeItem && item.isSameItem(it.quriosityDislike.quriosityItem)
            }
            dislikeItems.remove(item)
            view.refreshItems()
            view.notifyItemChanged(index)

            // Removing the placeholder also removes the persisted dislike for its content id.
            dislikeManager.removeDislike(item.quriosityDislike.quriosityItem.contentId)
        }
    }

    override fun setArticles(articles: List<QuriosityArticle>?) {
        this.articles.clear()
        // A null or empty input leaves the list empty.
        articles?.takeIf { it.isNotEmpty() }?.let { this.articles.addAll(it) }
        // With fewer than 13 articles this is null, so leadIsVideo becomes false.
        val video = this.articles.getOrNull(index = 12)
        leadIsVideo = video?.isVideo ?: false
    }

    override fun createViewHolder(
            parent: ViewGroup,
            viewType: Int,
            viewLifecycleOwner: LifecycleOwner,
            viewModelStoreOwner: ViewModelStoreOwner
    ): BaseFeedViewHolder {
        // Any view type not listed here throws IllegalArgumentException. Types 200 and 250 share
        // the top layout, and 230 and 231 both create a card holder.
        return when (viewType) {
            70 -> GoogleAdViewHolder.create(parent)
            71 -> TabAppealViewHolder.create(parent)
            100 -> FollowStockViewHolder.create(parent)
            110 -> TrendRankingViewHolder.create(parent, viewLifecycleOwner, viewModelStoreOwner, view)
            200, 250 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.TOP)
            210 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.CENTER)
            220 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.WIDE)
            230 -> AdCardViewHolder.create(parent)
            231 -> AdCardViewHolder.create(parent)
            260 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.CENTER)
            LAYOUT_TYPE_AD_MUTE -> AdMuteViewHolder.create(parent)
            111 -> QuriosityDislikeViewHolder.create(parent, QuriosityDislikeViewHolder.LayoutType.NORMAL)
            112 -> QuriosityDislikeViewHolder.create(parent, QuriosityDislikeViewHolder.LayoutType.MIDDLE)
            240 -> AdPanelViewHolder.create(parent)
            241 -> AdWidePanelViewHolder.create(parent)
            50 -> CampaignViewHolder.create(parent, CampaignViewHolder.LayoutType.NORMAL)
            51 -> CampaignViewHolder.create(parent, CampaignViewHolder.LayoutType.WIDE)
            52 -> CampaignViewHolder.create(parent, CampaignViewHolder.LayoutType.RICH)
            80 -> StbXrecoViewHolder.create(StbPositionType.STB1, parent)
            81 -> StbCouponViewHolder.create(StbPositionType.STB1, parent)
            82 -> StbXrecoCouponViewHolder.create(StbPositionType.STB1, parent)
            83 -> StbXrecoViewHolder.create(StbPositionType.STB2, parent)
            84 -> StbCouponViewHolder.create(StbPositionType.STB2, parent)
            85 -> StbXrecoCouponViewHolder.create(StbPositionType.STB2, parent)
            else -> throw IllegalArgumentException()
        }
    }

    private fun ydnLayoutType(data: AdData): Int {
        val yjDfp = data.data
        // The checks run in order, so a vertical ad never reaches the row or panel branches. For
        // example, a 600x300 ad that matches none of the helper checks takes the
        // width-greater-than-height branch and gets 32, while a 300x300 one gets 31 or 30
        // depending on wide availability.
        return when {
            AdDataHelper.isVerticalAd(yjDfp) ->
                if (AdDataHelper.isAppAd(yjDfp)) {
                    LAYOUT_TYPE_STREAM_ENTRY_VERTICAL_APP_AD
                } else {
                    LAYOUT_TYPE_STREAM_ENTRY_VERTICAL_AD
                }
            AdDataHelper.isRowAd(yjDfp) ->
                if (!AdDataHelper.isWideAvailable(yjDfp, context)) {
                    LAYOUT_TYPE_TOPICS_ROW_AD_30
                } else {
                    LAYOUT_TYPE_TOPICS_ROW_AD_31
                }
            AdDataHelper.isPanelAd(yjDfp) ->
                91
            AdDataHelper.isWidePanelAd(yjDfp) ->
                92
            yjDfp.width > yjDfp.height ->
                LAYOUT_TYPE_STREAM_ROW_AD
            !AdDataHelper.isWideAvailable(yjDfp, context) ->
                LAYOUT_TYPE_TOPICS_ROW_AD_30
            else ->
                LAYOUT_TYPE_TOPICS_ROW_AD_31
        }
    }

    /**
     * Video always wins. A landscape selection image, for example 300x200, gives the horizontal
     * layout, while a square or portrait image, or no image at all, gives the built-in layout.
     */
    private fun articleLayoutType(article: QuriosityArticle): Int {
        if (article.isVideo) {
            return LAYOUT_TYPE_STREAM_ENTRY_VERTICAL_VIDEO
        }
        return article.selectionImage?.let {
            if (it.width <= it.height) {
                LAYOUT_TYPE_STREAM_ENTRY_BUILT_IN
            } else {
                LAYOUT_TYPE_STREAM_ENTRY_HORIZONTAL
            }
        } ?: LAYOUT_TYPE_STREAM_ENTRY_BUILT_IN
    }

    override fun isEnabled(): Boolean = enabled

    override fun setFirstStbCoupon(coupon: StbCoupon?) {
        firstStbCoupon = coupon
    }

    override fun setFirstStbXreco(xreco: StbXreco?) {
        firstStbXreco = xreco
    }

    override fun getFirstStbHolder(): StbItem<*>? {
        return createStbHolder(StbPositionType.STB1, firstStbXreco, firstStbCoupon)
    }

    override fun getSwipeBackAd(): AdData? {
        return swipeBackAd
    }

    override fun setDislikeDigests(dislikeCount: Int, digests: List<QuriosityDigest>?) {
        this.digests = digests
        this.dislikeCount = dislikeCount
    }

    /**
     * All three conditions must hold. For example, 4 headlines whose first has a wide image give
     * true, while 3 such headlines give false because the count is odd.
     */
    override fun hasWideFirstTopic(): Boolean = !isEnabled() && headLines.firstOrNull()?.isWideImage == true && headLines.size % 2 == 0

    /**
     * Referencing the object forces its initialization if it has not happened yet. setTopics calls
     * this only after headlines were stored.
     */
    private fun reportPlaceholder() {
        // Loads AppEnvironment.
        AppEnvironment
    }

    override fun getHeadLines(): List<HeadLine> {
        return headLines
    }

    override fun getArticles(): List<QuriosityArticle> = articles

    override fun getTopLinks(): List<TopLink> = topLinks

    /**
     * Layout of a digest depends on the relocation bucket (Test-D, Test-E or default).
     */
    fun getDigestLayout(digest: QuriosityDigest): Int {
        // Video digests get the vertical video layout in every bucket, before any position is
        // computed.
        if (digest.isVideo) {
            return LAYOUT_TYPE_STREAM_ENTRY_VERTICAL_VIDEO
        }

        // Returns -1 for a digest missing from digestItems, and such a digest falls through to the
        // small layout in every branch. hasHeadImage asks whether the first digest is an attention
        // or video item.
        val position = digestItems.indexOf(digest)
        val hasHeadImage = digestItems.getOrNull(0)?.let { head -> head.isAttention || head.isVideo } ?: false

        return when {
            bucketService.isActive(RelocationAutopiPhase11Bucket.TEST_D) -> when {
                /** head image take place of the first digest */
                hasHeadImage && position == 0 -> imageLargeLayout(digest)
                // Because && binds tighter than ||, this reads as (5 and lead is video) or (4 and
                // lead is not video). For example, with leadIsVideo false, the digest at position
                // 4 gets the large layout.
                position == 5 && leadIsVideo ||
                        position == 4 && !leadIsVideo -> LAYOUT_TYPE_DIGEST_RATIO_L
                else -> LAYOUT_TYPE_DIGEST_RATIO_S
            }
            // When the first digest is a head image, only it can be large and all others are
            // small. Otherwise positions 0 and 1 form a middle pair.
            bucketService.isActive(RelocationAutopiPhase11Bucket.TEST_E) -> when {
                // This branch catches every position while a head image exists, so the pair rules
                // below it never apply.
                hasHeadImage -> if (position == 0) imageLargeLayout(digest) else LAYOUT_TYPE_DIGEST_RATIO_S
                // Both members of a pair call pairLayout with the same two digests, so they always
                // get the same layout. If either lacks a middle image, both become small.
                position == 0 -> pairLayout(digest, digestItems.getOrNull(1))
                position == 1 -> pairLayout(digestItems.getOrNull(0), digest)
                position == 5 && !leadIsVideo -> LAYOUT_TYPE_DIGEST_RATIO_L
                else -> LAYOUT_TYPE_DIGEST_RATIO_S
            }
            else -> when {
                // The default bucket may give the first position the large layout, and positions 1
                // and 2 form the pair.
                position == 0 -> firstDigestLayout(digest)
                position == 1 -> pairLayout(digest, digestItems.getOrNull(2))
                position == 2 -> pairLayout(digestItems.getOrNull(1), digest)
                else -> LAYOUT_TYPE_DIGEST_RATIO_S
            }
        }
    }

    override fun getDigestLayoutNum(digest: QuriosityDigest): Int? {
        val layout = getDigestLayout(digest)
        // A number is returned only when the image that the chosen layout needs exists. For
        // example, a large layout with a null imageL gives null. A video digest with imageL counts
        // as large.
        return when {
            (LAYOUT_TYPE_STREAM_ENTRY_VERTICAL_VIDEO == layout || LAYOUT_TYPE_DIGEST_RATIO_L == layout) &&
                    digest.imageL != null ->
                QuriosityDigest.LayoutType.LARGE.num
            LAYOUT_TYPE_DIGEST_RATIO_S == layout && digest.imageS != null ->
                QuriosityDigest.LayoutType.SMALL.num
            LAYOUT_TYPE_DIGEST_RATIO_M == layout && digest.imageM != null ->
                QuriosityDigest.LayoutType.MIDDLE.num
            else ->
                null
        }
    }

    /**
     * Runs its work at most once: after the dislike update has been marked notified, it returns at
     * once.
     */
    override fun scrollToLargeDigest() {
        if (DomainRegistry.getInstance().preferenceRepositories.dislike().isUpdateNotified()) {
            return
        }
        // Targets the first large digest row. When no such row exists, nothing is marked notified,
        // so a later call tries again.
        val index = items.indexOfFirst {
            it is QuriosityDigest && getDigestLayout(it) == LAYOUT_TYPE_DIGEST_RATIO_L
        }
        if (index >= 0) {
            notifyDislikeUpdated()
            view.notifyItemChanged(index)
        }
    }

    override fun getDigestList(): List<QuriosityDigest> = digests ?: emptyList()

    /** Middle layout when the digest has a middle image */
    private fun imageMLayout(digest: QuriosityDigest?): Int =
            digest?.imageM?.let { LAYOUT_TYPE_DIGEST_RATIO_M } ?: LAYOUT_TYPE_DIGEST_RATIO_S

    /** Only a digest whose own index is 0 may take the large layout */
    private fun firstDigestLayout(digest: QuriosityDigest): Int {
        // digest.index is the digest's own field, not its position in digestItems. Any nonzero
        // value forces the small layout.
        if (digest.index != 0) {
            return LAYOUT_TYPE_DIGEST_RATIO_S
        }
        return when (QuriosityDigest.LayoutType.from(digest.selectionImage)) {
            QuriosityDigest.LayoutType.LARGE ->
                LAYOUT_TYPE_DIGEST_RATIO_L
            else ->
                LAYOUT_TYPE_DIGEST_RATIO_S
        }
    }

    /**
     * Null digests count as lacking a middle image, so a pair missing its partner is small.
     */
    private fun pairLayout(digest1: QuriosityDigest?, digest2: QuriosityDigest?) =
            when {
                imageMLayout(digest1) == LAYOUT_TYPE_DIGEST_RATIO_M &&
                        imageMLayout(digest2) == LAYOUT_TYPE_DIGEST_RATIO_M ->
                    LAYOUT_TYPE_DIGEST_RATIO_M
                else ->
                    LAYOUT_TYPE_DIGEST_RATIO_S
            }

    override fun isNextDigestMedium(position: Int): Boolean {
        val nextPosition = position + 1
        // The last row, or any position past it, has no next row and gives false.
        if (getCount() <= nextPosition) {
            return false
        }

        // Used through AdMuteBorderChecker, so an ad-mute row gets a border when a middle digest
        // follows it.
        return items[nextPosition].let {
                    it is QuriosityDigest && getDigestLayout(it) == LAYOUT_TYPE_DIGEST_RATIO_M
                }
    }

    private fun imageLargeLayout(digest: QuriosityDigest) =
            digest.imageL?.let { LAYOUT_TYPE_DIGEST_RATIO_L } ?: LAYOUT_TYPE_DIGEST_RATIO_S

    override fun isFirstDigestAt(position: Int): Boolean {
        if (position >= items.size) {
            return false
        }
        // filterIsInstance skips dislike placeholders, so a disliked first digest makes the next
        // plain digest count as first. Special mode always gives false.
        val isFirstDigest = items.filterIsInstance(QuriosityDigest::class.java).getOrNull(0)
                ?.equals(items[position]) ?: false
        return !isSpecialMode() && isFirstDigest
    }

    /**
     * True when the item is the first row, is missing (indexOf gives -1), or follows anything
     * other than a large digest.
     */
    private fun isBreakBefore(item: Any) = items.indexOf(item).let {
        it - 1 < 0 || items[it - 1].let { it1 ->
            it1 !is QuriosityDigest || LAYOUT_TYPE_DIGEST_RATIO_L != getDigestLayout(it1)
        }
    }

    /**
     * Checks the row before the item or the row after it. A neighbor past either end gives false.
     * Middle digests and middle dislike placeholders both count as targets.
     */
    private fun isAdjacentDigestTarget(item: Any, isPrevTarget: Boolean) =
            (if (isPrevTarget) items.indexOf(item) - 1 else items.indexOf(item) + 1)
                    .let { if (isPrevTarget && it < 0) {
                        return@let false
                    } else if (!isPrevTarget && it >= items.size) {
                        return@let false
                    }
                        if (isPrevTarget) items[it] else items[it]
                    }.let {
                        it is QuriosityDigest && LAYOUT_TYPE_DIGEST_RATIO_M == getDigestLayout(it) ||
                                it is QuriosityDislikeItem && it.viewType.isMiddle
                    }

    override fun getDislikeCount(): Int = dislikeCount

    override fun isSpecialMode(): Boolean =
            DomainRegistry.getInstance().preferenceRepositories.dislike().isSpecialMode()

    override fun notifyDislikeUpdated() {
        DomainRegistry.getInstance().preferenceRepositories.dislike().notifyUpdated()
    }

    /**
     * With no rows, getCount() - 1 is -1, so every position gives false.
     */
    override fun isLastPosition(position: Int): Boolean = position >= 0 && position == getCount() - 1

    override fun canDislikeItem(item: QuriosityItem): Boolean {
        // The dislike feature needs the NEGATIVE bucket to be active and a non-empty content id.
        return bucketService.isActive(AllTabDislikeBucket.NEGATIVE) && item.contentId.isNotEmpty()
    }

    override fun setItems(value: List<Any>) {
        // The same list object is kept, so later changes the caller makes to it are seen through
        // items.
        items = value

        // For example, rows [TopLink, D1, Dislike(D2), D3] give [D1, D2, D3], so D3 keeps position
        // 2 while D2 is disliked.
        digestItems = items.filter {
            it is QuriosityDigest ||
                    (it is QuriosityDislikeItem && it.quriosityDislike.quriosityItem is QuriosityDigest)
                /* digests, including disliked ones */
        }.map {
            if (it is QuriosityDislikeItem) it.quriosityDislike.quriosityItem
                else
                    it
        }.map { it as QuriosityDigest }
    }

    override fun getGoogleAds(): List<GoogleAdItem> = googleAds ?: emptyList()

    override fun setGoogleAds(googleAdList: List<GoogleAd>?) {
        // A null input stays null, and getGoogleAds then returns an empty list.
        googleAds = googleAdList?.let {
            it.map { ad -> GoogleAdItem(ad) }
        }
    }

    override fun getTimeStamp(): Long = timeStamp

    private fun addCouponItems(list: MutableList<AllScreen.StbLog>, stbPositionType: StbPositionType, stbCoupon: StbCoupon) {
        list.add(AllScreen.StbLog.Coupon(
                stbPositionType.value,
                stbCoupon.service,
                stbCoupon.scenarioId,
                stbCoupon.offerId,
                stbCoupon.aggregateId,
                stbCoupon.kaleidoId,
                stbCoupon.xpfCustomId))
    }

    override fun getTabAppeal(): TabAppealItem? = tabAppeal

    override fun setSwipeBackAd(swipeBackAdList: List<AdData>?) {
        // Reset first, so a null or empty list clears any earlier swipe-back ad. Otherwise only
        // the first ad is kept.
        swipeBackAd = null
        swipeBackAdList?.firstOrNull()?.let {
            swipeBackAd = it
        }
    }

    override fun hasRecentAd(): Boolean =
            items.takeLast(n = 6).any {
                    it is AdData ||
                    it is YdnAdItem
            }

    override fun setSponsoredAd(stb1List: List<AdData>?) {
        var sponsoredAd: AdData? = null
        stb1List?.let {
            it.firstOrNull()?.let {
                // A non-standard size is wrapped and stored at once. The early return skips the
                // final assignment, which would otherwise overwrite the wrapper.
                if (!adSize.isStandardSize(it.data)) {
                    this.sponsoredAd = SponsoredAdItem(context, it, ydnView, presenter = this)
                    return
                }

                sponsoredAd = it
            }
        }
        // Reached for a null list, an empty list or a standard-size ad, storing null or the raw
        // AdData.
        this.sponsoredAd = sponsoredAd
    }

    override fun getSponsoredAd(): Any? = sponsoredAd

    override fun setSecondStbCoupon(coupon: StbCoupon?) {
        secondStbCoupon = coupon
    }

    override fun setSecondStbXreco(xreco: StbXreco?) {
        secondStbXreco = xreco
    }

    private fun addXrecoItems(list: MutableList<AllScreen.StbLog>, stbPositionType: StbPositionType, stbXreco: StbXreco) {
        // Each item gets its own log with its index in the list. Recommendation items carry extra
        // store and analysis fields.
        stbXreco.itemList.forEachIndexed { index, stbXrecoItem ->
            list.add(
                    when (stbXrecoItem) {
                        is StbXrecoItem.StbTrecoItem -> {
                            AllScreen.StbLog.TrecoItem(
                                    stbPositionType.value,
                                    index,
                                    stbXreco.dsp.name,
                                    stbXreco.scenarioId,
                                    stbXreco.offerId,
                                    stbXreco.aggregateId,
                                    stbXreco.queryId,
                                    stbXreco.bucket,
                                    stbXrecoItem.storeId,
                                    stbXrecoItem.ultLog,
                                    stbXrecoItem.code,
                                    stbXrecoItem.analysis)
                        }
                        else -> {
                            AllScreen.StbLog.XrecoItem(
                                    stbPositionType.value,
                                    index,
                                    stbXreco.dsp.name,
                                    stbXreco.scenarioId,
                                    stbXreco.offerId,
                                    stbXreco.aggregateId)
                        }
                    })
        }
        // After the item logs, one module-level log is added for the whole block.
        list.add(AllScreen.StbLog.XrecoModule(
                stbPositionType.value,
                stbXreco.dsp.name,
                stbXreco.scenarioId,
                stbXreco.offerId,
                stbXreco.aggregateId,
                stbXreco.queryId,
                stbXreco.bucket))
    }

    /**
     * Log order is xreco items, then the xreco module, then the coupon. A coupon-only item yields
     * only the coupon log.
     */
    override fun createStbScreenItems(item: StbItem<*>): List<AllScreen.StbLog> {
        val items = mutableListOf<AllScreen.StbLog>()
        if (item is StbItem.Xreco) {
            addXrecoItems(items, item.stbPositionType, item.xreco)
        }

        if (item is StbItem.Coupon) {
            addCouponItems(items, item.stbPositionType, item.coupon)
        }

        if (item is StbItem.XrecoCoupon) {
            addXrecoItems(items, item.stbPositionType, item.xreco)
            addCouponItems(items, item.stbPositionType, item.coupon)
        }

        return items
    }

    override fun isPendingContentValid(): Boolean {
        // Without a pending id, or once the ad was shown, this returns false and leaves the state
        // untouched.
        val pendingContentId = this.pendingContentId ?: return false
        if (adShown) {
            return false
        }

        var isValid = false
        val index = items.indexOfFirst { it is QuriosityItem && it.contentId == pendingContentId }
        val pendingAdIndex = index + 1
        val nextItem = items.getOrNull(pendingAdIndex)

        // For example, pending content at index 3 followed by an AdData at index 4 is not valid,
        // while a following QuriosityItem or no following row is.
        if (index >= 0 && (nextItem == null || nextItem is QuriosityItem)) {
            // The pending item exists and is followed by another item or by the end of the list
            isValid = true
        }

        if (!isValid) {
            // An invalid pending state is dropped together with its swipe-back ad, so that ad is
            // not placed later.
            clearPendingState()
        }

        return isValid
    }

    override fun setPendingContentId(contentId: String?) {
        if (pendingContentId == null) {
            // Pending is not registered yet.
            pendingContentId = contentId
        }
    }

    override fun clearPendingState() {
        // Also drops the swipe-back ad, so setSwipeBackAd must run again before another placement.
        swipeBackAd = null
        pendingContentId = null
        adShown = false
    }

    override fun setYdnAds(ydnList: List<AdData>?) {
        ydnAds = ydnList
    }

    override fun getYdnAds(): List<AdData> = ydnAds ?: emptyList()

    override fun setCampaigns(campaignList: CampaignList?) {
        // Keeps only the All-category campaigns. A null list leaves null, which getCampaignItems
        // turns into an empty list.
        campaigns = campaignList
                ?.campaigns(StreamCategory.All)
                ?.mapIndexed { _, campaign ->
                    AppEnvironment
                    CampaignItem(
                            campaign,
                            view)
                }
    }

    override fun getCampaignItems(): List<CampaignItem> = campaigns ?: emptyList()

    override fun isStreamEnabled(): Boolean = true

    override fun replaceWithAdItems(sorted: List<Any>): List<Any> {
        // The checks run in order, so a muted ad with text becomes a mute row before any carousel
        // or native checks are made. A content row becomes its dislike placeholder when one
        // matches. Every other row passes through unchanged.
        return sorted.map {
            if (it is MutedAd && it.adMuteText != null) {
                AdMuteItem(it.adMuteText!!, adMuteBorderBehavior)
            } else if (it is AdData && AdDataHelper.isCarouselAd(it.data)) {
                YdnCarouselItem(it, view, this)
            } else if (it is AdData && AdDataHelper.isDynamicCarouselAd(it.data)) {
                YdnDynamicCarouselItem(it, view, this)
            } else if (it is AdData && AdDataHelper.isNativeAd(it.data)) {
                YdnAdItem(it, this, view)
            } else if (it is QuriosityItem) {
                dislikeItems.find { dislikedItem -> dislikedItem.isSameItem(it) } ?: it
            } else {
                it
            }
        }
    }

    override fun getItems(): List<Any> = items

    /**
     * TEST_D admits only index 0 and TEST_E admits indexes 0 and 1. A digest missing from
     * digestItems gives -1 and so also passes. Other buckets always pass.
     */
    override fun isFirstTwoInDigests(digest: QuriosityDigest): Boolean =
                if (bucketService.isActive(RelocationAutopiPhase11Bucket.TEST_D)) {
                    digestItems.indexOf(digest) < 1
                } else if (bucketService.isActive(RelocationAutopiPhase11Bucket.TEST_E)) {
                    digestItems.indexOf(digest) < 2
                } else {
                    true
                }

    /**
     * A wide image gives the large-image layout, and every other value gives the text layout.
     */
    fun topicsHeadLineLayout(headLine: HeadLine): Int = when (headLine.isWideImage) {
        true -> LAYOUT_TYPE_TOPICS_HEADLINES_LARGE_IMAGE
        else -> LAYOUT_TYPE_TOPICS_HEADLINES_TEXT
    }

    override fun updateMuteText(ad: YdnAdData, muteText: String) {
        // Collects the positions of muted ads that have the given ad id and sets the new text on
        // each one.
        items.mapIndexedNotNull { index, item -> index.takeIf {
            item is MutedAd && item.data.adId == ad.adId
        }?.apply {
            (item as MutedAd).adMuteText = AdMuteText(muteText)
        } }.takeIf { it.isNotEmpty() }?.apply {
            // Runs only when at least one row matched. It refreshes the rows and then rebinds each
            // matched position.
            view.refreshItems()
            forEach { view.notifyItemChanged(it) }
        }
    }

    override fun setTopics(topics: TopicsHeadLine?) {
        // Clears first, so a null or empty input leaves no headlines and a zero timestamp.
        headLines.clear()
        timeStamp = 0L

        if (topics == null || topics.headLineLists.isEmpty()) {
            return
        }

        // The timestamp is kept even when the first list has no headlines. Lists after the first
        // one are ignored.
        timeStamp = topics.timeStamp

        val headLineList = topics.headLineLists[0]
        if (headLineList.headLines.isEmpty()) {
            return
        }

        headLines.addAll(headLineList.headLines)
        reportPlaceholder()
    }

    override fun setTopLinks(topLink2nd: List<TopLink>?) {
        topLinks.clear()
        // A null or empty input leaves the links cleared.
        if (topLink2nd != null && topLink2nd.isNotEmpty()) {
            topLinks.addAll(topLink2nd)
        }
    }

    override fun setTabAppealInfo(info: TabAppealInfo?) {
        tabAppeal = info?.let { TabAppealItem(info, view) }
    }

    fun setTopicsAd(data: AdData?) {
        topicsAd = data
    }

    override fun setEnabled(h: Boolean) {
        enabled = h
    }

    override fun getTopicsAdItem(): ListItem<*>? = topicsAdItem

    fun setTopicsAdItem(k: ListItem<*>?) { topicsAdItem = k }

    override fun getTopicsAd(): AdData? = topicsAd

    override fun setTopicsAdList(topicsAdList: List<AdData>?) {
        // Both slots are reset, so an empty or unmatched list leaves no topics ad. Only the first
        // ad is used: a topics ad becomes a card, a panel ad becomes a row item, and a banner is
        // stored raw.
        setTopicsAdItem(null)
        setTopicsAd(null)
        val data = topicsAdList?.firstOrNull() ?: return
        if (AdDataHelper.isTopicsAd(data.data)) {
            setTopicsAdItem(TopicsAdItem(context, data, view))
        } else if (AdDataHelper.isPanelAd(data.data)) {
            setTopicsAdItem(YdnAdItem(data, this, view, false))
        } else if (AdDataHelper.isTopicsBannerAd(data.data)) {
            setTopicsAd(data)
        }
    }

    /**
     * Returns -1 when no content row has the id.
     */
    override fun indexOfContent(contentId: String): Int = items.indexOfFirst { it is QuriosityItem && it.contentId == contentId }

    override fun createFollowStockItems(item: FollowStockItem): List<AllScreen.FollowStockCardLog> {
        val results = mutableListOf<AllScreen.FollowStockCardLog>()

        // i is the entity's index and j is the card's index within that entity. Entries of any
        // other type add no log.
        item.followStock.entity.forEachIndexed { i, e ->
            val isSummary = e is FollowStockSummaryEntity
            val cards = e.card

            // Each card yields a list of zero or one log, which flatMapIndexed joins into one
            // list.
            results.addAll(cards.flatMapIndexed { j, c ->
                when (val entry = c.entry) {
                    is FollowStockEntryArticle -> AllScreen.FollowStockCardLog.Article(
                            c.entityId,
                            c.isFollow,
                            isSummary,
                            entry.fsbucket,
                            entry.fsopti,
                            entry.fsranktp,
                            entry.fsinfo,
                            i,
                            j,
                            entry.contentId,
                            entry.url,
                            entry.hasVideo)
                    is FollowStockEntrySportsGameDetail -> AllScreen.FollowStockCardLog.SportsGame(
                            c.entityId,
                            c.isFollow,
                            isSummary,
                            entry.fsbucket,
                            entry.fsopti,
                            entry.fsranktp,
                            entry.fsinfo,
                            i,
                            j,
                            when (entry.sportsType) {
                                "jl" -> "jl"
                                "ws" -> "ws"
                                "npb" -> "npb"
                                else -> ""
                            },
                            entry.originalId)
                    is FollowStockEntryEdit -> AllScreen.FollowStockCardLog.Edit(
                            c.entityId,
                            c.isFollow,
                            isSummary,
                            entry.fsbucket,
                            entry.fsopti,
                            entry.fsranktp,
                            entry.fsinfo,
                            i,
                            j,
                            entry.id,
                            entry.url,
                            when (entry.thumbnail.type) {
                                // Each known thumbnail size is logged as its short code, and
                                // unknown sizes are logged as an empty string.
                                EditThumbnailType.SMALL -> "s"
                                EditThumbnailType.LARGE -> "l"
                                EditThumbnailType.XLARGE -> "xl"
                                EditThumbnailType.UNKNOWN -> ""
                            })
                    else -> null
                }?.let { listOf(it) } ?: listOf()
            })
        }
        return results
    }

    override fun createFollowStockEntityItems(item: FollowStockItem): List<AllScreen.FollowStockEntityLog> =
            item.followStock.entity.mapIndexed { index, entity ->
                val (entityId, isFollow, isSummary) = if (entity is FollowStockThemeEntity) {
                    Triple(entity.entityId, entity.isFollow, false)
                } else {
                    Triple("", true, true)
                }
                AllScreen.FollowStockEntityLog(
                        entityId,
                        isFollow,
                        isSummary,
                        entity.fsbucket,
                        entity.fsopti,
                        entity.fsretrtp,
                        entity.fsranktp,
                        entity.fsinfo,
                        index)
            }

    override fun setFollowStock(followStock: FollowStock?) {
        // The module is dropped when showModule is false, so getFollowStockItem then returns null.
        followStockItem = followStock?.let {
            if (it.showModule()) FollowStockItem(it, view) else null
        }
    }

    override fun getFollowStockItem(): FollowStockItem? = followStockItem

    override fun isLoggedIn(): Boolean = loginService.isLoggedIn

    override fun setAdShown(didShow: Boolean) {
        adShown = didShow
    }

    fun <ViewHolderT> createViewHolderType(item: ListItem<ViewHolderT>): Int =
            item.viewType()

    override fun getSecondStbHolder(): StbItem<*>? = createStbHolder(
            StbPositionType.STB2, secondStbXreco, secondStbCoupon)

    /**
     * Both kinds give the combined holder, a single kind gives its own holder, and neither gives
     * null.
     */
    private fun createStbHolder(type: StbPositionType, xreco: StbXreco?, coupon: StbCoupon?): StbItem<*>? =
            if (xreco != null && coupon != null) {
                StbItem.XrecoCoupon(
                        type,
                        xreco,
                        coupon,
                        view)
            } else if (xreco != null) {
                StbItem.Xreco(
                        type,
                        xreco,
                        view)
            } else if (coupon != null) {
                StbItem.Coupon(
                        type,
                        coupon,
                        view)
            } else {
                null
            }

    override fun getPendingContentId(): String? = pendingContentId

    @Suppress("UNCHECKED_CAST")
    private var slotVariationAds: List<AdData> = emptyList()

    fun setSlotVariationAds(list: List<AdData>?) {
        // A null list becomes empty, so getAdItems never needs a null check.
        slotVariationAds = list.orEmpty()
    }

    /** The stream's in-feed ads: the ad unit's, then the slot variation's. */
    fun getAdItems(): List<AdData> = getYdnAds() + slotVariationAds

    /**
     * Builds a new item on each call, and returns null when no ranking is set.
     */
    fun getTrendRankingItem(): TrendRankingItem? = trendRanking?.let { TrendRankingItem(it) }

    /**
     * The presenter's own rows in the merged stream: the topics' ad first (its card or row, or the banner), then the
     * first cross-use slot's items (or the ad that fills it), the second slot at the end; back from an article, the
     * swipe-back ad follows it once. Ads and "not interested" contents become their rows.
     */
    fun insertItems(merged: List<Any>): List<Any> {
        // The row order is: the topics ad, the first slot, the merged rows and then the second
        // slot.
        val rows = mutableListOf<Any>()
        (getTopicsAdItem() ?: getTopicsAd())?.let { rows.add(it) }
        // With no first-slot content, the sponsored ad takes its place. A coupon-only holder adds
        // nothing here, while any holder with xreco is added.
        when (val first = getFirstStbHolder()) {
            null -> getSponsoredAd()?.let { rows.add(it) }
            !is StbItem.Coupon -> rows.add(first)
            else -> Unit
        }
        rows.addAll(merged)
        getSecondStbHolder()?.let { rows.add(it) }
        // Rows are stored before the swipe-back check, because isPendingContentValid and
        // indexOfContent search items. Since the same list is kept, the ad inserted below also
        // appears in items.
        setItems(rows)
        val swipeBackAd = getSwipeBackAd()
        if (swipeBackAd != null && isPendingContentValid()) {
            // The ad goes right after the pending content, for example at index 6 when the content
            // is at index 5. Setting adShown stops a second insertion until clearPendingState
            // runs.
            rows.add(indexOfContent(getPendingContentId()!!) + 1, swipeBackAd)
            setAdShown(true)
        }
        // items keeps the raw rows, while the returned list holds the ad and dislike row wrappers.
        return replaceWithAdItems(rows)
    }

    /** The follow module's place among the rows, and how many themes it shows. */
    fun getEntryPosition(item: FollowStockItem): Int = items.indexOf(item)

    /**
     * Counts every entity in the module, whatever its kind.
     */
    fun getEntryCount(item: FollowStockItem): Int = item.followStock.entity.size

    /**
     * Same lookup as getEntryPosition, giving -1 when the item is not among the rows.
     */
    fun getTabPosition(item: FollowStockItem): Int = items.indexOf(item)

    /**
     * Rows that are not ListItem, and positions outside the list, are skipped without binding.
     */
    override fun bindItem(viewHolder: BaseFeedViewHolder, position: Int) {
        (items.getOrNull(position) as? ListItem<BaseFeedViewHolder>)?.bind(
                viewHolder, position)
    }
}
