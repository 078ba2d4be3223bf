/*
 * Turns a feed of top links, articles, extras, ads, sports navigation and carousel entries into
 * RecyclerView rows, and records link, beacon and click logs for them. Callers fill the raw input
 * lists through the setters and the sportsNavi and rankingDisabled properties, then call refresh.
 * refresh builds one ordered list, gives it to the presenter, notifies the RecyclerView and
 * re-registers log links for the new positions. After that, item count, item lookup, some view
 * types and some holders come from the presenter. Clicks on rows are logged by the item's index in
 * the presenter list and then forwarded to QuriosityEventListener.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import connector.ConnectorFactory
import jp.co.weltalin.android.yjtop.ads.AdDataHelper
import jp.co.weltalin.android.yjtop.common.ui.AdViewConfigProvider
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionBuilder
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.PickupSportsV2
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityExtra
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList
import jp.co.weltalin.android.yjtop.home.ModuleHostStatus
import jp.co.weltalin.android.yjtop.kisekae.Dresser
import jp.co.weltalin.android.yjtop.pacific.PacificMonitor
import jp.co.weltalin.android.yjtop.stream2.MarginAdjustable
import jp.co.weltalin.android.yjtop.stream2.ads.AdSizeChecker
import jp.co.weltalin.android.yjtop.stream2.ads.AdViewHolder
import jp.co.weltalin.android.yjtop.stream2.ads.YdnClickListener
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import jp.co.weltalin.android.yjtop.stream2.all.NativeAdViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndViewHolder
import jp.co.weltalin.android.yjtop.stream2.video.AutoPlayVideoYdnViewHolder
import jp.co.weltalin.android.yjtop.toplink.TopLinkView
import jp.co.weltalin.android.yjtop.video.AutoPlayVideoManager
import linklog.ActionLog
import linklog.LinkBeacon
import linklog.LinkSet
import nativead.MuteData
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import screenlog.ServiceLogger
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import servicelog.ServiceHolder
import streamadapter.BaseItemAdapter
import streamadapter.BaseViewHolder
import useractionlog.UserActionLogger

/**
 * Holds four raw input lists that buildItems merges. The presenter built from module keeps the
 * list that is actually displayed, so the setters change nothing on screen until refresh runs.
 */
class QuriosityAdapter(
    module: QuriosityModule,
    contextWrapper: ConnectorFactory,
    private val fragment: Fragment,
    private val categoryName: String,
    private val comparator: QuriosityItemMerger,
    private val screenId: String,
    private val userActionLogger: UserActionLogger,
    private val screenSizeService: ScreenSizeService,
    private val eventListener: QuriosityEventListener,
    private val serviceLogger: ServiceHolder<ServiceLogger>,
    private val quriosityArticleCreator: QuriosityArticleCreator,
    private val adSize: AdSizeChecker
) : BaseItemAdapter(DomainRegistry.getInstance().getStreamSettings()), QuriosityAdapterView {

    /**
     * Passed in as comparator. buildItems hands it the articles after they have been arranged and
     * passed through excludeDuplicate, and places the list it returns after any top links.
     */
    interface QuriosityItemMerger {
        fun merge(
            articles: List<QuriosityArticle>,
            extras: List<QuriosityExtra>,
            adList: List<AdData>,
            sportsNavi: SportsNaviItem?,
            trendPersonList: TrendPersonListItem?,
            view: QuriosityAdapterView,
            presenter: QuriosityPresenter
        ): List<Any>
    }

    /**
     * Receives events after the adapter has sent its own click logs for them. onHeaderBound is
     * raised from onBindViewHolder rather than by a user action.
     */
    interface QuriosityEventListener {
        fun onFooterClick()
        fun onArticleClick(article: QuriosityArticle, sendUserActionLog: Boolean)
        fun onPickupSportsClick(article: PickupSportsV2.Article)
        fun onHeaderBound()
        fun onTopLinkClick(topLink: TopLink)
        /**
         * Called from adListener.onAdClick with the clicked ad's data, after the ad click has been
         * logged.
         */
        fun onAdLoaded(adData: MuteData)
        fun onAdOptOut(optOutUrl: String)
        fun onArticleSelected(article: QuriosityArticle)
    }

    /**
     * Created once, with this adapter passed as the view, so the presenter can call back into the
     * QuriosityAdapterView overrides here.
     */
    private val presenter: QuriosityPresenter =
        module.createPresenter(this, contextWrapper, categoryName, screenId)

    /**
     * Every holder that supports font sizing reads this value while it is bound, so a change shows
     * only on rows bound afterwards.
     */
    override var fontSizeType: FontSizeType = FontSizeType.DEFAULT

    // true when the last bind request arrived while the list was empty
    private var emptyState = false
    /**
     * Chooses between arrangeWithoutRanking and arrange in buildItems. clearAll sets it back to
     * false.
     */
    var rankingDisabled = false
    /**
     * Passed to merge in buildItems. onSportsNaviClick also uses it, and sends a click log only
     * while it is non-null.
     */
    var sportsNavi: SportsNaviItem? = null

    override fun isLargeScreen(): Boolean = screenSizeService.isWideScreen()

    /**
     * Raw inputs. Each setter replaces one of these lists as a whole, and they are read only by
     * buildItems and findAdByData.
     */
    private val topLinks: MutableList<TopLink> = mutableListOf()
    private val articles: MutableList<QuriosityArticle> = mutableListOf()
    private val extras: MutableList<QuriosityExtra> = mutableListOf()
    private val adDataList: MutableList<AdData> = mutableListOf()

    /**
     * Small-image links get their own layout, large-image and text-with-large-image links share
     * one, and every other type falls back to the text layout.
     */
    private fun topLinkViewType(topLink: TopLink): Int {
        return when (topLink.type) {
            TopLink.Type.TEXT_AND_SMALL_IMAGE -> {
                VIEW_TYPE_TOP_LINK_IMAGE_S
            }
            TopLink.Type.TEXT_AND_LARGE_IMAGE, TopLink.Type.LARGE_IMAGE -> {
                VIEW_TYPE_TOP_LINK_IMAGE_L
            }
            else -> {
                VIEW_TYPE_TOP_LINK_TEXT
            }
        }
    }

    /**
     * A top link opens a block when it is at position 0, or when s1(position - 1) is not one of
     * the three top-link view types. For example, with rows [article, link, link], position 1
     * opens a block and position 2 does not.
     */
    private fun isStartOfBlock(position: Int): Boolean {
        return if (position == 0) {
            true
        } else {
            val type = s1(position - 1)
            !(type == VIEW_TYPE_TOP_LINK_TEXT ||
                    type == VIEW_TYPE_TOP_LINK_IMAGE_S ||
                    type == VIEW_TYPE_TOP_LINK_IMAGE_L)
        }
    }

    /**
     * This mirrors isStartOfBlock, looking at the next position instead. The last position always
     * closes a block, so s1 is never asked for a position past the end.
     */
    private fun isEndOfBlock(position: Int): Boolean {
        if (isLastPosition(position)) {
            return true
        }
        val type = s1(position + 1)
        return !(type == VIEW_TYPE_TOP_LINK_TEXT ||
                type == VIEW_TYPE_TOP_LINK_IMAGE_S ||
                type == VIEW_TYPE_TOP_LINK_IMAGE_L)
    }

    /**
     * Position 0 has no predecessor and returns false. A YDN ad directly after a QURIOSITY_SPECIAL
     * row gets the special-following style.
     */
    private fun followsSpecialItem(position: Int): Boolean {
        if (position == 0) {
            return false
        } else {
            return s1(position - 1) == VIEW_TYPE_QURIOSITY_SPECIAL
        }
    }

    /**
     * Checks only the three top-link view types. An article placed right after a run of top links
     * therefore gets a top divider.
     */
    private fun followsImageItem(position: Int): Boolean {
        if (position == 0) {
            return false
        } else {
            val type = s1(position - 1)
            return type == VIEW_TYPE_TOP_LINK_TEXT ||
                    type == VIEW_TYPE_TOP_LINK_IMAGE_S ||
                    type == VIEW_TYPE_TOP_LINK_IMAGE_L
        }
    }

    /**
     * The screen's link registry is filled by updateLinks from the presenter items, and getLinksAt
     * indexes the result by adapter position.
     */
    override fun getLinkSets(): List<LinkSet> = serviceLogger.screen.linkRegistry().getAll()

    private fun getLinksAt(position: Int): LinkSet? {
        val trackingList = getLinkSets()
        // Returns null instead of throwing when the registry holds too few sets. For example, with
        // 3 sets, position 3 yields null.
        return if (trackingList.size > position) {
            trackingList[position]
        } else {
            null
        }
    }

    override fun getFragment(): Fragment = fragment

    /**
     * Picks one branch by holder class, in the order written; the first matching check wins. After
     * the branch, every holder is dressed and onHeaderBound may fire.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is QuriosityViewHolder) {
            // A missing link set or main link leaves sec and slk empty, so the user action below
            // is still bound.
            val linkSet = getLinksAt(position)
            val actionLog = linkSet?.getMainLink()
            val sec = actionLog?.getSec() ?: ""
            val slk = actionLog?.getSlk() ?: ""

            // This cast holds because getItemViewType maps only QuriosityArticle to the NORMAL and
            // WIDE types, and those are the types that create a QuriosityViewHolder.
            val article = getItem(position) as QuriosityArticle
            holder.bind(
                article,
                AdViewConfigProvider.get()
            )
            // The divider shows on the first row, and on an article that directly follows a top
            // link.
            holder.setTopDividerVisible(position == 0 || followsImageItem(position))
            holder.updateFontSize(fontSizeType, screenSizeService.isWideScreen())

            // The action is bound on every bind, so a recycled view is rebound with the current
            // article's content id and links.
            sendUserAction(holder.getQuriosityView(), article.contentType, article.contentId, sec, slk)
        } else if (holder is TopLink2ndViewHolder) {
            val topLink = getItem(position) as TopLink
            holder.updateFontSize(fontSizeType, screenSizeService.isWideScreen())
            holder.bind(topLink)
            // A single top link between other kinds of rows is both the start and the end of its
            // block.
            holder.setBlockEdges(isStartOfBlock(position), isEndOfBlock(position))
        } else if (holder is YdnViewHolder) {
            val adData = getItem(position) as AdData
            // The style is set before bind, so the holder's bind runs with the style already
            // chosen.
            if (followsSpecialItem(position)) {
                holder.applySpecialFollowingStyle()
            } else {
                holder.applyDefaultStyle()
            }
            holder.bind(
                adData.data,
                AdViewConfigProvider.get()
            )
            holder.updateFontSize(fontSizeType, screenSizeService.isWideScreen())
        } else if (holder is AdViewHolder) {
            val adData = getItem(position) as AdData
            holder.bind(adData.data)
        } else if (holder is SportsNaviViewHolder) {
            val sportsNavi = getItem(position) as SportsNaviItem
            holder.bind(sportsNavi.getSportsNavi())
        } else if (holder is NativeAdViewHolder) {
            val adData = getItem(position) as AdData
            holder.bind(adData)
        } else if (holder is BaseViewHolder) {
            // Holders that the presenter creates, such as the special and hero-revolving types,
            // are bound by the presenter using the position. Font size is updated only for those
            // that are MarginAdjustable.
            presenter.bindViewHolder(holder, position)
            if (holder is MarginAdjustable) {
                holder.updateFontSize(fontSizeType, screenSizeService.isWideScreen())
            }
        } else if (holder is AutoPlayVideoYdnViewHolder) {
            val adData = getItem(position) as AdData
            val linkSet = getLinksAt(position)
            // The sec comes from the pos of the first link in the set. It falls back to an empty
            // string when any step of the null-safe chain yields null.
            val sec = linkSet?.getLinks()?.get(0)?.getPos() ?: ""
            // The tag joins the category name and the position; for example, "news" at position 5
            // gives "news5". It is added to the presenter's video manager before the holder
            // receives it.
            val viewTag = categoryName + position
            presenter.getVideoManager().addTag(viewTag)
            holder.bind(
                adData.data,
                sec,
                AdViewConfigProvider.get(),
                viewTag
            )

            holder.updateFontSize(
                fontSizeType,
                isLargeScreen()
            )
            // The position given here is the index that videoListener later receives and uses in
            // its click logs.
            holder.setVideoListener(videoListener, position)
        }

        // The callback fires when the last row binds. While emptyState is true, set by
        // scrollToLastOrMark on an empty list, it also fires on every bind.
        if (isLastPosition(position) || emptyState) {
            eventListener.onHeaderBound()
        }
        // The Dresser is applied to each holder's root view, whichever branch ran.
        Dresser.getInstance().dress(holder.itemView)
    }

    /**
     * Registers view beacons for one holder's link set. As with binding, the branches are tried in
     * order, so a holder matching an earlier class check never reaches a later branch.
     */
    override fun addViewBeacons(holder: RecyclerView.ViewHolder, links: LinkSet) {
        when (holder) {
            is TrendPersonListViewHolder -> {
                val areaList = holder.getAreaViews()
                // Areas and links are paired index by index, stopping at the shorter list. For
                // example, 4 area views and 3 links give beacons for the first 3 areas only.
                val max = minOf(areaList.size, links.getLinks().size)
                for (i in 0 until max) {
                    val beacon = LinkBeacon.create(
                        serviceLogger.screen.beaconer(),
                        serviceLogger.screen.pageName(),
                        links.getLinks()[i]
                    )
                    serviceLogger.addViewBeacon(beacon, areaList[i])
                }
            }
            is YdnViewHolder -> {
                val actionLog = links.findLink("ydnAd")
                // A YDN holder gets a beacon only on its ad view, and only when the set contains a
                // link found under "ydnAd".
                if (actionLog != ActionLog.EMPTY) {
                    sendAreaBeacon(holder.adView, actionLog)
                }
            }
            is BaseViewHolder -> {
                val beacon = LinkBeacon.create(
                    serviceLogger.screen.beaconer(),
                    serviceLogger.screen.pageName(),
                    links.getMainLink()
                )
                serviceLogger.addViewBeacon(beacon, holder.itemView)
            }
            is AdViewHolder -> {
                val beacon = LinkBeacon.create(
                    serviceLogger.screen.beaconer(),
                    serviceLogger.screen.pageName(),
                    links.getMainLink()
                )
                serviceLogger.addViewBeacon(beacon, holder.itemView)
            }
            is NativeAdViewHolder -> {
                val beacon = LinkBeacon.create(
                    serviceLogger.screen.beaconer(),
                    serviceLogger.screen.pageName(),
                    links.getMainLink()
                )
                serviceLogger.addViewBeacon(beacon, holder.itemView)
            }
            is SportsNaviViewHolder -> {
                val beacon = LinkBeacon.create(
                    serviceLogger.screen.beaconer(),
                    serviceLogger.screen.pageName(),
                    links.getMainLink()
                )
                serviceLogger.addViewBeacon(beacon, holder.itemView)
            }
            is AutoPlayVideoYdnViewHolder -> {
                // Each of the four video areas gets a separate beacon, only when its named link
                // exists. The check compares by identity against ActionLog.EMPTY.
                if (links.findLink("player") !== ActionLog.EMPTY) {
                    sendAreaBeacon(holder.videoView.playerAreaView, links.findLink("player"))
                }
                if (links.findLink("text") !== ActionLog.EMPTY) {
                    sendAreaBeacon(holder.videoView.textAreaView, links.findLink("text"))
                }
                if (links.findLink("lp") !== ActionLog.EMPTY) {
                    sendAreaBeacon(holder.videoView.lpAreaView, links.findLink("lp"))
                }
                if (links.findLink("imark") !== ActionLog.EMPTY) {
                    sendAreaBeacon(holder.videoView.imarkAreaView, links.findLink("imark"))
                }
            }
        }
    }

    /**
     * The count and items come from the presenter's list, which refresh replaces, not from the raw
     * input lists.
     */
    override fun getItemCount() = presenter.getItemCount()

    override fun getItem(position: Int) = presenter.getItems()[position]

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is QuriosityArticle -> {
                val selectionImage = item.selectionImage
                // Only a strictly landscape selection image gets the wide layout. For example,
                // 400x300 is wide, while 300x300 and a missing image use the normal layout.
                if (selectionImage != null && selectionImage.width > selectionImage.height) {
                    VIEW_TYPE_QURIOSITY_WIDE
                } else {
                    VIEW_TYPE_QURIOSITY_NORMAL
                }
            }
            is AdData -> {
                val data = item.data
                when {
                    // The checks run in order: banner, native, auto-play video, then size. The
                    // first one that matches decides the type.
                    adSize.isBannerAd(data) -> VIEW_TYPE_AD_168
                    adSize.isNativeAd(data) -> VIEW_TYPE_AD_NATIVE
                    // Auto-play video ads split into square and wide layouts by isSquareVideo.
                    AdDataHelper.isAutoPlayVideo(data) -> {
                        if (AdDataHelper.isSquareVideo(data)) {
                            // auto-play-square
                            VIEW_TYPE_AD_AUTO_PLAY_SQUARE
                        } else {
                            // auto-play-wide
                            VIEW_TYPE_AD_AUTO_PLAY_WIDE
                        }
                    }
                    else -> {
                        val width = data.getWidth()
                        val height = data.getHeight()

                        // An ad that is strictly wider than tall uses the wide layout. Otherwise
                        // the center layout needs both a fragment context and isCenterAd returning
                        // true, so a fragment with no context always gets the top layout.
                        if (width > height) {
                            VIEW_TYPE_AD_WIDE
                        } else {
                            val ctx = getFragment().context
                            if (ctx != null && adSize.isCenterAd(data, ctx, false)) {
                                VIEW_TYPE_AD_CENTER
                            } else {
                                VIEW_TYPE_AD_TOP
                            }
                        }
                    }
                }
            }
            is TopLink -> topLinkViewType(item)
            is SportsNaviItem -> VIEW_TYPE_SPORTS_NAVI
            is CarouselItemBinder -> presenter.getViewType(item)
            else -> throw IllegalStateException("Unexpected data$item")
        }
    }

    /**
     * Creates the holder for each view type and attaches the matching listener. The two special
     * types are built by the presenter, and any other type falls back to the base adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_QURIOSITY_NORMAL -> {
                QuriosityViewHolder.create(
                    inflater,
                    parent,
                    QuriosityViewHolder.LayoutType.NORMAL
                ).apply { setListener(quriosityListener) }
            }
            VIEW_TYPE_QURIOSITY_WIDE -> {
                QuriosityViewHolder.create(
                    inflater,
                    parent,
                    QuriosityViewHolder.LayoutType.WIDE
                ).apply { setListener(quriosityListener) }
            }
            VIEW_TYPE_AD_TOP -> {
                YdnViewHolder.create(
                    inflater,
                    parent,
                    YdnViewHolder.LayoutType.TOP
                ).apply { setClickListener(adListener) }
            }
            VIEW_TYPE_AD_WIDE -> {
                YdnViewHolder.create(
                    inflater,
                    parent,
                    YdnViewHolder.LayoutType.WIDE
                ).apply { setClickListener(adListener) }
            }
            VIEW_TYPE_AD_CENTER -> {
                YdnViewHolder.create(
                    inflater,
                    parent,
                    YdnViewHolder.LayoutType.CENTER
                ).apply { setClickListener(adListener) }
            }
            // These two types share the presenter's factory, which receives the view type and so
            // can tell them apart.
            VIEW_TYPE_SPECIAL_HERO_REVOLVING, VIEW_TYPE_QURIOSITY_SPECIAL -> {
                presenter.createViewHolder(parent, viewType)
            }
            // Both auto-play layouts take the event listener from the presenter's single video
            // manager.
            VIEW_TYPE_AD_AUTO_PLAY_WIDE -> {
                AutoPlayVideoYdnViewHolder.create(
                    inflater,
                    parent,
                    AutoPlayVideoYdnViewHolder.LayoutType.WIDE
                ).apply { setEventListener(presenter.getVideoManager().eventListener) }
            }
            VIEW_TYPE_AD_AUTO_PLAY_SQUARE -> {
                AutoPlayVideoYdnViewHolder.create(
                    inflater,
                    parent,
                    AutoPlayVideoYdnViewHolder.LayoutType.SQUARE
                ).apply { setEventListener(presenter.getVideoManager().eventListener) }
            }
            VIEW_TYPE_TOP_LINK_TEXT -> {
                TopLink2ndViewHolder.create(
                    inflater,
                    parent,
                    TopLink2ndViewHolder.LayoutType.TEXT
                ).apply { setClickListener(topLinkListener) }
            }
            VIEW_TYPE_TOP_LINK_IMAGE_S -> {
                TopLink2ndViewHolder.create(
                    inflater,
                    parent,
                    TopLink2ndViewHolder.LayoutType.IMAGE_S
                ).apply { setClickListener(topLinkListener) }
            }
            VIEW_TYPE_TOP_LINK_IMAGE_L -> {
                TopLink2ndViewHolder.create(
                    inflater,
                    parent,
                    TopLink2ndViewHolder.LayoutType.IMAGE_L
                ).apply { setClickListener(topLinkListener) }
            }
            VIEW_TYPE_AD_NATIVE -> {
                NativeAdViewHolder.create(parent).apply { setClickListener(adListener) }
            }
            VIEW_TYPE_AD_168 -> {
                AdViewHolder.create(parent).apply { setClickListener(adListener) }
            }
            // The whole row is clickable and is routed to onSportsNaviClick.
            VIEW_TYPE_SPORTS_NAVI -> {
                SportsNaviViewHolder.create(inflater, parent)
                    .apply { itemView.setOnClickListener { onSportsNaviClick(it) } }
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * A click is logged only while sportsNavi is set, but onFooterClick is reported every time.
     */
    private fun onSportsNaviClick(view: View) {
        sportsNavi?.let {
            logItemClick(it)
        }
        eventListener.onFooterClick()
    }

    /**
     * The click is logged by the top link's position in the presenter list before the listener is
     * told.
     */
    private fun onTopLinkClick(topLink: TopLink) {
        logItemClick(topLink)
        eventListener.onTopLinkClick(topLink)
    }

    override fun onPickupSportsItemClick(pickupSportsV2Item: PickupSportsV2Item) {
        logItemClick(pickupSportsV2Item)
        eventListener.onPickupSportsClick(pickupSportsV2Item.article)
    }

    /**
     * Logs the carousel's position together with the tapped index inside it. Nothing is logged
     * when the item is not in the presenter list, and no event is forwarded in either case.
     */
    override fun onTrendPersonItemClick(trendPersonListItem: TrendPersonListItem, contentsIndex: Int) {
        val position = presenter.getItems().indexOf(trendPersonListItem)
        if (position >= 0) {
            logCarouselItemClick(
                position,
                contentsIndex
            )
        }
    }

    override fun getServiceHolder(): ServiceHolder<*> = serviceLogger

    private fun logCarouselItemClick(atPosition: Int, withIndex: Int) {
        serviceLogger.sendClick(serviceLogger.screen.clickLinks().carouselItem(atPosition, withIndex))
    }

    /**
     * The position comes from indexOf, which uses equals, so for duplicate items the first equal
     * one is logged. An item not in the list logs nothing.
     */
    private fun logItemClick(item: Any) {
        val position = presenter.getItems().indexOf(item)
        if (position >= 0) {
            serviceLogger.sendClick(
                serviceLogger.screen.clickLinks().item(position)
            )
        }
    }

    private val topLinkListener = TopLinkView.TopLinkClickListener { _, item ->
        onTopLinkClick(item)
    }

    /**
     * An ad click is logged by matching its MuteData back to an AdData in adDataList, and is then
     * forwarded through onAdLoaded. Opt-out clicks are forwarded without a log.
     */
    private val adListener = object : YdnClickListener {
        override fun onAdClick(data: MuteData) {
            val adData = findAdByData(data)

            sendAdClick(adData)
            eventListener.onAdLoaded(data)
        }

        override fun onOptOutClick(optOutUrl: String) {
            eventListener.onAdOptOut(optOutUrl)
        }
    }

    /**
     * Selecting an article is forwarded without a log. A click is logged first and then forwarded
     * with sendUserActionLog set to true.
     */
    private val quriosityListener = object : QuriosityView.QuriosityViewListener {
        override fun onSelect(article: QuriosityArticle) {
            eventListener.onArticleSelected(article)
        }

        override fun onClick(article: QuriosityArticle) {
            logItemClick(article)
            eventListener.onArticleClick(article, true)
        }
    }

    /**
     * Each video event is logged under the index given in setVideoListener. A video click is
     * logged as a plain item click at that index.
     */
    private val videoListener = object : AutoPlayVideoManager.VideoPlayerListener {
        override fun onPlay(index: Int) {
            serviceLogger.sendClick(serviceLogger.screen.clickLinks().videoPlay(index))
        }

        override fun onPause(index: Int) {
            serviceLogger.sendClick(serviceLogger.screen.clickLinks().videoPause(index))
        }

        override fun onComplete(index: Int) {
            serviceLogger.sendClick(serviceLogger.screen.clickLinks().videoComplete(index))
        }

        override fun onClick(index: Int) {
            serviceLogger.sendClick(serviceLogger.screen.clickLinks().item(index))
        }

        override fun onReplay(index: Int) {
            serviceLogger.sendClick(serviceLogger.screen.clickLinks().videoReplay(index))
        }
    }

    /**
     * Nothing is sent when findAdByData found no match, or when that AdData is no longer in the
     * presenter list.
     */
    private fun sendAdClick(data: AdData?) {
        if (data == null) return

        val position = presenter.getItems().indexOf(data)
        if (position >= 0) {
            serviceLogger.sendClick(
                serviceLogger.screen.clickLinks().ad(position)
            )
        }
    }

    /**
     * Binds a user action to the article view, built with the content type and id, the "list"
     * layout, and a link made of screenId, sec and slk.
     */
    private fun sendUserAction(view: View, type: ShannonContentType, contentId: String, sec: String, slk: String) {
        userActionLogger.bindAction(
            view,
            UserActionBuilder(type).contentId(contentId).layout("list").link(screenId, sec, slk, null).build()
        )
    }

    /**
     * A shared helper for area beacons. It creates the beacon with the screen's beaconer and page
     * name and attaches it to the given view.
     */
    private fun sendAreaBeacon(view: View, link: ActionLog) {
        val screen = serviceLogger.screen
        val type = screen.beaconer()
        val pageName = screen.pageName()
        serviceLogger.addViewBeacon(LinkBeacon.create(type, pageName, link), view)
    }

    /**
     * Rebuilds the screen's link registry from the presenter items. Each lambda handles one item
     * class and returns null for any other. The article, ad, sports and top-link factories receive
     * the item index; the sports navi and trend person factories build from the item alone.
     */
    private fun updateLinks() {
        serviceLogger.screen.linkRegistry().update(
            presenter.getItems(),
            { obj, index ->
                if (obj is QuriosityArticle) {
                    val logScreen = serviceLogger.screen
                    logScreen.createArticleLinks(
                        index,
                        obj.rcType, obj.source, obj.articleId, obj.score, obj.info,
                        obj.selectionImage?.imgNum,
                        obj.isPacific,
                        obj.categoryIdAndRatio, obj.contentId, obj.serviceId, obj.timelineId
                    )
                } else null
            },
            { obj, index ->
                if (obj is AdData) {
                    val adData = obj.data
                    // Auto-play ads get their own link set, which records whether the video is
                    // square, matching the split made in getItemViewType.
                    if (AdDataHelper.isAutoPlayVideo(adData)) {
                        serviceLogger.screen.createAutoPlayAdLinks(
                            index,
                            adData.getAdId(), adData.getCreativeId(), AdDataHelper.isSquareVideo(adData)
                        )
                    } else {
                        serviceLogger.screen.createAdLinks(
                            index,
                            adData.getAdId(), adData.getCreativeId()
                        )
                    }
                } else null
            },
            { obj, index ->
                if (obj is PickupSportsV2Item) {
                    val article = obj.article
                    serviceLogger.screen.createPickupSportsLinks(
                        index,
                        article.articleId, article.contentId, article.serviceId, article.canStartShannonPacific
                    )
                } else null
            },
            { obj, index ->
                if (obj is TopLink) {
                    val id = obj.id
                    val order = obj.level.value
                    // Passes true only when the top link has a url that is non-null and non-empty.
                    val l = !obj.url.isNullOrEmpty()
                    serviceLogger.screen.createTopLinkLinks(index, id, order, l)
                } else null
            },
            { obj ->
                if (obj is SportsNaviItem) {
                    serviceLogger.screen.createSportsNaviLinks(obj.getLogParams())
                } else null
            },
            { obj ->
                if (obj is TrendPersonListItem) {
                    serviceLogger.screen.createTrendPersonLinks(obj.toItems())
                } else null
            }
        )
    }

    /**
     * Replaces the articles; an empty list just leaves them cleared. Changes appear only after
     * refresh.
     */
    fun setArticles(articles: List<QuriosityArticle>) {
        this.articles.clear()
        if (articles.isNotEmpty()) {
            this.articles.addAll(articles)
        }
    }

    fun setExtras(extras: List<QuriosityExtra>) {
        this.extras.clear()
        if (extras.isNotEmpty()) {
            this.extras.addAll(extras)
        }
    }

    /**
     * A null or empty list clears the top links.
     */
    fun setTopLinks(list: List<TopLink>?) {
        this.topLinks.clear()
        if (!list.isNullOrEmpty()) {
            this.topLinks.addAll(list)
        }
    }

    /**
     * Unlike the other setters, this goes straight to the presenter, and buildItems reads the
     * resulting item back from it.
     */
    fun setTrendPersonList(trendPersonList: TrendPersonList?) {
        presenter.setTrendPersonList(trendPersonList)
    }

    /**
     * Top links always come first, followed by the merger's output. For example, 2 top links and a
     * merge returning 10 items give 12 entries, with the top links at 0 and 1.
     */
    private fun buildItems(): List<Any> {
        return mutableListOf<Any>().apply {
            if (topLinks.isNotEmpty()) {
                addAll(topLinks)
            }

            // Articles are arranged, using the wide-screen flag unless ranking is disabled, and
            // then passed together with extras to excludeDuplicate before the merge.
            val items = run {
                val isLargeScreen = screenSizeService.isWideScreen()

                val filteredArticles = if (rankingDisabled) {
                    quriosityArticleCreator.arrangeWithoutRanking(articles)
                } else {
                    quriosityArticleCreator.arrange(articles, isLargeScreen)
                }

                quriosityArticleCreator.excludeDuplicate(filteredArticles, extras)
            }

            val mergedItems = comparator.merge(
                items,
                extras,
                adDataList,
                sportsNavi,
                presenter.getTrendPersonListItem(),
                this@QuriosityAdapter,
                presenter
            )
            if (mergedItems.isNotEmpty()) {
                addAll(mergedItems)
            }
        }
    }

    /**
     * Compares the sizes first, then each position with equals. Any position that differs means
     * the list is rebuilt.
     */
    private fun isSameItems(updateDataSet: List<Any>): Boolean {
        val size = updateDataSet.size
        if (size != presenter.getItemCount()) {
            return false
        }

        for (i in 0 until size) {
            if (presenter.getItems()[i] != updateDataSet[i]) {
                return false
            }
        }

        return true
    }

    /**
     * When the new list equals the current one, nothing is replaced, notified or re-logged.
     * Otherwise the whole list is swapped and the link registry is rebuilt, so getLinksAt lines up
     * with the new positions.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refresh(updateSession: Boolean) {
        val dataSet = buildItems()

        if (isSameItems(dataSet)) {
            return
        }

        presenter.setItems(dataSet)
        // The full dataset is notified, because the new list is not diffed against the old one.
        notifyDataSetChanged()

        // Must run after setItems, because updateLinks reads the presenter's items.
        updateLinks()
        onLinksUpdated(updateSession)
    }

    /**
     * Matches on MuteData equality and returns the first hit. It returns null once setAds has
     * replaced the ad that was clicked.
     */
    private fun findAdByData(nativeAdData: MuteData): AdData? {
        for (adData in adDataList) {
            if (nativeAdData == adData.data) {
                return adData
            }
        }
        return null
    }

    /**
     * A null or empty list clears the ads.
     */
    fun setAds(adList: AdList?) {
        this.adDataList.clear()
        if (adList != null) {
            if (adList.list.isNotEmpty()) {
                adDataList.addAll(adList.list)
            }
        }
    }

    fun isItemsEmpty(): Boolean = presenter.getItems().isEmpty()

    /**
     * Does nothing when the status is null. Playback starts only when the host is not on top and
     * the monitor's playing count is zero or below.
     */
    fun refreshIfIdle(moduleHostStatus: ModuleHostStatus?, monitor: PacificMonitor) {
        val onTop = moduleHostStatus?.isOnTop() ?: return

        if (!onTop && monitor.getPlayingCount() <= 0) {
            presenter.getVideoManager().startPlayback()
        }
    }

    /**
     * Records in emptyState whether the list is empty, which affects when onHeaderBound fires in
     * later binds. For a non-empty list, the last index is passed to x1; for example, 8 items pass
     * 7.
     */
    fun scrollToLastOrMark() {
        emptyState = itemCount == 0

        if (itemCount != 0) {
            x1(itemCount - 1)
        }
    }

    /**
     * Stops playback through the presenter's video manager, the same one that starts it in
     * refreshIfIdle.
     */
    fun pauseVideo() {
        presenter.getVideoManager().stopPlayback()
    }

    /**
     * Clears only the raw inputs and the flags. The presenter's displayed list and its trend
     * person list remain until the next refresh.
     */
    fun clearAll() {
        this.topLinks.clear()
        this.articles.clear()
        this.extras.clear()
        this.sportsNavi = null
        this.adDataList.clear()
        this.rankingDisabled = false
    }

    /**
     * getItemViewType, the block checks and onCreateViewHolder all dispatch on these values, so
     * each must stay distinct.
     */
    companion object {
        const val VIEW_TYPE_QURIOSITY_NORMAL = 1
        const val VIEW_TYPE_QURIOSITY_WIDE = 2
        const val VIEW_TYPE_AD_TOP = 6
        const val VIEW_TYPE_AD_CENTER = 7
        const val VIEW_TYPE_AD_WIDE = 8
        const val VIEW_TYPE_TOP_LINK_TEXT = 3
        const val VIEW_TYPE_TOP_LINK_IMAGE_S = 4
        const val VIEW_TYPE_TOP_LINK_IMAGE_L = 5
        const val VIEW_TYPE_SPORTS_NAVI = 11
        const val VIEW_TYPE_SPECIAL_HERO_REVOLVING = 12
        const val VIEW_TYPE_QURIOSITY_SPECIAL = 13
        const val VIEW_TYPE_AD_NATIVE = 500
        const val VIEW_TYPE_AD_168 = 230
        const val VIEW_TYPE_AD_AUTO_PLAY_WIDE = 16
        const val VIEW_TYPE_AD_AUTO_PLAY_SQUARE = 15
    }
}
