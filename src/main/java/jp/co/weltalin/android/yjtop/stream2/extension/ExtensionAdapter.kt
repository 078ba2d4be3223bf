package jp.co.weltalin.android.yjtop.stream2.extension

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import bp.BaseItemAdapter
import bp.BaseViewHolder
import go.ServiceLogger
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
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
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityCallbacks
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptItem
import kn.ActionLog
import kn.LinkBeacon
import kn.LinkSet
import lf.MuteData
import lp.ItemBinder
import lp.TopLinkItem
import qo.ServiceHolder
import uk.UserActionLogger

class ExtensionAdapter(
    extensionModule: ExtensionModule = DefaultExtensionModule(),
    settingTab: StreamTabs.SettingTab,
    private val fragment: Fragment,
    private val serviceLogger: ServiceHolder<ServiceLogger>,
    private val eventListener: ExtensionEventListener,
    private val callback: VisibilityCallback,
    private val userActionLogger: UserActionLogger = DomainRegistry.getInstance().yjUserActionLogger
) : BaseItemAdapter(extensionModule.g()), ExtensionAdapterContract, ItemBinder, AdEventHandler,
    QuriosityCallbacks, QuriosityAdapterHost {

    /**
     * requireContext() throws if the fragment is not attached, so this adapter can only be built
     * while the fragment has a context. The adapter itself fills all five callback roles of the
     * module.
     */
    private val module = extensionModule.a(
        this, this, this, this, this,
        fragment.requireContext(), settingTab.id
    )

    private var wasEmpty = false

    interface ExtensionEventListener {
        fun onComicContentsSelected(contents: Comic.Contents)
        fun onEmptyState()
        fun onAdItemTapped(item: YdnAdItem)
        fun onSportsItemSelected(item: SportsNaviNpbItem)
        fun onArticleClicked(item: QuriosityArticleItem)
        fun onArticleLongClicked(item: QuriosityArticleItem)
        fun onConceptSelected(item: QuriosityConceptItem)
        fun onConceptDismissed(item: QuriosityConceptItem)
        fun onTopLinkSelected(item: TopLinkItem)
        fun onOptOutSelected(optOutUrl: String)
        fun onOptOutLinkSelected(optOutUrl: String)
    }

    interface VisibilityCallback {
        fun isActive(): Boolean
    }

    private val viewTracker = extensionModule.c()

    /**
     * Whether the adapter is enabled follows the host's visibility callback at each call.
     */
    override fun isEnabled(): Boolean = callback.isActive()

    fun isEmpty2(): Boolean = module.getItems().isEmpty()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // These view types are built by the extension module; any other type falls back to the
        // base adapter.
        return when (viewType) {
            // view types created by the extension module
            1, 2, 100, 110, 120, 200, 210, 220, 310, 400, 410, 299, 300 ->
                module.createViewHolder(parent, viewType)
            else ->
                super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base bind runs first. Only BaseViewHolder instances then get the module bind, but
        // every holder is tracked for views.
        super.onBindViewHolder(holder, position)
        if (holder is BaseViewHolder) {
            module.bind(holder, position)

            // Binding the final row also reports onEmptyState to the listener.
            if (isLastPosition(position)) {
                eventListener.onEmptyState()
            }
        }

        // This fires only when the list is empty now and was also empty at the last
        // scrollToLastItem call. It is separate from the last-position check above.
        if (itemCount == 0 && wasEmpty) {
            eventListener.onEmptyState()
        }

        viewTracker.track(holder.itemView)
    }

    override fun getItemCount(): Int = module.getCount()

    override fun getItem(position: Int): Any = module.getItem(position)

    override fun getItemViewType(position: Int): Int = module.getItemViewType(position)

    fun isHeaderPosition(position: Int): Boolean = module.isHeader(position)

    fun setComic(comic: Comic) {
        module.setComic(comic)
    }

    override fun onComicContentsClicked(item: ComicItem, contentsIndex: Int) {
        // The position comes from equality lookup; if the item is no longer in the list, logging
        // is skipped but the selection is still forwarded. contentsIndex must be within the
        // comic's contents or the lookup throws.
        val position = module.getItems().indexOf(item)
        if (position >= 0) {
            serviceLogger.log(
                serviceLogger.get().streamLogger.logComicContentsClick(position, contentsIndex)
            )
        }
        eventListener.onComicContentsSelected(item.comic.contents[contentsIndex])
    }

    override fun onReload() {
        notifyDataSetChanged()
    }

    fun scrollToLastItem() {
        // This records whether the list was empty before returning, so a later bind can check the
        // flag. With items present, only the last row is rebound; for example, 5 items rebinds
        // position 4.
        wasEmpty = itemCount == 0
        if (itemCount == 0) {
            return
        }

        notifyItemChanged(itemCount - 1)
    }

    override fun onLoadMore(position: Int) {
        notifyItemChanged(position)
    }

    override fun getLinks(): List<LinkSet> = serviceLogger.get().linkStore.getLinks()

    override fun bindLinks(holder: RecyclerView.ViewHolder, links: LinkSet) {
        // Mute rows get no beacons at all, and this check must stay ahead of the other holder
        // types.
        if (holder is AdMuteViewHolder) {
            return
        }

        if (holder is ComicViewHolder) {
            fun View.bindLink(action: ActionLog) {
                serviceLogger.bindBeacon(
                    LinkBeacon.create(
                        serviceLogger.get().beaconer,
                        serviceLogger.get().pageInfo,
                        action
                    ),
                    this
                )
            }

            // Actions are paired with child views by index. An index with no child view is
            // skipped, so extra actions are ignored.
            for ((index, action) in links.actions.withIndex()) {
                holder.getChildView(index)?.bindLink(action)
            }
        } else if (holder is YdnViewHolder) {
            // Each of "ydnAdDel" and "ydnAd" is bound only when present, as a lookup that misses
            // returns NONE. The delete action goes on the icon view and the ad action on the
            // binding.
            val ydnAdDelAction = links["ydnAdDel"]
            if (ydnAdDelAction != ActionLog.NONE) {
                serviceLogger.bindBeacon(
                    LinkBeacon.create(
                        serviceLogger.get().beaconer,
                        serviceLogger.get().pageInfo,
                        ydnAdDelAction
                    ),
                    holder.binding.iIconView
                )
            }

            val ydnAdAction = links["ydnAd"]
            if (ydnAdAction != ActionLog.NONE) {
                serviceLogger.bindBeacon(
                    LinkBeacon.create(
                        serviceLogger.get().beaconer,
                        serviceLogger.get().pageInfo,
                        ydnAdAction
                    ),
                    holder.binding
                )
            }
        } else {
            // Every other holder gets the primary link on its whole item view.
            serviceLogger.bindBeacon(
                LinkBeacon.create(
                    serviceLogger.get().beaconer,
                    serviceLogger.get().pageInfo,
                    links.primary
                ),
                holder.itemView
            )
        }
    }

    override fun getLogger(): ServiceHolder<*> = serviceLogger

    override fun getFragment(): Fragment = fragment

    override fun onSportsItemClicked(item: SportsNaviNpbItem) {
        notifyItemAction(item)
        eventListener.onSportsItemSelected(item)
    }

    override fun onTopLinkClicked(item: TopLinkItem) {
        notifyItemAction(item)
        eventListener.onTopLinkSelected(item)
    }

    /**
     * The item action is logged first, then the user action log, then the listener is told.
     */
    override fun onArticleLogged(item: QuriosityArticleItem) {
        notifyItemAction(item)
        userActionLogger.log(module.getArticleLog(item.article))
        eventListener.onArticleClicked(item)
    }

    override fun onConceptHidden(item: QuriosityConceptItem) {
        notifyItemAction(item)
        userActionLogger.log(
            module.getConceptHiddenLog(item.concept)
        )
        eventListener.onConceptDismissed(item)
    }

    /**
     * Unlike hiding, opening a concept logs no item action and only notifies the listener.
     */
    override fun onConceptOpened(item: QuriosityConceptItem) {
        eventListener.onConceptSelected(item)
    }

    override fun onArticleLongTapped(item: QuriosityArticleItem) {
        eventListener.onArticleLongClicked(item)
    }

    override fun onOptOutClicked(optOutUrl: String) {
        eventListener.onOptOutSelected(optOutUrl)
    }

    /**
     * An impression is logged only while the ad is still among the module's items.
     */
    override fun onAdImpression(item: YdnAdItem) {
        val position = module.getItems().indexOf(item)
        if (position >= 0) {
            serviceLogger.log(serviceLogger.get().streamLogger.logAdImpression(position))
        }
    }

    override fun onAdTapped(item: YdnAdItem) {
        notifyAdAction(item)
        eventListener.onAdItemTapped(item)
    }

    override fun onOptOutRequested(optOutUrl: String) {
        eventListener.onOptOutLinkSelected(optOutUrl)
    }

    override fun bindMute(data: MuteData, muteText: String) {
        module.bindMute(data, muteText)
    }

    fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        module.setFontSize(fontSizeType, isTablet)
    }

    private fun updateLinks() {
        // Each item type keeps its own counter, numbered from 0 in list order. For [article, ad,
        // article], the articles get 0 and 1 and the ad gets 0. Comic and sports entries take no
        // index.
        var articleIndex = 0
        var topLink2ndIndex = 0
        var ydnIndex = 0
        var conceptIndex = 0
        serviceLogger.get().linkStore.mapLinks(module.getItems()) {
            when (it) {
                is QuriosityArticleItem -> {
                    serviceLogger.get().logArticle(
                        articleIndex++,
                        it.article.rcType,
                        it.article.source,
                        it.article.articleId,
                        it.article.score,
                        it.article.info,
                        it.article.selectionImage?.imgNum,
                        it.article.isPacific,
                        it.article.categoryIdAndRatio,
                        it.article.contentId,
                        it.article.serviceId,
                        it.article.timelineId
                    )
                }
                is TopLinkItem -> {
                    serviceLogger.get().logTopLink(
                        topLink2ndIndex++,
                        it.link.id,
                        it.link.level.value,
                        it.link.url.isNullOrEmpty().not()
                    )
                }
                is YdnAdItem -> {
                    serviceLogger.get().logYdnAd(
                        ydnIndex++,
                        it.ad.data.adId,
                        it.ad.data.adTitle,
                        it.ad.hasFeedback
                    )
                }
                is QuriosityConceptItem -> {
                    serviceLogger.get().logConcept(
                        conceptIndex++,
                        it.concept.rcType,
                        it.concept.source,
                        it.concept.articleId,
                        it.concept.score,
                        it.concept.info,
                        it.concept.selectionImage?.imgNum,
                        it.concept.isPacific,
                        it.concept.categoryIdAndRatio,
                        it.concept.contentId,
                        it.concept.serviceId,
                        it.concept.timelineId
                    )
                }
                is ComicItem -> {
                    serviceLogger.get().logComic(
                        it.comic.contents.mapIndexed { index, content ->
                            ServiceLogger.ComicContentEntry(index, content.title, content.url, content.id.toString())
                        }
                    )
                }
                is SportsNaviNpbItem -> {
                    serviceLogger.get().logSportsNavi(it.npbItem)
                }
                else -> LinkSet.of(ActionLog.NONE)
            }
        }
    }

    /**
     * Logs the first matching position; an item not found (index -1) is not logged.
     */
    private fun notifyItemAction(item: Any) {
        val position = module.getItems().indexOf(item)
        if (position >= 0) {
            serviceLogger.log(serviceLogger.get().streamLogger.logItemAction(position))
        }
    }

    private fun notifyAdAction(item: YdnAdItem) {
        val position = module.getItems().indexOf(item)
        if (position >= 0) {
            serviceLogger.log(serviceLogger.get().streamLogger.logAdAction(position))
        }
    }

    fun setArticles(quriosityArticles: List<QuriosityArticle>) {
        module.setArticles(quriosityArticles)
    }

    fun setDigests(list: List<QuriosityDigest>) {
        module.setDigests(list)
    }

    fun setTopLinks(topLink2nd: List<TopLink>) {
        module.setTopLinks(topLink2nd)
    }

    fun refresh(updateSession: Boolean) {
        // Nothing is notified, linked or sent until the module is ready. Links are rebuilt from
        // the module's current items before the session is sent.
        if (!module.isReady()) {
            return
        }

        notifyDataSetChanged()
        updateLinks()
        sendSession(updateSession)
    }

    fun setVideoTarget(isVideoTargetDevice: Boolean) {
        module.setVideoTarget(isVideoTargetDevice)
    }

    override fun onConceptImpression(item: QuriosityConceptItem, view: View) {
        userActionLogger.logView(view, module.getConceptImpressionLog(item.concept))
    }

    override fun onArticleImpression(item: QuriosityArticleItem, view: View) {
        userActionLogger.logView(view, module.getArticleImpressionLog(item.article))
    }

    fun setAdData(adDataList: List<AdData>) {
        module.setAdData(adDataList)
    }
}
