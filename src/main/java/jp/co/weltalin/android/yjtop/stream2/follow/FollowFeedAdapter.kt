/*
 * Drives the follow tab's feed list. It maps one mixed list of items to numeric view types: top
 * links, theme stickers, articles, sports modules, ads, HTML blocks and marker rows. It creates a
 * holder for each type and binds each position. Taps are turned into click logs and then passed to
 * abstract callbacks that a subclass implements. Content arrives through setItems and addItems,
 * which also rebuild the per-item link sets that bindLinks later reports as view logs. Top links
 * must be given with setTopLinks before setItems, because setItems copies them to the head of the
 * list.
 */
package jp.co.weltalin.android.yjtop.stream2.follow

import android.annotation.SuppressLint
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.ads.AdDataHelper
import jp.co.weltalin.android.yjtop.ads.ui.view.AdMuteViewHolder
import jp.co.weltalin.android.yjtop.browser.WebViewHelper
import jp.co.weltalin.android.yjtop.browser.WebViewConfigurator
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdMuteText
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviRanking
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviResults
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviScore
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeRelated
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.MutedAd
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.follow.FollowArticleChecker
import jp.co.weltalin.android.yjtop.follow.isArticleDetail
import jp.co.weltalin.android.yjtop.follow.view.ArticleViewHolder
import jp.co.weltalin.android.yjtop.follow.view.FillScreenViewHolder
import jp.co.weltalin.android.yjtop.follow.view.FollowListLinkViewHolder
import jp.co.weltalin.android.yjtop.follow.view.FollowStickerViewHolder
import jp.co.weltalin.android.yjtop.follow.view.RankingViewHolder
import jp.co.weltalin.android.yjtop.follow.view.ResultsViewHolder
import jp.co.weltalin.android.yjtop.follow.view.ScoreViewHolder
import jp.co.weltalin.android.yjtop.follow.view.WebViewHolder
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener2
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndViewHolder
import jp.co.weltalin.android.yjtop.toplink.TopLinkView
import jp.co.weltalin.android.ads.data.YdnAdData as MuteData
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup as LinkSet
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog as ActionLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.FollowScreen
import jp.co.weltalin.android.yjtop.stream2.BaseItemAdapter
import jp.co.weltalin.android.yjtop.stream2.VisibilityChecker

/**
 * Positions are indexes into items. Every view type, log index, divider rule and edge flag is
 * computed from that single list.
 */
abstract class FollowFeedAdapter(private val fragment: Fragment,
                                 private val serviceLogger: ServiceLogger2<FollowScreen>,
                                 private val loginService: LoginService) : BaseItemAdapter(
        BaseItemAdapter.Options()) {

    /**
     * The markers are plain objects, so `when` matches them by identity and only these two
     * instances produce view types 2 and 3.
     */
    companion object {

        // Marker items that stand for the rows of view type 2 and 3
        val followListLinkMarker = Any()
        val searchLinkMarker = Any()
    }

    /**
     * The type field is returned as the view type unchanged. An HtmlItem with type 15 is rendered
     * in a WebView and is what hasHtmlItem looks for.
     */
    data class HtmlItem(val html: String, val type: Int)


    /**
     * Set on attach and cleared on detach. Binding a ranking module reads its width, so that bind
     * needs the adapter to be attached.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Holds the WebView of the most recently created type-15 holder; destroyWebView tears down
     * only this one.
     */
    private var webView: WebView? = null

    private var isTablet = false

    /**
     * The one backing list. setItems replaces it, addItems appends to it, and mute, follow and
     * related-theme updates edit it in place.
     */
    private val items = ArrayList<Any>()
    /**
     * Kept apart from items so each setItems call can put the latest top links at the head of the
     * list again.
     */
    private val topLinks = ArrayList<TopLink>()
    private val positionCache = SparseIntArray()


    /**
     * Shared by the ad holders of types 12, 13 and 14. A clicked ad is matched back to its AdData
     * by reference to the data object, so a click on data not in items logs nothing.
     */
    private val ydnClickListener = object : AdClickListener2 {

        override fun onInfoClicked(data: MuteData) {
            items.filterIsInstance<AdData>().firstOrNull { it.data === data }?.apply {
                sendItemClickLog(this) { adFeedbackIconClick(it) }
            }
        }

        // The click log is sent before the subclass callback, and the callback runs even when no
        // matching item is found.
        override fun onBannerClick(data: MuteData) {
            items.filterIsInstance<AdData>().firstOrNull { it.data === data }?.apply {
                sendItemClickLog(this) { adClick(it) }
            }
            this@FollowFeedAdapter.onAdClicked(data)
        }

        // Setting mute text turns the item's view type from 12, 13 or 14 into 16, so the change
        // notification rebinds the row as an AdMuteViewHolder.
        override fun onMuteClicked(data: MuteData, muteText: String) {
            applyAdMuteText(data, muteText)
        }

        override fun onOptOutClicked(optOutUrl: String) {
            this@FollowFeedAdapter.onAdOptOut(optOutUrl)
        }

        override fun onUrlClicked(optOutUrl: String) {
            this@FollowFeedAdapter.onAdInfoClick(optOutUrl)
        }


    }

    /**
     * Created once and handed to every top-link holder at bind time.
     */
    private val topLinkClickListener = TopLinkView.OnTopLinkClickListener { view, topLink ->
        onTopLinkClicked(view, topLink)
    }

    /**
     * Changed only through updateFontSize, which sends no notification. Holders pick up the new
     * size the next time they are bound.
     */
    var fontSizeType: FontSizeType = FontSizeType.DEFAULT
        private set

    /**
     * Used when the article carries Shannon parameters: content type and id come from those
     * parameters, while display type and link fields are the same as in buildArticleLogParams.
     */
    private fun shannonLogParams(idType: ShannonContentType, contentId: String): CustomEvent {
        return DomainRegistry.getInstance().getUserActionLogger().article(idType)
                .contentId(contentId)
                .displayType("list")
                .link("list-flw", "st_flw", "article", null)
                .build()
    }

    /**
     * View event for articles without Shannon parameters, keyed by the article's own id.
     */
    private fun buildArticleLogParams(contentId: String): CustomEvent {
        return DomainRegistry.getInstance().getUserActionLogger().followArticle()
                .contentId(contentId)
                .displayType("list")
                .link("list-flw", "st_flw", "article", null)
                .build()
    }

    /**
     * Example: a TEXT_AND_LARGE_IMAGE or LARGE_IMAGE link gives 6, TEXT_AND_SMALL_IMAGE gives 5,
     * and any other type gives the text layout 4.
     */
    private fun topLinkViewType(topLink: TopLink): Int = when (topLink.type) {
        TopLink.Type.TEXT_AND_SMALL_IMAGE -> 5
        TopLink.Type.TEXT_AND_LARGE_IMAGE, TopLink.Type.LARGE_IMAGE -> 6
        else -> 4
    }

    /**
     * Position 0 has nothing above it, so it always starts a link group.
     */
    private fun isPrecededByLink(position: Int) = when (position) {
        0 -> false
        else -> isTopLinkType(getItemViewType(position - 1))
    }

    /**
     * Callers pass position - 1 to ask whether the row above is a score, results or ranking
     * module. A negative value answers false, so the first row keeps its divider.
     */
    private fun isSportsModule(position: Int): Boolean {
        if (position < 0) return false
        return when(getItemViewType(position)) {
            9 -> true
            11 -> true
            10 -> true
            else -> false
        }
    }

    /**
     * The last row ends a group; otherwise a group ends where the next row is not of type 4, 5 or
     * 6. Example: with [TopLink, TopLink, Article], position 0 gets first=true, last=false and
     * position 1 gets first=false, last=true.
     */
    private fun isLastInLinkGroup(position: Int) = (isLastPosition(position) ||
            !isTopLinkType(getItemViewType(position + 1)) )

    private fun isTopLinkType(viewType: Int) = when (viewType) {
        4, 5, 6 -> true
        else -> false
    }

    /**
     * Matches by ad id rather than by reference, so every item carrying the same ad id gets the
     * mute text and is redrawn. Example: two AdData at positions 3 and 9 sharing an adId both
     * become type 16.
     */
    private fun applyAdMuteText(nativeAd: MuteData, muteText: String) {

        val changedIndices = items.withIndex().filter {
            val data = it.value
            data is AdData && data.data.adId == nativeAd.adId
        }.apply {
            forEach {
                (it.value as AdData).adMuteText = AdMuteText(muteText)
            }
        }.map { it.index }

        changedIndices.forEach(this::notifyItemChanged)
    }

    /**
     * Navigation hooks for the subclass. The listeners built in onCreateViewHolder mostly send
     * their click log first and then call these.
     */
    protected abstract fun onUrlClick(url: String)
    protected abstract fun onScoreModuleClick(item: FollowFeedSponaviScore)
    protected abstract fun onRankingModuleClick(item: FollowFeedSponaviRanking)

    protected abstract fun onResultsModuleClick(item: FollowFeedSponaviResults)

    abstract fun onScoreThemeClick(item: FollowFeedSponaviScore)

    abstract fun onResultsThemeClick(item: FollowFeedSponaviResults)

    abstract fun onRankingThemeClick(item: FollowFeedSponaviRanking)


    protected abstract fun onStickerAction()


    /**
     * FollowListLinkViewHolderのリンクをクリックした時の処理
     *
     */
    protected abstract fun onFollowListLinkClick()

    protected abstract fun onSearchLinkClick()
    /**
     * テーマクリック
     *
     * @param searchThemeDetailUrl 検索側のテーマ詳細画面のURL
     */
    abstract fun onThemeDetailClick(themeId: String, searchThemeDetailUrl: String)

    protected abstract fun onThemeLoadError(t: Throwable)

    protected abstract fun onFollowError(throwable: Throwable)

    /**
     * トピックスをタップ
     */
    protected abstract fun onTopLinkClick(article: TopLink)


    protected abstract fun onArticleClicked(article: FollowFeedArticle)

    abstract fun onArticleInfoClick(followFeedArticle: FollowFeedArticle)

    abstract fun onArticleThemeClick(followFeedArticle: FollowFeedArticle)

    abstract fun onAdClicked(adData: MuteData)

    abstract fun onAdOptOut(optOutUrl: String)

    abstract fun onAdInfoClick(optOutUrl: String)

    /**
     * No bounds check: a position outside items throws.
     */
    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemViewType(position: Int): Int {
        // The HtmlItem check comes first so its stored type wins. The markers are compared against
        // the companion objects, and anything unrecognised falls back to the base adapter.
        return when (val item = getItem(position)) {
            is HtmlItem -> item.type
            followListLinkMarker -> 2
            searchLinkMarker -> 3
            is FollowFeedSponaviScore -> 9
            is FollowFeedSponaviRanking -> 11
            is FollowFeedSponaviResults -> 10
            is FollowFeedArticle -> when(item.media.mediaType) {
                // Video articles use layout 8; every other media type uses the normal layout 7.
                FollowFeedArticle.Media.MediaType.VIDEO -> 8
                else -> 7
            }

            is AdData -> {
                val data = item.data

                // Example: an ad with mute text is 16 whatever its size. A 600×300 ad is 14, and a
                // 300×300 ad is 12, or 13 if AdDataHelper treats it as vertical.
                val viewType: Int = when {
                    item.adMuteText != null -> 16
                    data.width > data.height -> 14
                    else -> 12
                }

                if (viewType == 12) {
                    if (AdDataHelper.isVerticalAd(data)) 13 else 12
                } else {
                    viewType
                }
            }

            is TopLink -> topLinkViewType(item)
            is FollowThemeRelated -> 1
            is ThemeArticleRelated -> 0
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Called from onBindViewHolder whenever the last position is bound, rebinds included.
     */
    protected abstract fun onLastItemBound()

    fun getHostFragment(): Fragment = fragment

    fun getLogger(): ServiceLogger2<*> = serviceLogger

    /** The page's logs run while the user sees it. */
    override fun onUserVisibleHintChanged() = if (VisibilityChecker.isVisibleOnScreen(fragment)) serviceLogger.resume() else serviceLogger.pause()


    /**
     * These come from the screen's link store, which updateLinks fills with one link set per item
     * index.
     */
    override fun getLinkList(): List<LinkSet> = serviceLogger.screen.linkStore().links()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getContentItemCount(): Int = items.size

    /**
     * Listeners are attached once per created holder and receive the item through their callback
     * arguments, so a recycled holder needs no new registration.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            0 -> FollowStickerViewHolder.create(inflater, parent, FollowStickerViewHolder.Layout.FollowTab)
            1 -> FollowStickerViewHolder.create(inflater, parent, FollowStickerViewHolder.Layout.FollowTabWithFollow)
            2 -> FollowListLinkViewHolder.create(inflater, parent).apply {
                this.setListener(object : FollowListLinkViewHolder.FollowListLinkListener {
                    override fun onSearchLinkClick() {
                        // Both link clicks log at the index of followListLinkMarker, so they are
                        // logged only while that marker is in items.
                        sendItemClickLog(followListLinkMarker) { searchLinkClick(it) }
                        this@FollowFeedAdapter.onSearchLinkClick()
                    }
                    override fun onFollowListLinkClick() {
                        sendItemClickLog(followListLinkMarker) { followListLinkClick(it) }
                        this@FollowFeedAdapter.onFollowListLinkClick()
                    }
                })
            }
            // The fill-screen row gets the content view height minus a dimension resource. When
            // the fragment has no activity, the height passed is null.
            3 -> FillScreenViewHolder.create(inflater,
                parent,
                fragment.activity?.run {
                    val height = findViewById<View>(android.R.id.content).height
                    height - resources.getDimensionPixelSize(2131165674)
                }
            )
            4 -> TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.TEXT)
            5 -> TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_S)
            6 -> TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_L)
            // Normal (7) and video (8) articles use the same listener logic; only the layout
            // differs.
            7 -> ArticleViewHolder.create(inflater, parent, ArticleViewHolder.LayoutType.NORMAL).apply {

                this.setListener(object : ArticleViewHolder.Listener{
                    override fun onSubActionClick(followFeedArticle: FollowFeedArticle) {
                        sendItemClickLog(followFeedArticle) { themeLinkClick(it) }
                        this@FollowFeedAdapter.onArticleThemeClick(followFeedArticle)
                    }

                    // The info action goes straight to the callback with no click log.
                    override fun onActionClick(followFeedArticle: FollowFeedArticle) = this@FollowFeedAdapter.onArticleInfoClick(followFeedArticle)

                    override fun onClick(followFeedArticle: FollowFeedArticle) {
                        sendItemClickLog(followFeedArticle) { contentClick(it) }
                        this@FollowFeedAdapter.onArticleClicked(followFeedArticle)
                    }
                }
                )
            }
            8 -> ArticleViewHolder.create(inflater, parent, ArticleViewHolder.LayoutType.VIDEO).apply {

                this.setListener(object : ArticleViewHolder.Listener{
                    override fun onSubActionClick(followFeedArticle: FollowFeedArticle) {
                        sendItemClickLog(followFeedArticle) { themeLinkClick(it) }
                        this@FollowFeedAdapter.onArticleThemeClick(followFeedArticle)
                    }

                    override fun onActionClick(followFeedArticle: FollowFeedArticle) = this@FollowFeedAdapter.onArticleInfoClick(followFeedArticle)

                    override fun onClick(followFeedArticle: FollowFeedArticle) {
                        sendItemClickLog(followFeedArticle) { contentClick(it) }
                        this@FollowFeedAdapter.onArticleClicked(followFeedArticle)
                    }
                }
                )
            }

            // Score, results and ranking modules follow one pattern: the action logs a theme-link
            // click, the body logs a content click, each at the item's index.
            9 -> ScoreViewHolder.create(inflater, parent).apply {
                this.setListener(object : ScoreViewHolder.Listener {

                    override fun onActionClick(item: FollowFeedSponaviScore) {
                        sendItemClickLog(item) { themeLinkClick(it) }
                        this@FollowFeedAdapter.onScoreThemeClick(item)
                    }

                    override fun onClick(item: FollowFeedSponaviScore) {
                        sendItemClickLog(item) { contentClick(it) }
                        this@FollowFeedAdapter.onScoreModuleClick(item)
                    }
                }
                )
            }

            10 -> ResultsViewHolder.create(inflater, parent).apply {
                this.setListener(object : ResultsViewHolder.Listener {

                    override fun onActionClick(item: FollowFeedSponaviResults) {
                        sendItemClickLog(item) { themeLinkClick(it) }
                        this@FollowFeedAdapter.onResultsThemeClick(item)
                    }

                    override fun onClick(item: FollowFeedSponaviResults) {
                        sendItemClickLog(item) { contentClick(it) }
                        this@FollowFeedAdapter.onResultsModuleClick(item)
                    }
                }
                )
            }
            11 -> RankingViewHolder.create(inflater, parent).apply {
                this.setListener(object : RankingViewHolder.Listener {

                    override fun onActionClick(item: FollowFeedSponaviRanking) {
                        sendItemClickLog(item) { themeLinkClick(it) }
                        this@FollowFeedAdapter.onRankingThemeClick(item)
                    }

                    override fun onClick(item: FollowFeedSponaviRanking) {
                        sendItemClickLog(item) { contentClick(it) }
                        this@FollowFeedAdapter.onRankingModuleClick(item)
                    }
                }
                )
            }

            // The three ad layouts chosen in getItemViewType all share ydnClickListener.
            12 -> YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.TOP).apply {
                setClickListener(ydnClickListener)
            }

            13 -> YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.CENTER).apply {
                setClickListener(ydnClickListener)
            }

            14 -> YdnViewHolder.create(inflater, parent, YdnViewHolder.LayoutType.WIDE).apply {
                setClickListener(ydnClickListener)
            }
            // Each new HTML holder replaces the stored webView reference. URL taps inside the page
            // go to onUrlClick.
            15 -> WebViewHolder.create(inflater, parent, fragment.resources.displayMetrics.density).apply {
                webView = itemView as WebView
                setOnUrlClickListener {
                    onUrlClick(it)
                }
            }
            16 -> AdMuteViewHolder.create(parent)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Only HtmlItems of type 15 count. The result feeds both the follow-list-link row binding and
     * its link set.
     */
    fun hasHtmlItem() = items.filterIsInstance<HtmlItem>().any { it.type == 15 }

    /**
     * Stops loading, clears cache, history and find matches, swaps in a plain WebViewClient and
     * drops the chrome client before destroy. It then forgets the reference, so a second call does
     * nothing.
     */
    fun destroyWebView() {
        webView?.run {
            stopLoading()
            clearCache(true)
            clearHistory()
            clearMatches()
            webViewClient = WebViewClient()
            webChromeClient = null
            destroy()
        }
        webView = null
    }


    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The view type is recomputed from the item; the type-15 branch below relies on it.
        val viewType = getItemViewType(position)


        if (holder is ArticleViewHolder) {
            val article = getItem(position) as FollowFeedArticle
            // An article directly under a sports module drops its divider. The same rule sets the
            // ad and muted-ad borders and the sticker flag below.
            if (isSportsModule(position - 1)) {
                holder.hideDivider()
            } else {
                holder.showDivider()
            }
            holder.bind(article, true)
            holder.setFontSize(fontSizeType, isTablet)

            // The view event is sent on every bind, so a row scrolled back into view is reported
            // again.
            if (FollowArticleChecker.hasShannonParam(article)) {
                with(article.shannonParam) {
                    trackView(holder.itemView, shannonLogParams(contentType, contentId))
                }
            } else {
                trackView(holder.itemView, buildArticleLogParams(article.id))
            }

        }
        else if (holder is ScoreViewHolder) {
            val article = getItem(position) as FollowFeedSponaviScore
            holder.bind(article, true)
        }
        else if (holder is RankingViewHolder) {
            val article = getItem(position) as FollowFeedSponaviRanking
            // Ranking binding needs the list width, read from the attached RecyclerView.
            holder.bind(article, recyclerView!!.width, true)
        }
        else if (holder is ResultsViewHolder) {
            val article = getItem(position) as FollowFeedSponaviResults
            holder.bind(article, true)
        }

        else if (holder is FollowListLinkViewHolder) {
            // The link row is styled by whether a type-15 HTML item exists and whether it sits at
            // position 0.
            holder.setHasHtmlItem(hasHtmlItem())
            when (position) {
                0 -> holder.applyFirstPosition()
                else -> holder.applyNonFirstPosition()
            }
            holder.setFontSize(fontSizeType, isTablet)
        } else if (holder is YdnViewHolder) {
            // Ads are bound with the shared visited list and the current login state.
            val data = items[position] as AdData

            if (isSportsModule(position - 1)) {
                holder.setBorderVisible(false)
            } else {
                holder.setBorderVisible(true)
            }
            holder.bind(
                data.data,
                VisitedList.getInstance(),
                true,
                loginService.isLoggedIn
            )
            holder.applyFontSize(fontSizeType, isTablet)
        } else if (holder is AdMuteViewHolder) {

            if (isSportsModule(position - 1)) {
                holder.setStreamBorderVisible(false)
            } else {
                holder.setStreamBorderVisible(true)
            }
            // The bottom border is hidden in every case. Text and font size are applied only when
            // mute text is present.
            holder.setStreamBottomBorderVisible(false)

            (getItem(position) as MutedAd).adMuteText?.let {
                holder.setText(it.text)
                holder.applyFontSize(fontSizeType, isTablet)
            }

        } else if (viewType == 15) {
            // On each bind the WebView is configured and then loaded with the item's HTML as UTF-8
            // text/html under a fixed base URL.
            val item = items[position] as HtmlItem
            (holder.itemView as WebView).run {
                WebViewConfigurator.setup(this)
                loadDataWithBaseURL("https://follow.example/", item.html, "text/html", "utf-8", null)
            }
        } else if (isTopLinkType(viewType)) {
            // The listener and font size are set before the link is bound. The edge flags then
            // mark where a run of top links starts and ends.
            with(holder as TopLink2ndViewHolder) {
                val article = items[position] as TopLink
                setClickListener(topLinkClickListener)
                applyFontSize(fontSizeType, isTablet)
                bindLink(article)
                setEdgeFlags(!isPrecededByLink(position), isLastInLinkGroup(position))
            }

        } else if (holder is FollowStickerViewHolder) {
            // Two kinds share the sticker holder: a main theme row (ThemeArticleRelated, type 0)
            // and a related-themes row (FollowThemeRelated, type 1) placed directly under its main
            // row.
            if (items[position] is ThemeArticleRelated) {
                val data = items[position] as ThemeArticleRelated
                // Log names are 1-based: logPosition 0 gives "rc_tm1".
                val ecName = "rc_tm${data.logPosition + 1}"
                with(holder) {
                    setStickerListener(object : FollowStickerViewHolder.StickerListener {
                        override fun onThemeViewed(v: View, themeId: String, pos: Int) {
                        }
                        override fun onThemeFocused(themeId: String) {
                        }

                        override fun onThemeLoadError(t: Throwable) = this@FollowFeedAdapter.onThemeLoadError(t)

                        override fun onFollowError(t: Throwable) = this@FollowFeedAdapter.onFollowError(t)

                        // The listener captures the bound position. It logs the change and stores
                        // the new follow state in items. On a follow, it asks the host
                        // FollowFragment to place related themes one row below and load them for
                        // the followed theme, so the host must be a FollowFragment.
                        override fun onFollowStatusChanged(status: FollowStatus, pos: Int) {
                            ServiceLogger2.send(FollowScreen.FollowStatusLog.create(status.isFollow, ecName, pos, status.id))
                            items[position] = data.followStateChange(status.followState, pos)
                            if (status.isFollow) {
                                val follows = position + 1
                                (fragment as FollowFragment).run {
                                    setFollowPosition(follows)
                                    loadThemeDetail(status.id)
                                }
                            }
                        }

                        // The click log carries the adapter position rather than pos.
                        override fun onThemeClick(themeId: String, pos: Int, searchThemeDetailUrl: String) {
                            serviceLogger.logClick(serviceLogger.screen.clickScope().stickerThemeClick(position, themeId))
                            this@FollowFeedAdapter.onThemeDetailClick(themeId, searchThemeDetailUrl)
                        }
                    })
                    setStickerActionListener(object : FollowStickerViewHolder.StickerActionListener {
                        override fun onStickerAction() {
                            serviceLogger.logClick(serviceLogger.screen.clickScope().stickerActionClick(position))
                            this@FollowFeedAdapter.onStickerAction()
                        }
                    })
                }
                // The second argument is false when the row above is a sports module.
                holder.bind(data, !isSportsModule(position - 1))

            } else {
                val data = items[position] as FollowThemeRelated
                // A related row that is not displayed is left unbound. A displayed one reads its
                // main theme from the row above, so it must follow a ThemeArticleRelated.
                if (data.isDisplay) {
                    val mainTheme = (items[position - 1] as ThemeArticleRelated)
                    // Example: a main theme with logPosition 2 gives "cor_tm3".
                    val ecName = "cor_tm${mainTheme.logPosition + 1}"

                    with(holder) {
                        setStickerListener(object : FollowStickerViewHolder.StickerListener {
                            override fun onThemeViewed(v: View, themeId: String, pos: Int) {
                            }
                            override fun onThemeFocused(themeId: String) {
                            }

                            override fun onThemeLoadError(t: Throwable) = this@FollowFeedAdapter.onThemeLoadError(t)

                            override fun onFollowError(t: Throwable) = this@FollowFeedAdapter.onFollowError(t)

                            override fun onFollowStatusChanged(status: FollowStatus, pos: Int) {
                                ServiceLogger2.send(FollowScreen.FollowStatusLog.create(status.isFollow, ecName, pos, status.id))
                                // Unlike the main row, a follow here only updates the stored
                                // state.
                                items[position] = data.followStateChange(status.followState, pos)
                            }

                            override fun onThemeClick(themeId: String, pos: Int, searchThemeDetailUrl: String) {
                                serviceLogger.logClick(serviceLogger.screen.clickScope().stickerThemeClick(position, themeId))
                                this@FollowFeedAdapter.onThemeDetailClick(themeId, searchThemeDetailUrl)
                            }
                        })
                    }
                    holder.bind(data.themeList)
                }
            }
        }


        if (isLastPosition(position)) onLastItemBound()
    }



    /**
     * Finds the item's index by equals and passes it to the click-scope builder. If the item is no
     * longer in items nothing is logged; with equal items, the first index is used.
     */
    private fun sendItemClickLog(targetData: Any, function: FollowScreen.ClickLogScope.(Int) -> ActionLog) {
        items.indexOf(targetData).takeIf { index -> index != -1 }?.let { index ->
            serviceLogger.logClick(serviceLogger.screen.clickScope().function(index))
        }
    }


    @Suppress("UNUSED_PARAMETER")
    private fun trackLinkView(view: View, link: ActionLog) = serviceLogger.logView(link)

    @Suppress("UNUSED_PARAMETER")
    private fun trackView(view: View, params: CustomEvent) = DomainRegistry.getInstance().getUserActionLogger().send(params)

    /**
     * Rebuilds the list as top links followed by the given items. Links and onContentsUpdated run
     * only when items is non-empty, so an empty list leaves just the top links with no link
     * update. No change notification is sent here.
     */
    fun setItems(items: List<Any>, updateSession: Boolean) {
        this.items.clear()
        if (topLinks.isNotEmpty()) {
            this.items.addAll(topLinks)
        }
        if (items.isNotEmpty()) {
            this.items.addAll(items)
            updateLinks()
            onContentsUpdated(updateSession)
        }
    }

    /**
     * Takes effect on the next setItems call, not on the current list.
     */
    fun setTopLinks(topLink2nd: List<TopLink>) {
        topLinks.clear()
        if (topLink2nd.isNotEmpty()) {
            topLinks.addAll(topLink2nd)
        }
    }

    fun updateFontSize(type: FontSizeType, isTablet: Boolean) {
        fontSizeType = type
        this.isTablet = isTablet
    }

    /**
     * Appends after whatever is already present, then recomputes every link set, since link
     * indexes are counted over the whole list.
     */
    fun addItems(items: List<Any>) {
        this.items.addAll(items)
        updateLinks()
        onContentsUpdated(false)
    }

    /**
     * Each index must lie within items; entries that are not FollowThemeRelated are left alone. No
     * change notification is sent, and positionCache is cleared only for a non-empty index list.
     */
    fun clearThemeRelated(set: List<Int>) {
        if (set.isNotEmpty()) {
            set.forEach {
                if (items[it] is FollowThemeRelated) {
                    items[it] = FollowThemeRelated.empty()
                }
            }
            positionCache.clear()
        }
    }

    fun hasItems(): Boolean = items.isNotEmpty()

    /**
     * Counts every AdData, muted ones included.
     */
    fun countAds(): Int {
        return items.filterIsInstance<AdData>().count()
    }

    /**
     * Walks from the end and counts content items until it meets an ad. Example: [Ad, Article,
     * Score, Article] gives 3. With no ad at all, every article and sports item is counted.
     */
    fun countArticlesBeforeAd(): Int {
        var count = 0
        for (item in items.asReversed()) {
            when (item) {
                is FollowFeedArticle, is FollowFeedSponaviScore ,is FollowFeedSponaviRanking, is FollowFeedSponaviResults -> count++
                is AdData -> {
                    return count
                }
            }
        }
        return count
    }

    /**
     * Logs the top-link click at the item's index, then hands the link to onTopLinkClick.
     */
    private fun onTopLinkClicked(v: View, data: TopLink) {
        sendItemClickLog(data) { topLinkClick(it) }
        this.onTopLinkClick(data)
    }

    // Rebuilds the link set of every item; each kind of item keeps its own running index
    private fun updateLinks() {
        // Articles and sports modules share articleIndex, so they form one numbering. Example:
        // [TopLink, Article, Score, Ad, Article] gives top link 0, article 0, score 1, ad 0,
        // article 2.
        var articleIndex = 0
        var screenIndex = 0
        var ydnPos = 0
        var rcIndex = 0

        val screen = serviceLogger.screen

        // Every index gets a link set; any case that yields null falls through to an empty
        // LinkSet.
        screen.linkStore().update(items.indices.toList()) { index -> val item = items[index]
            when (getItemViewType(index)) {
                0 -> (item as? ThemeArticleRelated)?.let {
                    screen.recommendThemeLinks(rcIndex++, it.logPosition,
                            it.themeRelatedList.map { t -> t.id })

                }

                1 -> {
                    val related = item as? FollowThemeRelated
                    // A related row is logged under its main theme's position, read from the row
                    // above. Without a ThemeArticleRelated there, it gets an empty set.
                    val mainTheme = items[index - 1] as? ThemeArticleRelated
                    if (related != null && mainTheme != null) {
                        screen.relatedThemeLinks(mainTheme.logPosition, related.themeList.themeRelatedList.map { t -> t.id })
                    } else {
                        null
                    }
                }

                // The flag mirrors the one passed to the holder in onBindViewHolder.
                2 -> screen.followListLinks(!hasHtmlItem())
                4, 5, 6 -> (item as? TopLink)?.let {
                    screen.topLinkLinks(screenIndex++, it.id, it.level.value, !it.url.isNullOrEmpty())
                }


                7, 8 -> (item as? FollowFeedArticle)?.let {
                    screen.articleLinks(articleIndex++, it.followInfo.id, it.url,
                            it.media.mediaType == FollowFeedArticle.Media.MediaType.VIDEO,
                            isArticleDetail(it), it.additionalUlt.params)
                }

                9 -> (item as? FollowFeedSponaviScore)?.let {
                    screen.sportsScoreLinks(articleIndex++, it.followInfo.id, it.sportsType, it.originalId)
                }

                10 -> (item as? FollowFeedSponaviResults)?.let {
                    screen.sportsResultsLinks(articleIndex++, it.followInfo.id, it.sportsType, it.originalId)
                }

                11 -> (item as? FollowFeedSponaviRanking)?.let {
                    screen.sportsRankingLinks(articleIndex++, it.followInfo.id, it.sportsType, it.originalId)
                }
                // Muted ads (16) keep their place in the ad numbering, so muting one does not
                // renumber later ads.
                12, 13, 14, 16 -> (item as? AdData)?.let {
                    screen.adLinks(ydnPos++, it.data.adId, it.data.templateId, it.data.feedbackData != null)
                }
                else -> null
            }?: LinkSet.of()
        }
    }

    /**
     * Each holder reports its views with the link parts the screen picks from data. Muted ads
     * report nothing, and unmatched holders report the primary link on the whole item view.
     */
    override fun bindLinks(holder: RecyclerView.ViewHolder, data: LinkSet) {
        val screen = serviceLogger.screen
        if (holder is AdMuteViewHolder) {
            return
        }
        if (holder is FollowListLinkViewHolder) {
            trackLinkView(holder.getPrimaryLinkView(), screen.primaryLink(data))
            trackLinkView(holder.getSecondaryLinkView(), screen.secondaryLink(data))
        } else if (holder is ArticleViewHolder) {
            trackLinkView(holder.itemView, screen.contentLink(data))
            trackLinkView(holder.getThemeLinkView(), screen.themeLink(data))
        } else if (holder is ScoreViewHolder) {
            trackLinkView(holder.getContentView(), screen.contentLink(data))
            trackLinkView(holder.getThemeLinkView(), screen.themeLink(data))
        } else if (holder is RankingViewHolder) {
            trackLinkView(holder.getContentView(), screen.contentLink(data))
            trackLinkView(holder.getThemeLinkView(), screen.themeLink(data))
        } else if (holder is ResultsViewHolder) {
            trackLinkView(holder.getContentView(), screen.contentLink(data))
            trackLinkView(holder.getThemeLinkView(), screen.themeLink(data))
        } else if (holder is FollowStickerViewHolder) {
            // Each theme view is reported with the link stored under its key in data.
            holder.getThemeViews().forEach { (t, u) ->
                trackLinkView(u, data.forKey(t))
            }
            holder.getMoreView()?.let {
                trackLinkView(it, screen.stickerMoreLink(data))
            }
        } else if (holder is YdnViewHolder) {
            // Two keys are checked and each is reported only when present, so an ad can send one,
            // both or neither.
            data.forKey("ydnAdDel").takeIf { it != ActionLog.EMPTY }?.let {
                trackLinkView(holder.itemView, it)
            }
            data.forKey("ydnAd").takeIf { it != ActionLog.EMPTY }?.let {
                trackLinkView(holder.itemView, it)
            }
        } else {
            trackLinkView(holder.itemView, data.primary())
        }
    }


    /**
     * pos may equal items.size to append; a larger pos is ignored. A FollowThemeRelated already at
     * pos is replaced, otherwise the data is inserted and later rows shift down. Example: with
     * size 5, pos 5 appends and pos 6 does nothing.
     */
    fun updateThemeRelated(pos: Int, data: FollowThemeRelated) {
        if (items.size < pos) return
        if (items.size == pos || items[pos] !is FollowThemeRelated) {
            items.add(pos, data)
            notifyItemInserted(pos)
        } else {
            items[pos] = data
            notifyItemChanged(pos)
        }
        updateLinks()
        onContentsUpdated(false)
    }

}
