/*
 * Builds and serves the rows of a local-area feed list for a RecyclerView-style adapter. Each
 * setter stores one data source in a private list, and nothing is shown until updateItems calls
 * createItems. createItems filters and de-duplicates articles, lets localComparator order every
 * source, and wraps each result in a ListItem. The adapter methods (getItemCount, getItemViewType,
 * onCreateViewHolder, onBindViewHolder) read only that built items list, so callers must run
 * updateItems after setting data. The class also builds click and impression log events and
 * answers position queries for dividers, separators and ads.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.ListItem
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebViewClient
import jp.co.weltalin.android.yjtop.ads.ui.view.AdMuteViewHolder
import jp.co.weltalin.android.yjtop.application.stream.LocalService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdMuteText
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.follow.FollowArticleChecker
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler
import jp.co.weltalin.android.yjtop.stream2.ads.AdMuteItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdItem
import jp.co.weltalin.android.yjtop.stream2.follow.FollowFeedArticleViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleCreator
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityAdapterHost
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndViewHolder
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.ItemBinder
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndItem

/**
 * If not passed in, webViewClient is a LocalWebViewClient on the same host and loginService comes
 * from the DomainRegistry singleton. service is read only here, for the three log keys.
 */
internal class LocalAdapterPresenter(
        private val view: AdapterHost,
        private val topLink2ndView: ItemBinder,
        private val ydnView: AdEventHandler,
        private val quriosityArticleView: QuriosityListener,
        private val conceptView: QuriosityAdapterHost,
        private val context: Context,
        private val localComparator: LocalComparator,
        private val quriosityArticleCreator: QuriosityArticleCreator,
        service: LocalService,
        private val webViewClient: WebViewClient = LocalWebViewClient(view),
        private val loginService: LoginService = DomainRegistry.getInstance().loginService
) : LocalItemSource {

    /**
     * The built rows and the only list the adapter methods read. updateItems replaces it
     * wholesale, while insertLuigiAgendaItems and removeItem edit it in place.
     */
    private val items = mutableListOf<ListItem<*>>()
    private val topLinks = mutableListOf<TopLink>()
    private val topLinksSecond = mutableListOf<TopLink>()
    /**
     * Starts as Response.empty and is replaced, not merged, by setToolContents. createItems copies
     * its body before use.
     */
    private var toolContentsResponse = Response.empty<LocalToolContents>()
    private val quriosityArticles = mutableListOf<QuriosityArticle>()
    private val quriosityDigests = mutableListOf<QuriosityDigest>()
    /**
     * Holds every agenda; createItems passes only the first three unless isAgendaExpanded is set.
     */
    private val luigiAgendas = mutableListOf<Luigi.Agenda>()
    /** Whether the third agenda's "more" brought in the others: rows made anew keep them. */
    private var isAgendaExpanded = false
    private val followFeedArticles = mutableListOf<FollowFeedArticle>()
    private val adDataList = mutableListOf<AdData>()
    /**
     * Defaults to true, so video articles are kept until setVideoTargetDevice says otherwise.
     */
    private var isVideoTargetDevice = true
    /**
     * The three log keys are read once at construction, so later changes inside service are not
     * seen.
     */
    private val articleLogKey: String = service.contentsKey
    private val followLogKey = service.chainStoresKey
    private val digestLogKey = service.editorsKey
    /**
     * isTablet and fontSizeType are applied on every bind and change only through setFontSize.
     */
    private var isTablet: Boolean = false
    private var fontSizeType: FontSizeType = FontSizeType.DEFAULT
    /**
     * Created once on first use and shared by every AdMuteItem that createItems builds.
     * needsBorder returns false for every position.
     */
    val adMuteBorderBehavior : AdMuteItem.AdMuteBorderBehavior by lazy {
        object : AdMuteItem.AdMuteBorderBehavior {
            override fun needsBorder(position: Int): Boolean {
                // 枠線は常に不要
                return false
            }
        }
    }

    /**
     * Like every setter here, this replaces the held list but leaves items alone until the next
     * updateItems.
     */
    override fun setFollowFeedArticles(list: List<FollowFeedArticle>) {
        followFeedArticles.clear()
        followFeedArticles.addAll(list)
    }

    override fun setToolContents(toolContentsResponse: Response<LocalToolContents>) {
        this.toolContentsResponse = toolContentsResponse
    }

    override fun getItemCount() = items.size

    override fun setTopLinks(list: List<TopLink>) {
        topLinks.clear()
        topLinks.addAll(list)
    }

    /**
     * The numbers are the values returned by each ListItem's viewType(). Types 4, 5 and 15 share
     * LocalMenuViewHolder, type 3 gets the shared webViewClient, and any unlisted type throws
     * IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder =
            when (viewType) {
                100 -> TopLink2ndViewHolder.createFrom(parent, TopLink2ndViewHolder.LayoutType.TEXT)
                110 -> TopLink2ndViewHolder.createFrom(parent, TopLink2ndViewHolder.LayoutType.IMAGE_S)
                120 -> TopLink2ndViewHolder.createFrom(parent, TopLink2ndViewHolder.LayoutType.IMAGE_L)
                200 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.TOP)
                210 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.CENTER)
                220 -> YdnViewHolder.create(parent, YdnViewHolder.LayoutType.WIDE)
                300 -> QuriosityViewHolder.create(parent, QuriosityViewHolder.LayoutType.NORMAL)
                310 -> QuriosityViewHolder.create(parent, QuriosityViewHolder.LayoutType.WIDE)
                400 -> QuriosityConceptViewHolder.create(parent, QuriosityConceptViewHolder.LayoutType.HALF)
                410 -> QuriosityConceptViewHolder.create(parent, QuriosityConceptViewHolder.LayoutType.WIDE)
                299 -> AdMuteViewHolder.create(parent)
                1 -> FollowFeedArticleViewHolder.create(parent, FollowFeedArticleViewHolder.LayoutType.NORMAL)
                2 -> FollowFeedArticleViewHolder.create(parent, FollowFeedArticleViewHolder.LayoutType.VIDEO)
                3 -> LocalWeatherViewHolder.create(parent, webViewClient)
                4 -> LocalMenuViewHolder.create(parent)
                5 -> LocalMenuViewHolder.create(parent)
                14 -> LocalInfoViewHolder.create(parent)
                15 -> LocalMenuViewHolder.create(parent)
                16 -> ToolSettingLinkViewHolder.create(parent)
                else -> throw IllegalArgumentException()
            }

    override fun setQuriosityArticles(list: List<QuriosityArticle>) {
        quriosityArticles.clear()
        quriosityArticles.addAll(list)
    }

    override fun getItems(): List<ListItem<*>> = items

    override fun setTopLinksSecond(list: List<TopLink>) {
        topLinksSecond.clear()
        topLinksSecond.addAll(list)
    }

    override fun onBindViewHolder(viewHolder: BaseFeedViewHolder, position: Int) {
        // marginAdjustable is null for holders that do not implement FontSizeChangeListener, so
        // font sizing is skipped for them.
        val marginAdjustable = viewHolder.takeIf { it is FontSizeChangeListener } as? FontSizeChangeListener
        @Suppress("UNCHECKED_CAST")
        val listItem = items.getOrNull(position) as? ListItem<BaseFeedViewHolder>
        when(viewHolder) {
            is TopLink2ndViewHolder -> {
                // TopLink2nd rows get their font size before binding; every other branch binds
                // first.
                marginAdjustable?.applyFontSize(fontSizeType, isTablet)
                listItem?.bind(viewHolder)
            }
            is AdMuteViewHolder -> {
                // Only mute rows receive the position along with the holder.
                listItem?.bind(viewHolder, position)
                marginAdjustable?.applyFontSize(fontSizeType, isTablet)
            }
            else -> {
                listItem?.bind(viewHolder)
                marginAdjustable?.applyFontSize(fontSizeType, isTablet)
            }
        }
    }

    /**
     * Unlike the impression log below, the click log adds displayType "list". For follow articles
     * the two are the other way round.
     */
    override fun getDigestClickLog(digest: QuriosityDigest) =
            UserActionLogger.article(contentType = digest.contentType)
                    .contentId(digest.contentId)
                    .displayType("list")
                    .logKey(digestLogKey)
                    .timelineId(digest.timelineId)
                    .build()

    override fun setAdDataList(list: List<AdData>) {
        adDataList.clear()
        adDataList.addAll(list)
    }

    override fun getDigestImpressionLog(digest: QuriosityDigest) =
            UserActionLogger.article(contentType = digest.contentType)
                    .contentId(digest.contentId)
                    .logKey(digestLogKey)
                    .timelineId(digest.timelineId)
                    .build()


    override fun setQuriosityDigests(list: List<QuriosityDigest>) {
        quriosityDigests.clear()
        quriosityDigests.addAll(list)
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items, and so does getItemViewType.
     */
    override fun getItem(position: Int) = items[position]

    override fun getItemViewType(position: Int) = items[position].viewType()

    override fun isLoggedIn() = loginService.isLoggedIn

    override fun getArticleClickLog(article: QuriosityArticle) =
            UserActionLogger.article(contentType = article.contentType)
                    .contentId(article.contentId)
                    .displayType("list")
                    .logKey(articleLogKey)
                    .timelineId(article.timelineId)
                    .build()

    /**
     * True only for an in-range position whose item has an ad view type (200, 210, 220 or 299).
     */
    fun isAdPosition(position: Int) = getItemCount() != 0 && position < getItemCount() && getItemViewType(position) in listOf(200, 210, 220, 299)

    override fun getArticleImpressionLog(article: QuriosityArticle) =
            UserActionLogger.article(contentType = article.contentType)
                    .contentId(article.contentId)
                    .logKey(articleLogKey)
                    .timelineId(article.timelineId)
                    .build()

    override fun setLuigi(luigi: Luigi) {
        luigiAgendas.clear()
        luigiAgendas.addAll(luigi.agendas)
    }

    // 保持しているデータから表示アイテムを組み立てる
    private fun createItems(): List<ListItem<*>> {
        // On non-video devices, video articles are filtered out before de-duplication.
        val articles = if (isVideoTargetDevice) {
            quriosityArticles
        } else {
            quriosityArticleCreator.excludeVideoArticles(quriosityArticles)
        }
        // An empty second list is passed, so duplicates are checked within these articles alone.
        val uniqueArticles = quriosityArticleCreator.excludeDuplicate(articles, emptyList())
        // ツールコンテンツはコピーしたものを使う
        val response = Response(toolContentsResponse.body()?.copy(), toolContentsResponse.timeStamp)
        // With five agendas and no expansion, only the first three reach the sorter; the other two
        // appear after insertLuigiAgendaItems.
        return localComparator.sort(topLinks,
                topLinksSecond,
                response,
                uniqueArticles,
                adDataList,
                followFeedArticles,
                quriosityDigests,
                if (isAgendaExpanded) luigiAgendas else luigiAgendas.take(3))
                .mapNotNull { item ->
                    when (item) {
                        is TopLink -> TopLink2ndItem(item, topLink2ndView, this)
                        is QuriosityArticle -> QuriosityArticleItem(item, quriosityArticleView, this)
                        is AdData -> if (item.adMuteText == null) {
                            YdnAdItem(context, item, ydnView, adapter = this)
                        } else {
                            AdMuteItem(item.adMuteText!!, adMuteBorderBehavior)
                        }
                        is FollowFeedArticle -> FollowArticleItem(item, view)
                        is QuriosityDigest -> QuriosityConceptItem(item, conceptView, this)
                        is LocalToolContents -> LocalToolContentsItem(item, response.timeStamp, this)
                        4 -> LocalMenuItem(listener = this)
                        is Luigi.Agenda -> LuigiAgendaItem(item, view, this)
                        is ListItem<*> -> item
                        else -> null
                    }
                }
    }

    /**
     * Returns false and leaves items untouched when the rebuilt list equals the current one, by
     * ListItem equality. True tells the caller the rows changed.
     */
    override fun updateItems(): Boolean {
        val newItems = createItems()
        if (newItems == items) return false

        items.clear()
        items.addAll(newItems)
        return true
    }

    /**
     * Gives the index of the first type-3 row, or null when there is none.
     */
    override fun findFirstSectionPosition() =
            items.indexOfFirst { it.viewType() == 3 }
                    .takeIf { it != -1 }

    /**
     * Gives every ad row with the same ad id the mute text, then rebuilds and refreshes those
     * rows.
     */
    override fun applyAdMute(nativeAd: YdnAdData, muteText: String) {
        val updatePos = mutableListOf<Int>()
        items.forEachIndexed { index, listItem ->
            if (listItem is YdnAdItem && listItem.data.getAdId() == nativeAd.getAdId()) {
                listItem.adMuteText = AdMuteText(muteText)
                updatePos += index
            }
        }

        // The rebuild runs only if some row matched. refreshPositions receives the indexes found
        // before the rebuild, and the result of updateItems is ignored.
        if (updatePos.isNotEmpty()) {
            updateItems()
            view.refreshPositions(updatePos)
        }
    }

    /**
     * With a shannon parameter, the log uses the shannon content type and id. Without one, it is a
     * follow-article log keyed by article.id.
     */
    override fun getFollowArticleClickLog(article: FollowFeedArticle): CustomEvent {
        val shannon = article.shannonParam
        return if (FollowArticleChecker.hasShannonParam(article)) {
            UserActionLogger.article(contentType = shannon.contentType)
                    .contentId(shannon.contentId)
                    .logKey(followLogKey)
                    .build()
        } else {
            UserActionLogger.followArticle()
                    .contentId(article.id)
                    .logKey(followLogKey)
                    .build()
        }
    }

    /**
     * True when the row before position is type 4 or 5. For types [3, 4, 16], position 2 follows a
     * type-4 row and gives true, while position 0 is always false.
     */
    fun isDividerPosition(position: Int): Boolean {
        return position > 0
                && getItemCount() >= 2
                && position < getItemCount()
                && when (getItemViewType(position - 1)) {
            5,
            4 -> true
            else -> false
        }
    }

    /**
     * 4 件目以降の Luigi アジェンダを追加し、追加した範囲を返す。
     */
    override fun insertLuigiAgendaItems(): IntRange? {
        // 最後の LuigiAgendaItem の index を探す。
        val indexToStartInsertAgendas = items.indexOfLast { it is LuigiAgendaItem }.takeIf { it >= 0 } ?: return null
        if (luigiAgendas.size <= 3) return null // 3 件以下の場合は何もしない。

        // Setting the flag keeps all agendas in later rebuilds, so a fresh createItems does not
        // collapse them again.
        isAgendaExpanded = true
        items.addAll(indexToStartInsertAgendas + 1, luigiAgendas.subList(3, luigiAgendas.size)
                .map { LuigiAgendaItem(it, view, this) })

        // With five agendas and the last agenda row at index 7, two rows go in at 8 and 9. The end
        // is 8 + 2 = 10, and the range returned is 8 until 10.
        val insertEndPosition = indexToStartInsertAgendas + 1 + (luigiAgendas.size - 3)
        return indexToStartInsertAgendas + 1 until insertEndPosition
    }

    /**
     * Always true.
     */
    fun isPaginationEnabled() = true

    /**
     * Matches by equality against the second top-link list, not by identity.
     */
    override fun isSecondTopLink(link: TopLink) = topLinksSecond.contains(link)


    /**
     * With fewer than three agendas there are fewer than three rows, so the result is false.
     */
    override fun isLastLuigiItem(item: LuigiAgendaItem): Boolean {
        // luigiAgendas のアイテム数がちょうど 3 つの場合は false。
        if (luigiAgendas.size == 3) return false

        val target = items.filterIsInstance(LuigiAgendaItem::class.java)
        // 表示中の LuigiAgendaItem が 3 つで、その最後が item かどうか。
        return target.size == 3 && target.last() === item
    }

    /**
     * Notifies the host only when either value changes. items are not rebuilt, because the new
     * size is applied on the next bind.
     */
    override fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        if (this.fontSizeType != fontSizeType || this.isTablet != isTablet) {
            this.fontSizeType = fontSizeType
            this.isTablet = isTablet
            view.notifyDataSetChanged()
        }
    }

    override fun getFollowArticleImpressionLog(article: FollowFeedArticle): CustomEvent {
        val shannon = article.shannonParam
        return if (FollowArticleChecker.hasShannonParam(article)) {
            UserActionLogger.article(contentType = shannon.contentType)
                    .contentId(shannon.contentId)
                    .displayType("list")
                    .logKey(followLogKey)
                    .build()
        } else {
            UserActionLogger.followArticle()
                    .contentId(article.id)
                    .displayType("list")
                    .logKey(followLogKey)
                    .build()
        }
    }

    /**
     * True when the row before position is type 400, 410 or 16. Position 0 and out-of-range
     * positions give false.
     */
    fun isSeparatorPosition(position: Int)=
            position > 0
                    && getItemCount() >= 2
                    && position < getItemCount()
                    && when (getItemViewType(position - 1)) {
                400,
                410,
                16-> true
                else -> false
            }

    /**
     * Takes effect only at the next updateItems.
     */
    override fun setVideoTargetDevice(isVideoTargetDevice: Boolean) {
        this.isVideoTargetDevice = isVideoTargetDevice
    }

    /**
     * Removes only from the built list and leaves the source lists as they are, so the next
     * updateItems rebuilds from them. A bad index throws IndexOutOfBoundsException.
     */
    override fun removeItem(index: Int) {
        this.items.removeAt(index)
    }

    companion object
}
