/*
 * Feeds an extension stream tab's RecyclerView by handing item storage, view types, holder
 * creation and binding to a presenter built from an ExtensionModule, and turns row taps into click
 * logs plus ExtensionEventListener calls. Data comes in through the setters (comic, articles,
 * digests, top links, ads), and refresh asks the presenter to rebuild its items. Only when the
 * presenter reports a change does the adapter redraw, rebuild the per-item view links and report
 * the update. Click handlers look up the item's index in the presenter's current items so logged
 * positions match the rows. The log screen follows the fragment's visibility, and wasEmpty carries
 * an empty-list state from scrollToLastItem into the next bind.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.ads.ui.view.AdMuteViewHolder
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityAdapterHost
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptItem
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup as LinkSet
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.BaseItemAdapter
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.ItemBinder
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndItem

/**
 * extensionModule defaults to DefaultExtensionModule and supplies both the base adapter options
 * and the presenter, while userActionLogger defaults to the registry's shared instance.
 */
class ExtensionAdapter(
    extensionModule: ExtensionModule = DefaultExtensionModule(),
    settingTab: StreamTabs.SettingTab,
    private val fragment: Fragment,
    private val serviceLogger: ServiceLogger2<ServiceScreen>,
    private val eventListener: ExtensionEventListener,
    private val callback: VisibilityCallback,
    private val userActionLogger: UserActionLogger = DomainRegistry.getInstance().getUserActionLogger()
) : BaseItemAdapter(extensionModule.adapterOptions()), ComicListener, ItemBinder, AdEventHandler,
    QuriosityListener, QuriosityAdapterHost {

    /**
     * The adapter itself fills all five listener and host slots, so the presenter calls back here
     * for clicks, link binding, ad events and Quriosity menus; requireContext throws if the
     * fragment is not attached when the adapter is built.
     */
    private val module = extensionModule.createPresenter(
        this, this, this, this, this,
        fragment.requireContext(), settingTab.id
    )

    /**
     * Written by scrollToLastItem as whether there were no rows at that call, and read in
     * onBindViewHolder to report the empty state.
     */
    private var wasEmpty = false

    /**
     * Receives the user-facing results of taps after this adapter has logged them.
     */
    interface ExtensionEventListener {
        fun onComicContentsSelected(contents: Comic.Contents)
        fun onEmptyState()
        fun onAdItemTapped(item: YdnAdItem)
        fun onSportsItemSelected(item: SportsNaviNpbItem)
        fun onArticleClicked(item: QuriosityArticleItem)
        fun onArticleLongClicked(item: QuriosityArticleItem)
        fun onConceptSelected(item: QuriosityConceptItem)
        fun onConceptDismissed(item: QuriosityConceptItem)
        fun onTopLinkSelected(item: TopLink2ndItem)
        fun onOptOutSelected(optOutUrl: String)
        fun onOptOutLinkSelected(optOutUrl: String)
    }

    interface VisibilityCallback {
        fun isActive(): Boolean
    }

    fun isEnabled(): Boolean = callback.isActive()

    /**
     * Checks the presenter's item list directly rather than itemCount.
     */
    fun isEmpty2(): Boolean = module.getItems().isEmpty()

    /** Whether the list has rows. */
    fun canLoadMore(): Boolean = itemCount > 0

    /** The tab's log screen is resumed while the tab is shown and the fragment resumed. */
    fun onUserVisible() = if (fragment.userVisibleHint && fragment.isResumed) serviceLogger.resume() else serviceLogger.pause()

    /**
     * Unlike onUserVisible, this only resumes and never pauses when the tab is not shown.
     */
    override fun onResume() {
        if (fragment.userVisibleHint) serviceLogger.resume()
    }

    override fun onPause() = serviceLogger.pause()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Adding a view type to the module needs an entry here too, or it falls through to the
        // base adapter.
        return when (viewType) {
            // view types created by the extension module
            1, 2, 100, 110, 120, 200, 210, 220, 310, 400, 410, 299, 300 ->
                module.onCreateViewHolder(parent, viewType)
            else ->
                super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base adapter binds first, then feed holders get the presenter's binding.
        super.onBindViewHolder(holder, position)
        if (holder is BaseFeedViewHolder) {
            module.onBindViewHolder(holder, position)

            // The empty-state callback fires every time the last row is bound, for example after
            // scrollToLastItem rebinds it.
            if (isLastPosition(position)) {
                eventListener.onEmptyState()
            }
        }

        // Also reports the empty state when there are no rows and the last scrollToLastItem call
        // found none.
        if (itemCount == 0 && wasEmpty) {
            eventListener.onEmptyState()
        }
    }

    override fun getContentItemCount(): Int = module.getItemCount()

    override fun getItem(position: Int): Any = module.getItem(position)

    override fun getItemViewType(position: Int): Int = module.getItemViewType(position)

    /**
     * True where the presenter holds a Quriosity item.
     */
    fun isSingleSpan(position: Int): Boolean = module.isQuriosityItemAt(position)

    fun setComic(comic: Comic) {
        module.setComic(comic)
    }

    override fun onComicContentsClicked(item: ComicItem, contentsIndex: Int) {
        // If the item is no longer among the presenter's items, indexOf gives -1 and no click is
        // logged, but the selection is still forwarded.
        val position = module.getItems().indexOf(item)
        if (position >= 0) {
            serviceLogger.logClick(serviceLogger.screen.clickLogs().comicContents(position, contentsIndex))
        }
        // contentsIndex must be a valid index into the comic's contents, or this throws.
        eventListener.onComicContentsSelected(item.comic.contents[contentsIndex])
    }

    override fun onReload() {
        notifyDataSetChanged()
    }

    /**
     * Does not scroll: with 5 rows it rebinds row 4, whose bind then reports the empty state; with
     * 0 rows it only sets wasEmpty.
     */
    fun scrollToLastItem() {
        wasEmpty = itemCount == 0
        if (itemCount == 0) {
            return
        }

        notifyItemChanged(itemCount - 1)
    }

    override fun onLoadMore(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * Read from the screen's link store, which updateLinks fills.
     */
    override fun getLinkList(): List<LinkSet> = serviceLogger.screen.linkStore().links()

    override fun bindLinks(holder: RecyclerView.ViewHolder, links: LinkSet) {
        // Mute views log no view links.
        if (holder is AdMuteViewHolder) {
            return
        }

        if (holder is ComicViewHolder) {
            // Each LinkLog at index i is logged only when the comic holder has a child view at i;
            // the receiver view itself is not used.
            fun View.bindLink(action: LinkLog) {
                serviceLogger.logView(action)
            }

            for ((index, action) in links.linkLogs().withIndex()) {
                holder.getChildView(index)?.bindLink(action)
            }
        } else if (holder is YdnViewHolder) {
            // Ads look up two keyed links and log each one that is not EMPTY, the delete link
            // before the ad link.
            val ydnAdDelAction = links.forKey("ydnAdDel")
            if (ydnAdDelAction != LinkLog.EMPTY) {
                serviceLogger.logView(ydnAdDelAction)
            }

            val ydnAdAction = links.forKey("ydnAd")
            if (ydnAdAction != LinkLog.EMPTY) {
                serviceLogger.logView(ydnAdAction)
            }
        } else {
            // Every other holder logs just its group's primary link.
            serviceLogger.logView(links.primary())
        }
    }

    fun getLogger(): ServiceLogger2<ServiceScreen> = serviceLogger

    fun getFragment(): Fragment = fragment

    override fun onSportsItemClicked(item: SportsNaviNpbItem) {
        notifyItemAction(item)
        eventListener.onSportsItemSelected(item)
    }

    override fun onTopLinkClick(item: TopLink2ndItem) {
        notifyItemAction(item)
        eventListener.onTopLinkSelected(item)
    }

    override fun onArticleClick(item: QuriosityArticleItem) {
        notifyItemAction(item)
        // Besides the positional click log, an article tap sends the presenter's article click log
        // to the user action logger.
        userActionLogger.send(module.getArticleClickLog(item.quriosity))
        eventListener.onArticleClicked(item)
    }

    override fun onConceptRemoved(item: QuriosityConceptItem) {
        // Dismissing a concept is logged as a click and also sends the presenter's digest click
        // log.
        notifyItemAction(item)
        userActionLogger.send(
            module.getDigestClickLog(item.quriosity)
        )
        eventListener.onConceptDismissed(item)
    }

    override fun onConceptClick(item: QuriosityConceptItem) {
        // Concept taps, article removals and opt-outs are forwarded with no click log.
        eventListener.onConceptSelected(item)
    }

    override fun onArticleRemoved(item: QuriosityArticleItem) {
        eventListener.onArticleLongClicked(item)
    }

    override fun onOptOutClick(optOutUrl: String) {
        eventListener.onOptOutSelected(optOutUrl)
    }

    /**
     * The ad's hide (info) tap is logged only while the ad is still among the module's items.
     */
    override fun onHideAd(item: YdnAdItem) {
        val position = module.getItems().indexOf(item)
        if (position >= 0) {
            serviceLogger.logClick(serviceLogger.screen.clickLogs().adHide(position))
        }
    }

    override fun onAdLinkClick(item: YdnAdItem) {
        notifyAdAction(item)
        eventListener.onAdItemTapped(item)
    }

    override fun onOptOut(optOutUrl: String) {
        eventListener.onOptOutLinkSelected(optOutUrl)
    }

    override fun setMuteData(data: YdnAdData, muteText: String) {
        module.applyAdMute(data, muteText)
    }

    fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        module.setFontSize(fontSizeType, isTablet)
    }

    private fun updateLinks() {
        // Each item type keeps its own counter, so an index is the item's ordinal among items of
        // that type in the order the store visits them: articles, ad, article give article indices
        // 0 and 1 and ad index 0.
        var articleIndex = 0
        var topLink2ndIndex = 0
        var ydnIndex = 0
        var conceptIndex = 0
        serviceLogger.screen.linkStore().update(module.getItems(), {
            when (it) {
                is QuriosityArticleItem -> {
                    serviceLogger.screen.createArticleLinks(
                        articleIndex++,
                        it.quriosity.rcType,
                        it.quriosity.source,
                        it.quriosity.articleId,
                        it.quriosity.score,
                        it.quriosity.info,
                        it.quriosity.selectionImage?.imgNum,
                        it.quriosity.isPacific,
                        it.quriosity.categoryIdAndRatio,
                        it.quriosity.contentId,
                        it.quriosity.serviceId,
                        it.quriosity.timelineId
                    )
                }
                is TopLink2ndItem -> {
                    serviceLogger.screen.createTopLink2ndLinks(
                        topLink2ndIndex++,
                        it.topLink.id,
                        it.topLink.level.value,
                        it.topLink.url.isNullOrEmpty().not()
                    )
                }
                is YdnAdItem -> {
                    serviceLogger.screen.createYdnLinks(
                        ydnIndex++,
                        it.ad.data.adId,
                        it.ad.data.templateId,
                        it.ad.data.feedbackData != null
                    )
                }
                is QuriosityConceptItem -> {
                    serviceLogger.screen.createConceptLinks(
                        conceptIndex++,
                        it.quriosity.rcType,
                        it.quriosity.source,
                        it.quriosity.articleId,
                        it.quriosity.score,
                        it.quriosity.info,
                        it.quriosity.selectionImage?.imgNum,
                        it.quriosity.isPacific,
                        it.quriosity.categoryIdAndRatio,
                        it.quriosity.contentId,
                        it.quriosity.serviceId,
                        it.quriosity.timelineId
                    )
                }
                is ComicItem -> {
                    // Comic links are built from all contents and take no index.
                    serviceLogger.screen.createComicLinks(it.comic.contents)
                }
                is SportsNaviNpbItem -> {
                    serviceLogger.screen.createSportsNaviLinks(it.isInstalledState)
                }
                else -> LinkSet.of(LinkLog.EMPTY)
            }
        })
    }

    private fun notifyItemAction(item: Any) {
        // -1 from indexOf means the item is gone, and nothing is logged.
        val position = module.getItems().indexOf(item)
        if (position >= 0) {
            serviceLogger.logClick(serviceLogger.screen.clickLogs().item(position))
        }
    }

    private fun notifyAdAction(item: YdnAdItem) {
        val position = module.getItems().indexOf(item)
        if (position >= 0) {
            // Ad taps are logged as adLink clicks rather than item clicks.
            serviceLogger.logClick(serviceLogger.screen.clickLogs().adLink(position))
        }
    }

    /**
     * Like the other setters, this only hands data to the presenter; the adapter issues no notify
     * here, and refresh redraws once the presenter reports changed items.
     */
    fun setArticles(quriosityArticles: List<QuriosityArticle>) {
        module.setQuriosityArticles(quriosityArticles)
    }

    fun setDigests(list: List<QuriosityDigest>) {
        module.setQuriosityDigests(list)
    }

    fun setTopLinks(topLink2nd: List<TopLink>) {
        module.setTopLinks(topLink2nd)
    }

    fun refresh(updateSession: Boolean) {
        // Nothing is notified, linked or sent unless the module's rows changed. Links are rebuilt
        // from the module's current items before the session is sent.
        if (!module.updateItems()) {
            return
        }

        notifyDataSetChanged()
        updateLinks()
        // The base adapter's update hook receives the caller's updateSession flag.
        onContentsUpdated(updateSession)
    }

    fun setVideoTarget(isVideoTargetDevice: Boolean) {
        module.setVideoTargetDevice(isVideoTargetDevice)
    }

    override fun bindConceptMenu(item: QuriosityConceptItem, view: View) {
        // Binding a concept's menu sends the presenter's digest impression log.
        userActionLogger.send(module.getDigestImpressionLog(item.quriosity))
    }

    override fun bindArticleMenu(item: QuriosityArticleItem, view: View) {
        // Binding an article's menu sends the presenter's article impression log.
        userActionLogger.send(module.getArticleImpressionLog(item.quriosity))
    }

    fun setAdData(adDataList: List<AdData>) {
        module.setAdDataList(adDataList)
    }
}
