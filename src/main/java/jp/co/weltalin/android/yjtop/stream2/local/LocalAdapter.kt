/*
 * Adapts a mixed local feed (articles, digests, follow articles, top links, ads, tool contents,
 * agenda rows and a web view row) to a RecyclerView by delegating item storage, view types and
 * binding to a presenter built from the given module. Setters pass data into that presenter, and
 * refreshIfReady makes it rebuild the item list; only when it reports a change are rows notified,
 * service log links rebuilt and contents marked updated. The adapter passes itself to the
 * presenter for each host and listener role, so row clicks and removals come back here. They are
 * logged by the row's index in the full item list and then forwarded to EventListener. The single
 * web view row's view is kept so lifecycle pause, resume and release reach it.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.ads.data.YdnAdData
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.follow.isArticleDetail
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import jp.co.weltalin.android.yjtop.stream2.follow.FollowFeedArticleViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityAdapterHost
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptViewHolder
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityListener
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityViewHolder
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndViewHolder
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup as LinkSet
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.BaseItemAdapter
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.ItemBinder
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndItem

/**
 * The module is used only during construction, for the base adapter's options and to create the
 * presenter. The jis value is passed into the presenter and added to local top link and agenda
 * link logs.
 */
class LocalAdapter(
    module: LocalModule = LocalModuleImpl(),
    private val fragment: Fragment,
    private val serviceLogger: ServiceLogger2<ServiceScreen>,
    private val eventListener: EventListener,
    private val userActionLogger: UserActionLogger = DomainRegistry.getInstance().getUserActionLogger(),
    private val jis: String
) : BaseItemAdapter(module.adapterOptions()), AdapterHost, ItemBinder, AdEventHandler, QuriosityListener,
    QuriosityAdapterHost {

    /**
     * Set when a view type 3 holder is created; only the latest one is kept, and releaseWebView
     * clears it.
     */
    private var webView: WebView? = null

    /**
     * Built during construction, so the fragment must already be attached: requireContext throws
     * IllegalStateException otherwise. The adapter is passed five times, once for each interface
     * role the presenter takes.
     */
    private val adapterModule = let {
        val context: Context = fragment.requireContext()

        val presenter = module.createPresenter(this, this, this, this, this, context, jis)
        presenter
    }

    /**
     * Forwards the lifecycle to the kept web view, if any, after the base adapter's own handling.
     */
    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    /**
     * Rebuilds the logging link set for every current item. Each row kind has its own counter, so
     * the index counts only rows of that kind: items [article, ad, article] give article indices 0
     * and 1 and ad index 0. The counters are local, so each call restarts them from zero. It must
     * run after the item list changes so the stored links follow the new order.
     */
    private fun updateLinks() {
        var articleIndex = 0
        var topLink2ndIndex = 0
        var localTopLink2ndIndex = 0
        var adIndex = 0
        var conceptIndex = 0
        var followIndex = 0
        var luigiAgendaIndex = 0

        serviceLogger.screen.linkStore().update(adapterModule.getItems(), {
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
                    // Local second top links and ordinary ones keep separate counters; only the
                    // local kind also gets jis. The last flag is true only for a non-null,
                    // non-empty URL.
                    if (adapterModule.isSecondTopLink(it.topLink)) {
                        serviceLogger.screen.createLocalTopLink2ndLinks(
                            localTopLink2ndIndex++,
                            it.topLink.id,
                            it.topLink.level.value,
                            !it.topLink.url.isNullOrEmpty(),
                            jis
                        )
                    } else {
                        serviceLogger.screen.createTopLink2ndLinks(
                            topLink2ndIndex++,
                            it.topLink.id,
                            it.topLink.level.value,
                            !it.topLink.url.isNullOrEmpty()
                        )
                    }
                }
                is YdnAdItem -> {
                    // The feedback flag is true whenever the ad data carries feedback data, even
                    // if it is empty.
                    serviceLogger.screen.createYdnLinks(adIndex++, it.ad.data.adId, it.ad.data.templateId, it.ad.data.feedbackData != null)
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
                is FollowArticleItem -> {
                    serviceLogger.screen.createFollowLinks(
                        followIndex++,
                        it.followArticle.url,
                        it.followArticle.shannonParam.contentId,
                        it.followArticle.media.mediaType == FollowFeedArticle.Media.MediaType.VIDEO,
                        isArticleDetail(it.followArticle)
                    )
                }
                is LocalToolContentsItem -> {
                    // Tool contents get links without an index, so several tool rows would not be
                    // told apart.
                    serviceLogger.screen.createToolLinks()
                }
                is LuigiAgendaItem -> {
                    // Also logs whether this agenda row is the presenter's last agenda item.
                    serviceLogger.screen.createLuigiAgendaLinks(
                        luigiAgendaIndex++,
                        it.agenda.targetArea,
                        it.agenda.url,
                        it.agenda.iconName,
                        it.agenda.longTitle,
                        it.agenda.createTime,
                        it.agenda.answerCount,
                        adapterModule.isLastLuigiItem(it),
                        jis,
                        it.agenda.isOfficial,
                        it.agenda.questionId,
                        it.agenda.categoryId
                    )
                }
                else -> LinkSet.of(LinkLog.EMPTY)
            }
        })
    }

    /**
     * Logs a click at the row's position in the whole item list, not its per-kind index. Items not
     * found (index -1) are not logged.
     */
    private fun logItemDismiss(item: Any) {
        val index = adapterModule.getItems().indexOf(item)
        if (index >= 0) {
            serviceLogger.logClick(serviceLogger.screen.clickLogs().item(index))
        }
    }

    /**
     * Same lookup as logItemDismiss, but logs the ad's link click.
     */
    private fun logAdMenu(item: YdnAdItem) {
        val index = adapterModule.getItems().indexOf(item)
        if (index >= 0) {
            serviceLogger.logClick(serviceLogger.screen.clickLogs().adLink(index))
        }
    }

    /**
     * Same lookup, logging the ad's hide action.
     */
    private fun logAdHide(item: YdnAdItem) {
        val index = adapterModule.getItems().indexOf(item)
        if (index >= 0) {
            serviceLogger.logClick(serviceLogger.screen.clickLogs().adHide(index))
        }
    }

    /**
     * Logs view impressions for a bound holder. Ad holders log the delete and ad links, each only
     * when it is not EMPTY. Agenda link holders log their two keys, and the listed feed holders
     * log the primary link. Any other holder logs nothing.
     */
    override fun bindLinks(holder: RecyclerView.ViewHolder, links: LinkSet) {
        when (holder) {
            is YdnViewHolder -> {
                links.forKey("ydnAdDel").let {
                    if (it != LinkLog.EMPTY) {
                        serviceLogger.logView(it)
                    }
                }
                links.forKey("ydnAd").let {
                    if (it != LinkLog.EMPTY) {
                        serviceLogger.logView(it)
                    }
                }
            }
            is LinkHolder -> {
                bindLuigiLinks(holder, links)
            }
            is TopLink2ndViewHolder,
            is QuriosityViewHolder,
            is FollowFeedArticleViewHolder,
            is QuriosityConceptViewHolder,
            is LocalWeatherViewHolder -> {
                serviceLogger.logView(links.primary())
            }
        }
    }

    /**
     * Logs both agenda keys without the EMPTY check the ad branch makes.
     */
    private fun bindLuigiLinks(holder: LinkHolder, links: LinkSet) {
        serviceLogger.logView(links.forKey("luigi_question"))
        serviceLogger.logView(links.forKey("luigi_more"))
    }

    override fun onConceptClick(item: QuriosityConceptItem) {
        eventListener.onConceptClick(item)
    }

    override fun onArticleClick(item: QuriosityArticleItem) {
        eventListener.onArticleClick(item)
    }

    /**
     * The click is logged before the URL check, so a top link with a null or empty URL is still
     * logged but opens nothing.
     */
    override fun onTopLinkClick(item: TopLink2ndItem) {
        logItemDismiss(item)
        item.topLink.url?.takeIf { it.isNotEmpty() }?.let {
            eventListener.openUrl(url = it)
        }
    }

    override fun onUrlClick(url: String) {
        eventListener.openUrl(url)
    }

    override fun onUriOpen(uri: Uri) {
        eventListener.onUriOpen(uri)
    }

    /**
     * Logs the agenda click only when the row is found, but opens its link URL in either case.
     */
    override fun onAgendaRemoved(item: LuigiAgendaItem) {
        adapterModule.getItems().indexOf(item).takeIf { it >= 0 }?.let {
            serviceLogger.logClick(serviceLogger.screen.clickLogs().agenda(it))
        }
        eventListener.openLinkUrl(item.agenda.url)
    }

    /**
     * Each removal handler logs the service click by row index, then sends the module's user
     * action click log, then lets the listener perform the removal.
     */
    override fun onArticleRemoved(item: QuriosityArticleItem) {
        logItemDismiss(item)
        userActionLogger.send(adapterModule.getArticleClickLog(item.quriosity))
        eventListener.onArticleRemoved(item)
    }

    override fun onConceptRemoved(item: QuriosityConceptItem) {
        logItemDismiss(item)
        userActionLogger.send(adapterModule.getDigestClickLog(item.quriosity))
        eventListener.onConceptRemoved(item)
    }

    override fun onFollowRemoved(item: FollowArticleItem) {
        logItemDismiss(item)
        userActionLogger.send(adapterModule.getFollowArticleClickLog(item.followArticle))
        eventListener.onFollowRemoved(item)
    }

    override fun onFirstItemRemoved() {
        // The inserted agendas' range, inclusive. Null means there is nothing more to show.
        adapterModule.insertLuigiAgendaItems()?.run {
            // The undo is logged at first - 1, the row just before the inserted range: first = 3
            // logs index 2.
            serviceLogger.logClick(serviceLogger.screen.clickLogs().undo(first - 1))
            eventListener.onUndoRemoved()
            // The count is inclusive. With first = 3 and last = 5, three rows are inserted starting
            // at 3.
            notifyItemRangeInserted(first, last + 1 - first)
            // the row that offered them shows its "more" no longer
            notifyItemChanged(first - 1)
            // Links are rebuilt after the insertion so indices match the longer list. The session
            // is kept.
            updateLinks()
            onContentsUpdated(updateSession = false)
        }
    }

    /**
     * Binding a row's menu counts as an impression and sends the module's impression log for that
     * article.
     */
    override fun bindArticleMenu(item: QuriosityArticleItem, view: View) {
        userActionLogger.send(adapterModule.getArticleImpressionLog(item.quriosity))
    }

    override fun bindFollowMenu(item: FollowArticleItem, view: View) {
        userActionLogger.send(adapterModule.getFollowArticleImpressionLog(item.followArticle))
    }

    override fun bindConceptMenu(item: QuriosityConceptItem, view: View) {
        userActionLogger.send(adapterModule.getDigestImpressionLog(item.quriosity))
    }

    /**
     * The base binding always runs; only BaseFeedViewHolder instances are then bound by the
     * presenter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val local = holder as? BaseFeedViewHolder ?: return
        adapterModule.onBindViewHolder(local, position)
    }

    /**
     * The listed view types are created by the presenter, type 3 is created by the presenter with
     * extra web view handling, and every other type falls back to the base adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1,
            2,
            4,
            5,
            100,
            110,
            120,
            200,
            210,
            220,
            310,
            400,
            410,
            299,
            300,
            14,
            15,
            16 -> {
                adapterModule.onCreateViewHolder(parent, viewType)
            }
            3 -> {
                // The holder's itemView is cast to WebView, so a type 3 holder with any other view
                // throws ClassCastException. WebView.resumeTimers restarts timers for all web
                // views in the process.
                adapterModule.onCreateViewHolder(parent, viewType).also {
                    // keep the web view for pause, resume and release
                    val view = it.itemView as WebView
                    view.resumeTimers()
                    webView = view
                }
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Item lookup, view types and the content count all come from the presenter, so they stay
     * consistent with its current list.
     */
    override fun getItem(position: Int): Any? {
        return adapterModule.getItem(position)
    }

    override fun getItemViewType(position: Int): Int {
        return adapterModule.getItemViewType(position)
    }

    override fun getContentItemCount(): Int {
        return adapterModule.getItemCount()
    }

    /**
     * Notifies each given position separately; duplicates are notified twice, and an empty list
     * does nothing.
     */
    override fun refreshPositions(positions: List<Int>) {
        positions.forEach { n -> notifyItemChanged(n) }
    }

    override fun onOptOutClick(optOutUrl: String) {
        eventListener.onOptOutClick(optOutUrl)
    }

    override fun onOptOut(optOutUrl: String) {
        eventListener.onOptOut(optOutUrl)
    }

    /**
     * Pauses the kept web view after the base adapter's own pause handling.
     */
    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    fun onEmptyChanged() {
        eventListener.onEmptyChanged()
    }

    override fun onAdLinkClick(item: YdnAdItem) {
        item.ad.data.landingPageUrl?.let {
            if (it.isNotBlank()) {
                logAdMenu(item)
                eventListener.openUrl(url = it)
            }
        }
    }

    override fun onHideAd(item: YdnAdItem) {
        logAdHide(item)
    }

    /**
     * Restarts the process-wide WebView timers, but only while a web view is kept.
     */
    fun resumeWebView() {
        webView?.resumeTimers()
    }

    /** Article and digest rows of the half layouts take one column of the two. */
    fun isHalfSpan(position: Int): Boolean = hasItem(position) && getItemViewType(position).let { it == 300 || it == 400 }

    /**
     * Positions at or past the content count return false, so isHalfSpan asks for a view type only
     * where the presenter has an item.
     */
    fun hasItem(position: Int): Boolean = position < adapterModule.getItemCount()

    /**
     * The JVM name keeps this getter from clashing with the getLinkList() override below, which
     * Kotlin would otherwise give the same signature.
     */
    @get:JvmName("storedLinks")
    private val linkList: List<LinkSet>
        get() = serviceLogger.screen.linkStore().links()

    /**
     * Stops loading, clears the cache including disk files, history and find matches, and swaps in
     * a plain client with no chrome client. Dropping the reference afterwards means later pause
     * and resume calls no longer reach it.
     */
    fun releaseWebView() {
        webView?.run {
            stopLoading()
            clearCache(true)
            clearHistory()
            clearMatches()
            webViewClient = WebViewClient()
            webChromeClient = null
        }
        webView = null
    }

    fun getFragment(): Fragment = fragment

    fun getServiceHolder(): ServiceLogger2<ServiceScreen> = serviceLogger

    override fun getLinkList(): List<LinkSet> = linkList

    /**
     * Rebinds every row without asking the presenter to rebuild items or links.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun onRefresh() {
        notifyDataSetChanged()
    }

    override fun onFollowClick(item: FollowArticleItem) {
        eventListener.onFollowClick(item)
    }

    /**
     * None of the setters notifies the list; the new data appears only after refreshIfReady gets a
     * true result from updateItems.
     */
    fun setAdData(adDataList: List<AdData>) {
        adapterModule.setAdDataList(adDataList)
    }

    fun setLuigi(luigi: Luigi) {
        adapterModule.setLuigi(luigi)
    }

    override fun setMuteData(data: YdnAdData, muteText: String) {
        adapterModule.applyAdMute(data, muteText)
    }

    fun setVideoTargetDevice(isVideoTargetDevice: Boolean) {
        adapterModule.setVideoTargetDevice(isVideoTargetDevice)
    }

    fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        adapterModule.setFontSize(fontSizeType, isTablet)
    }

    fun setTopLinks(topLink2nd: List<TopLink>) {
        adapterModule.setTopLinks(topLink2nd)
    }

    fun setToolContents(toolContentsResponse: Response<LocalToolContents>) {
        adapterModule.setToolContents(toolContentsResponse)
    }

    fun setFollowFeedArticles(followFeedArticles: List<FollowFeedArticle>) {
        adapterModule.setFollowFeedArticles(followFeedArticles)
    }

    fun setQuriosityArticles(quriosityArticles: List<QuriosityArticle>) {
        adapterModule.setQuriosityArticles(quriosityArticles)
    }

    fun setDigests(list: List<QuriosityDigest>) {
        adapterModule.setQuriosityDigests(list)
    }

    fun setTopLink2ndItems(topLink2nd: List<TopLink>) {
        adapterModule.setTopLinksSecond(topLink2nd)
    }

    /**
     * Removes the presenter's first section row, if it has one. Links are rebuilt before the
     * removal is notified so logged indices match the shorter list. Without such a row nothing
     * happens, and the listener is not told.
     */
    fun removeCurrentItem() {
        adapterModule.findFirstSectionPosition()?.let {
            adapterModule.removeItem(it)
            updateLinks()
            notifyItemRemoved(it)
            eventListener.onRefresh()
        }
    }

    /**
     * Does nothing when updateItems reports no change. Otherwise rows are rebound first, then
     * links rebuilt for the new list, then contents marked updated, with updateSession passed on.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshIfReady(updateSession: Boolean) {
        if (adapterModule.updateItems()) {
            notifyDataSetChanged()
            updateLinks()
            onContentsUpdated(updateSession)
        }
    }

    /**
     * Receives every user action the adapter forwards. Removal and top link callbacks arrive only
     * after the adapter has logged the click.
     */
    interface EventListener {
        fun onArticleRemoved(item: QuriosityArticleItem)
        fun onUndoRemoved()
        fun openUrl(url: String)
        fun openLinkUrl(url: String)
        fun onConceptClick(item: QuriosityConceptItem)
        fun onRefresh()
        fun onOptOut(optOutUrl: String)
        fun onConceptRemoved(item: QuriosityConceptItem)
        fun onEmptyChanged()
        fun onArticleClick(item: QuriosityArticleItem)
        fun onOptOutClick(optOutUrl: String)
        fun onUriOpen(uri: Uri)
        fun onFollowRemoved(item: FollowArticleItem)
        fun onFollowClick(item: FollowArticleItem)
    }
}
