/*
 * Turns separately supplied top links, recommended articles, digests, ads and one comic record
 * into the ordered item list that a feed adapter shows, and builds and binds the view holders for
 * those items. Setters only store incoming data, and the displayed list changes only when
 * updateItems runs. updateItems filters and dedupes the articles, lets ExtensionComparator order
 * everything, and wraps each result in a ListItem subclass. Font size, login state and ad-mute
 * actions flow back through the same object, which several item types also receive as their
 * adapter.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import android.content.Context
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.ListItemSource
import jp.co.weltalin.android.yjtop.ads.ui.view.AdMuteViewHolder
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdMuteText
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler
import jp.co.weltalin.android.yjtop.stream2.ads.AdMuteItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityAdapterHost
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleCreator
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityViewHolder
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndViewHolder
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.ItemBinder
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndItem

/**
 * Takes the listeners that the built items call back into. tabId sets the log section keys and
 * whether the baseball banner may appear.
 */
class ExtensionAdapterPresenter(
    private val view: ComicListener,
    private val topLink2ndView: ItemBinder,
    private val ydnView: AdEventHandler,
    private val quriosityArticleView: QuriosityListener,
    private val conceptView: QuriosityAdapterHost,
    private val context: Context,
    private val extensionComparator: ExtensionComparator,
    private val quriosityArticleCreator: QuriosityArticleCreator,
    private val loginService: LoginService,
    private val screenSizeService: ScreenSizeService,
    tabId: String
) : ListItemSource {

    /**
     * Holds the list currently exposed to the adapter. It is replaced only by updateItems, so
     * position lookups stay consistent between rebuilds.
     */
    private val items: MutableList<ListItem<*>> = mutableListOf()

    /**
     * Hold the latest source data for the next rebuild. Each setter clears and refills its list,
     * so a call replaces the previous contents.
     */
    private val topLinks: MutableList<TopLink> = mutableListOf()
    private val quriosityArticles: MutableList<QuriosityArticle> = mutableListOf()
    private val digests: MutableList<QuriosityDigest> = mutableListOf()
    private val ads: MutableList<AdData> = mutableListOf()

    private var comic: Comic = Comic()

    /**
     * For example, tabId "sports" gives "first-sports-recommend" and "first-sports-editors", used
     * as the log keys below.
     */
    private val recommendSection = "first-$tabId-recommend"
    private val editorsSection = "first-$tabId-editors"

    /**
     * True only when tabId is exactly "baseball". It is one of the two conditions for the sports
     * banner in buildItems.
     */
    private val isBaseball = tabId == "baseball"

    private var fontSizeType: FontSizeType = FontSizeType.DEFAULT

    /**
     * Defaults to true, so video articles are kept until setVideoTargetDevice(false) is called.
     */
    private var isVideoTargetDevice = true
    private var isTablet = false

    /**
     * A single lazily created instance shared by every AdMuteItem. needsBorder returns false at
     * every position.
     */
    val adMuteBorderBehavior: AdMuteItem.AdMuteBorderBehavior by lazy {
        object : AdMuteItem.AdMuteBorderBehavior {
            override fun needsBorder(position: Int): Boolean = false
        }
    }

    fun hasStableIds(): Boolean = true

    fun hasDivider(position: Int) = false

    override fun getItemCount(): Int = items.size

    /**
     * Item view types are the keys for onCreateViewHolder; for example, SportsNaviNpbItem returns
     * 2.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType()

    /**
     * Returns the backing list itself, so callers see later rebuilds.
     */
    override fun getItems(): List<ListItem<*>> = items

    override fun getItem(position: Int): ListItem<*> = items[position]

    /**
     * Any code not listed here throws IllegalArgumentException, so each new ListItem view type
     * needs a matching branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        return when (viewType) {
            1 -> ComicViewHolder.create(parent)
            2 -> SportsNaviNpbViewHolder.create(parent)
            100 -> TopLink2ndViewHolder.createFrom(parent, TopLink2ndViewHolder.LayoutType.TEXT)
            110 -> TopLink2ndViewHolder.createFrom(parent, TopLink2ndViewHolder.LayoutType.IMAGE_S)
            120 -> TopLink2ndViewHolder.createFrom(parent, TopLink2ndViewHolder.LayoutType.IMAGE_L)
            200 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.TOP)
            210 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.CENTER)
            220 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.WIDE)
            299 -> AdMuteViewHolder.create(parent)
            300 -> QuriosityViewHolder.create(parent, QuriosityViewHolder.LayoutType.NORMAL)
            410 -> QuriosityConceptViewHolder.create(parent, QuriosityConceptViewHolder.LayoutType.WIDE)
            400 -> QuriosityConceptViewHolder.create(parent, QuriosityConceptViewHolder.LayoutType.HALF)
            310 -> QuriosityViewHolder.create(parent, QuriosityViewHolder.LayoutType.WIDE)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * The unchecked cast assumes onCreateViewHolder picked a holder that matches the item at that
     * position. getOrNull skips binding when the position is out of range.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(viewHolder: BaseFeedViewHolder, position: Int) {
        // Order varies by holder: top-link holders get the font size before binding, while others
        // get it after binding. AdMuteViewHolder items also receive the position.
        when (viewHolder) {
            is TopLink2ndViewHolder -> {
                (viewHolder as? FontSizeChangeListener)?.applyFontSize(fontSizeType, isTablet)
                (items.getOrNull(position) as? ListItem<BaseFeedViewHolder>)?.bind(viewHolder)
            }
            is AdMuteViewHolder -> {
                (items.getOrNull(position) as? ListItem<BaseFeedViewHolder>)?.bind(viewHolder, position)
                (viewHolder as? FontSizeChangeListener)?.applyFontSize(fontSizeType, isTablet)
            }
            else -> {
                (items.getOrNull(position) as? ListItem<BaseFeedViewHolder>)?.bind(viewHolder)
                (viewHolder as? FontSizeChangeListener)?.applyFontSize(fontSizeType, isTablet)
            }
        }
    }

    override fun setTopLinks(list: List<TopLink>) {
        topLinks.clear()
        topLinks.addAll(list)
    }

    fun setComic(comic: Comic) {
        this.comic = comic
    }

    override fun setQuriosityArticles(list: List<QuriosityArticle>) {
        quriosityArticles.clear()
        quriosityArticles.addAll(list)
    }

    override fun setQuriosityDigests(list: List<QuriosityDigest>) {
        digests.clear()
        digests.addAll(list)
    }

    override fun setAdDataList(list: List<AdData>) {
        this.ads.clear()
        this.ads.addAll(list)
    }

    /**
     * Reloads only when the value actually changes. Calling again with the same font size and
     * tablet flag does nothing.
     */
    override fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        if (this.fontSizeType != fontSizeType || this.isTablet != isTablet) {
            this.fontSizeType = fontSizeType
            this.isTablet = isTablet
            this.view.onReload()
        }
    }

    /**
     * Relies on ListItem equality. If the rebuilt list equals the current one, nothing is replaced
     * and false is returned.
     */
    override fun updateItems(): Boolean {
        val newItems = buildItems()
        if (newItems == items) return false
        items.clear()
        items.addAll(newItems)
        return true
    }

    /**
     * Video articles are dropped only when the device is not a video target. Duplicates are then
     * removed against an empty list, so only duplicates within the articles themselves count.
     */
    private fun buildItems(): List<ListItem<*>> {
        val filteredData = if (isVideoTargetDevice) {
            quriosityArticles
        } else {
            quriosityArticleCreator.excludeVideoArticles(quriosityArticles)
        }

        val dedupedData = quriosityArticleCreator.excludeDuplicate(filteredData, emptyList())

        // The last argument allows the sports banner only on the baseball tab and only when the
        // screen is not large.
        return extensionComparator.merge(topLinks,
            dedupedData,
            ads,
            digests,
            comic,
            isBaseball && !screenSizeService.isLargeScreen
        ).mapNotNull {
            // Elements of any other type become null and are dropped by mapNotNull.
            when (it) {
                is TopLink -> TopLink2ndItem(it, topLink2ndView, this)
                is QuriosityArticle -> QuriosityArticleItem(it, quriosityArticleView, this)
                is AdData -> if (it.adMuteText != null) {
                    // Ads that carry mute text are shown as mute notices instead of ad content.
                    AdMuteItem(it.adMuteText!!, adMuteBorderBehavior)
                } else {
                    YdnAdItem(context, it, ydnView, adapter = this)
                }
                is QuriosityDigest -> QuriosityConceptItem(it, conceptView, this)
                is Comic -> ComicItem(it, view)
                // Matched by equality, not by type. The banner captures whether the app is
                // installed at build time.
                SportsNaviNpbData -> SportsNaviNpbItem(SportsNaviNpbItem.isAppInstalled(context), view)
                else -> null
            }
        }
    }

    /**
     * Article click and impression logs differ only by displayType "list". Both use the recommend
     * section key.
     */
    override fun getArticleClickLog(article: QuriosityArticle) =
        UserActionLogger.article(contentType = article.contentType)
            .contentId(article.contentId)
            .logKey(recommendSection)
            .timelineId(article.timelineId)
            .build()

    override fun getArticleImpressionLog(article: QuriosityArticle) =
        UserActionLogger.article(contentType = article.contentType)
            .contentId(article.contentId)
            .displayType("list")
            .logKey(recommendSection)
            .timelineId(article.timelineId)
            .build()

    /**
     * Digest logs mirror the article logs but use the editors section key.
     */
    override fun getDigestClickLog(concept: QuriosityDigest) =
        UserActionLogger.article(contentType = concept.contentType)
            .contentId(concept.contentId)
            .logKey(editorsSection)
            .timelineId(concept.timelineId)
            .build()

    override fun getDigestImpressionLog(concept: QuriosityDigest) =
        UserActionLogger.article(contentType = concept.contentType)
            .contentId(concept.contentId)
            .displayType("list")
            .logKey(editorsSection)
            .timelineId(concept.timelineId)
            .build()

    /**
     * The count checks prevent indexing an empty or too-short list. 400 is the half-layout concept
     * holder in onCreateViewHolder.
     */
    fun isQuriosityItemAt(position: Int): Boolean {
        return getItemCount() != 0 && (position < getItemCount()) && getItemViewType(position) == 400
    }

    override fun isLoggedIn(): Boolean {
        return loginService.isLoggedIn
    }

    /**
     * Sets mute text on every YdnAdItem whose ad id matches and records its index. Then, if any
     * matched, it rebuilds the list and reports each recorded index to view.onLoadMore.
     */
    override fun applyAdMute(ad: YdnAdData, muteText: String) {
        val refreshIndexes = items.mapIndexedNotNull { index, item ->
            (item as? YdnAdItem)?.let {
                if (it.data.getAdId() == ad.getAdId()) {
                    it.adMuteText = AdMuteText(muteText)
                    index
                } else {
                    null
                }
            }
        }
        if (refreshIndexes.isNotEmpty()) {
            updateItems()
            refreshIndexes.forEach(view::onLoadMore)
        }
    }

    /**
     * Only stored; it takes effect on the next updateItems.
     */
    override fun setVideoTargetDevice(isVideoTargetDevice: Boolean) {
        this.isVideoTargetDevice = isVideoTargetDevice
    }
}
