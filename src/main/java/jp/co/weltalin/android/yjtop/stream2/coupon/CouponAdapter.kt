/*
 * Drives the coupon tab's list: item count, view types, view holder creation and binding all come
 * from the presenter that the module creates, and this adapter turns those items into RecyclerView
 * updates. Callers hand data in through setCouponSet or updateCouponSet, then call onDataLoaded or
 * refreshData, which notify the views, rebuild the per-item link logs in updateLinks, and call
 * updateItems. Click callbacks share one pattern: log the click at the item's position through
 * serviceLogger when the presenter can find that position, then open a browser page, an article
 * screen or a URL handler. The presenter's item list and the link sets stored in the logger
 * service are the shared state, so both must change together.
 */
package jp.co.weltalin.android.yjtop.stream2.coupon

import adapter.BaseItemAdapter
import adapter.BaseViewHolder
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import couponlog.CouponLogService
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.AdViewConfig
import jp.co.weltalin.android.yjtop.common.ui.AdViewConfigProvider
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.ActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.coupon.Brands
import jp.co.weltalin.android.yjtop.domain.model.coupon.CouponSet
import jp.co.weltalin.android.yjtop.follow.FollowArticleChecks
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLogEvent
import links.ActionLog
import links.LinkBeacon
import links.LinkSet
import logging.ServiceHolder
import platform.OsVersion
import toplink.ItemBinder
import toplink.TopLinkItem

/**
 * The module comes first and has a default, so callers usually pass the other arguments by name.
 * The other arguments are the fragment that launches activities and dialogs, the listener for
 * update and load-more events, the coupon log service holder, and the handler tried first for
 * offer-pickup URLs.
 */
class CouponAdapter(
    module: CouponModule = DefaultCouponModule(),
    private val fragment: Fragment,
    private val listener: Listener,
    private val serviceLogger: ServiceHolder<CouponLogService>,
    private val urlHandler: UrlHandler,
) : BaseItemAdapter(module.provideBase()), CouponView, ItemBinder {
    /**
     * The adapter is passed twice, once as the CouponView and once as the ItemBinder, so the
     * presenter can call back into both interfaces.
     */
    private val presenter: CarouselItemBinder = module.createPresenter(this, this)
    /**
     * Used only to persist that a brand's new-arrival badge has been seen.
     */
    private val newArrivalRepository = module.provideRepository()
    private val userActionLogger = module.provideUserActionLogger()

    fun setCouponSet(couponSet: CouponSet) {
        presenter.setCouponSet(couponSet)
    }

    fun updateCouponSet(couponSet: CouponSet?) {
        presenter.updateCouponSet(couponSet)
    }

    /**
     * On failure nothing is notified or relogged, but finishLoad still runs, so the presenter
     * always learns when a load ends.
     */
    fun onDataLoaded(success: Boolean) {
        if (success) {
            presenter.isLoaded()
            notifyDataSetChanged()
            updateLinks()
            updateItems(false)
        }

        presenter.finishLoad(success)
    }

    /**
     * The refresh only happens when the presenter reports loaded data. The listener hears
     * onItemsUpdated after views and link logs are rebuilt, and finishUpdate runs either way.
     */
    fun refreshData(updateDataSession: Boolean) {
        if (presenter.isLoaded()) {
            notifyDataSetChanged()
            updateLinks()
            updateItems(updateDataSession)
            listener.onItemsUpdated()
        }

        presenter.finishUpdate()
    }

    fun hasCouponAt(position: Int) = presenter.hasCouponAt(position)

    /**
     * A true addToVisitedList records the URL's AdViewConfig before the browser starts.
     * requireContext throws if the fragment is no longer attached.
     */
    private fun openUrl(url: String, addToVisitedList: Boolean) {
        if (addToVisitedList) {
            AdViewConfigProvider.get().addVisited(AdViewConfig.fromUrl(url))
        }

        fragment.startActivity(BrowserIntents.createIntent(fragment.requireContext(), url))
    }

    /**
     * Unlike openArticleById, this passes no article id, only the Shannon content and service ids
     * with the coupon-tab origin.
     */
    private fun openShannonArticle(article: FollowFeedArticle) {
        AdViewConfigProvider.get().addVisited(AdViewConfig.fromUrl(article.url))
        fragment.startActivity(
            ArticleDetailActivity.createIntent(
                fragment.requireContext(),
                article.shannonParam.contentId,
                article.shannonParam.serviceId,
                StayingTimeLog.Origin.COUPON_TAB.value
            )
        )
    }

    private fun openArticleById(article: FollowFeedArticle) {
        AdViewConfigProvider.get().addVisited(AdViewConfig.fromUrl(article.url))
        fragment.startActivity(
            ArticleDetailActivity.createArticleIntent(
                fragment.requireContext(),
                article.shannonParam.contentId,
                article.shannonParam.serviceId,
                article.id,
                StayingTimeLog.Origin.COUPON_TAB.value,
                true,
                null,
            )
        )
    }

    /**
     * The checks run in order: an article that opens by id wins over one that opens as Shannon,
     * and anything else falls back to the browser. Every branch marks the article URL as visited.
     */
    private fun openFeedArticle(article: FollowFeedArticle) {
        when {
            FollowArticleChecks.canOpenWithId(article) -> openArticleById(article)
            FollowArticleChecks.canOpenAsShannon(article) -> openShannonArticle(article)
            else -> openUrl(article.url, true)
        }
    }

    /**
     * Each counter numbers items within its own type, not by adapter position. For items [TopLink,
     * Coupon, TopLink], the top links get 0 and 1 and the coupon gets 0. Counters that share one
     * type would need to be advanced in that type's branch only.
     */
    private fun updateLinks() {
        var topLink2ndIndex = 0
        var couponArticleIndex = 0
        var couponIndex = 0

        // The lambda returns one LinkSet for every item. Types with no link log get a set holding
        // ActionLog.EMPTY, so every item still has an entry.
        serviceLogger.service().links().update(presenter.items()) { item ->
            when (item) {
                is TopLinkItem -> {
                    serviceLogger.service().linksOfTopLink(
                        topLink2ndIndex++,
                        item.topLink.id,
                        item.topLink.level.value,
                        item.topLink.url.isNullOrEmpty().not()
                    )
                }
                is CouponItem -> {
                    serviceLogger.service().linksOfCoupon(
                        couponIndex++,
                        item.coupon().id,
                        item.coupon().brandId,
                        item.coupon().isEdited,
                        item.coupon().name,
                        item.coupon().isNew,
                        item.couponImageUrl(),
                        item.brandName(),
                        item.isVendingCoupon(),
                        item.couponTypes(),
                    )
                }
                is ArticleItem -> {
                    serviceLogger.service().linksOfArticle(
                        couponArticleIndex++,
                        item.article.url,
                        item.article.shannonParam.contentId
                    )
                }
                is ActivityConnector -> {
                    serviceLogger.service().linksOfConnector()
                }
                is TextLinkItem -> {
                    serviceLogger.service().linksOfTextLink()
                }
                is OfferPickupItem -> {
                    // This is null when the fragment has no context, and the null is passed
                    // through to every pickup log.
                    val isLargerThanS = fragment.context?.let { OsVersion.isLargerThanS(it) }
                    serviceLogger.service().linksOfOfferPickups(
                        item.pickups().mapIndexed { index, pickup ->
                            CouponLogService.OfferPickupLog(
                                index,
                                pickup.positionId,
                                pickup.scenarioId,
                                pickup.offerId,
                                pickup.aggregateId,
                                isLargerThanS
                            )
                        }
                    )
                }
                is PickupBannerItem -> {
                    serviceLogger.service().linksOfPickupBanners(
                        item.contents().mapIndexed { index, banner ->
                            CouponLogService.BannerLog(
                                index,
                                banner.aid,
                                banner.couponId,
                                banner.brandId
                            )
                        }
                    )
                }
                is ToolSettingLabels -> {
                    serviceLogger.service().linksOfToolSetting(item.brandId())
                }
                else -> LinkSet.of(ActionLog.EMPTY)
            }
        }
    }

    override fun getLogger() = serviceLogger

    /**
     * Returns the link sets that updateLinks last stored in the logger service.
     */
    override fun getLinks(): MutableList<LinkSet> {
        val links = serviceLogger.service().links()
        return links.all()
    }

    override fun getCount() = presenter.count()
    override fun getItem(position: Int): Any? = presenter.getItem(position)
    override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the listed view types (1, 2, 100, 110, 120 and 4 through 10) are built by the
        // presenter. Every other type, including the state items, goes to the base adapter.
        return when (viewType) {
            // view types created by the presenter
            1, 2, 100, 110, 120, in 4..10 -> {
                presenter.createViewHolder(parent, viewType)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * The click is logged only when the presenter finds the item. The header link opens without
     * being marked visited.
     */
    override fun onBrandItemClick(item: ToolSettingLabels) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().brandItem(it))
        }

        openUrl(item.headerLink().url, false)
    }

    /**
     * Only the presenter's offer-pickup position is saved, under KEY_OFFERPICKUP_POSITION.
     */
    fun saveState(state: Bundle) {
        state.putInt(KEY_OFFERPICKUP_POSITION, presenter.savedPosition())
    }

    fun restoreState(state: Bundle?) {
        // A null bundle passes null to the presenter. A bundle without the key yields 0, which
        // Bundle.getInt returns for a missing int.
        presenter.setPosition(state?.getInt(KEY_OFFERPICKUP_POSITION))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base binding always runs first. The early return below skips presenter binding, the
        // load-more check and beacons for holders that are not BaseViewHolders.
        super.onBindViewHolder(holder, position)

        if (holder !is BaseViewHolder) return
        presenter.bindItem(holder, position)

        // Binding the trigger position is what asks the listener to fetch more items.
        if (isLoadMoreTrigger(position)) {
            listener.onLoadMore()
        }

        // Only article rows send a view beacon. Shannon articles send their content type and
        // content id, and other articles send their own id.
        when (val item = getItem(position)) {
            is ArticleItem -> {
                val articleContentId = item.article.shannonParam
                if (articleContentId.isShannon) {
                    holder.itemView.sendBeacon(
                        buildShannonLogParams(
                            articleContentId.contentType, articleContentId.contentId
                        )
                    )
                } else {
                    holder.itemView.sendBeacon(buildLogParams(item.article.id))
                }
            }
        }
    }

    /**
     * Coupon pages open without being added to the visited list.
     */
    override fun onCouponClick(item: CouponItem) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().coupon(it))
        }

        openUrl(item.coupon().url, false)
    }

    /**
     * -4 is the state item this adapter uses for the empty state, next to -3 for error and -1 for
     * loading below.
     */
    override fun showEmptyState() {
        setStateItem(-4)
    }

    /**
     * The index must point at a Brands.Brand entry, otherwise the cast throws. The badge is
     * cleared in memory and saved as seen with its newArrivalTime, so only the first click writes
     * to the repository.
     */
    override fun onBrandClick(item: ToolSettingLabels, index: Int) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().brand(it, index))
        }

        (item.brands()[index] as Brands.Brand).run {
            if (isShowBadge) {
                isShowBadge = false
                newArrivalRepository.markBrandSeen(id, newArrivalTime)
            }

            openUrl(url, false)
        }
    }

    override fun onBrandsMoreClick(item: ToolSettingLabels) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().brandsMore(it))
        }

        // BRANDS_URL is a fixed page, opened the same way whichever labels item was clicked.
        openUrl(BRANDS_URL, false)
    }

    override fun onLinkClick(item: TextLinkItem) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().textLink(it))
        }

        openUrl(item.url, false)
    }

    /**
     * Same flow as onLinkClick, but it uses the alternate URL and its own click log.
     */
    override fun onAltLinkClick(item: TextLinkItem) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().altTextLink(it))
        }

        openUrl(item.altUrl, false)
    }

    override fun onBannerItemClick(item: PickupBannerItem, index: Int) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().banner(it, index))
        }

        // The index selects both the logged banner slot and the URL from contents().
        openUrl(item.contents()[index].url, false)
    }

    /**
     * The click log and the user action log are written only when the item has a position. The
     * article opens either way, through the same open rules as openFeedArticle.
     */
    override fun onArticleClick(item: ArticleItem) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().article(it))
            val articleContentId = item.article.shannonParam
            val logParams = if (articleContentId.isShannon) {
                buildShannonLogParams(articleContentId.contentType, articleContentId.contentId)
            } else {
                buildLogParams(item.article.id)
            }
            userActionLogger.log(logParams)
        }
        openFeedArticle(item.article)
    }

    /**
     * A share event is sent before the share dialog is shown on the parent fragment manager.
     */
    override fun onShareArticle(item: ArticleItem) {
        ServiceHolder.sendEvent(
            ServiceLogEvent.shareEvent(
                "st_cpn",
                "article",
                item.article.shannonParam.contentId,
            )
        )

        val data = ContextMenuDialogFragment.NewsShareData(
            item.article.title, item.article.url, item.article.provideSiteName
        )
        ContextMenuDialogFragment.newInstance(data)
            .show(fragment.parentFragmentManager, "ContextMenuDialogFragment")
    }

    override fun onOfferPickupClick(item: OfferPickupItem, index: Int) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().offerPickup(it, index))
        }

        val url = item.pickups()[index].url
        // The URL handler gets the first chance, and a UrlHandleException counts as not handled.
        // An unhandled URL opens in the browser without being marked visited.
        val isHandled = try {
            urlHandler.handle(url)
        } catch (e: UrlHandler.UrlHandleException) {
            false
        }

        if (!isHandled) {
            openUrl(url, false)
        }
    }

    override fun onMileageClick(item: ToolSettingLabels) {
        // With no mileage entry the method returns before logging anything. onTakarabakoClick
        // follows the same rule.
        val mileage = item.mileage() ?: return
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().mileage(it))
        }

        openUrl(mileage.url, false)
    }

    override fun onTakarabakoClick(item: ToolSettingLabels) {
        val takarabako = item.takarabako() ?: return
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().takarabako(it))
        }

        openUrl(takarabako.url, false)
    }

    override fun canShowArticle(item: ArticleItem) = presenter.canShow(item)

    /**
     * A range r means the items from r.first to r.last were added. For a range of 3..5, the click
     * log gets position 2, three rows are inserted at 3, and the neighbouring rows 2 and 6 are
     * rebound. Link logs are then rebuilt so their indices match the new layout.
     */
    override fun onItemsInsertedAtStart() {
        presenter.getInsertedRange()?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().insertedAtStart(it.first - 1))

            notifyItemRangeInserted(it.first, it.last + 1 - it.first)
            notifyItemChanged(it.first - 1)
            notifyItemChanged(it.last + 1)

            updateLinks()
            updateItems(false)
        }
    }

    /**
     * A removed range r is logged at r.last + 1. For 3..5, three rows are removed from position 3,
     * then rows 2 and 3 are rebound, and row 3 now holds the item that followed the removed ones.
     */
    override fun onItemsRemovedAtEnd() {
        presenter.getRemovedRange()?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().removedAtEnd(it.last + 1))

            notifyItemRangeRemoved(it.first, it.last + 1 - it.first)
            notifyItemChanged(it.first - 1)
            notifyItemChanged(it.first)

            updateLinks()
            updateItems(false)
        }
    }

    override fun onPositionChanged(index: Int) {
        presenter.setPosition(index)
    }

    /**
     * The click is logged even when the top link has no URL. Only a non-empty URL opens, and it is
     * marked visited.
     */
    override fun onCouponLinkClick(item: TopLinkItem) {
        presenter.positionOf(item)?.let {
            serviceLogger.logClick(serviceLogger.service().clickLogs().topLink(it))
        }

        item.topLink.url?.takeIf { it.isNotEmpty() }?.let {
            openUrl(it, true)
        }
    }

    override fun showErrorState() {
        setStateItem(-3)
    }

    override fun showLoadingState() {
        setStateItem(-1)
    }

    /**
     * Redraws every row without rebuilding link logs.
     */
    override fun onRefresh() {
        notifyDataSetChanged()
    }

    override fun getHostFragment() = fragment

    override fun canLoadMore() = presenter.canLoadMore()

    fun setTopLinks(list: List<TopLink>?) {
        presenter.setTopLinks(list)
    }

    fun setFontSize(fontSizeType: FontSizeType) {
        presenter.setFontSize(fontSizeType)
    }

    /**
     * Group holders match beacons to linkContainer children by index. Beacons past the last child
     * are skipped because getChildAt returns null.
     */
    override fun bindLinks(holder: RecyclerView.ViewHolder, links: LinkSet) {
        if (holder !is BaseViewHolder) return

        if (holder is LinkGroupViewHolder) {
            links.items().forEachIndexed { index, beacon ->
                holder.linkContainer.getChildAt(index)?.let { view ->
                    serviceLogger.addViewBeacon(
                        LinkBeacon.create(
                            serviceLogger.service().beaconer(),
                            serviceLogger.service().params(),
                            beacon,
                        ),
                        view,
                    )
                }
            }
        } else {
            // For other holders the presenter supplies (view id, beacon) pairs. Id 0 means the
            // row's root view, and ids not found in the row are skipped.
            presenter.getLinkViews(holder, links).forEach { (id, beacon) ->
                val view = when (id) {
                    0 -> holder.itemView
                    else -> holder.itemView.findViewById<View>(id)
                }

                view?.let {
                    serviceLogger.addViewBeacon(
                        LinkBeacon.create(
                            serviceLogger.service().beaconer(),
                            serviceLogger.service().params(),
                            beacon,
                        ),
                        it,
                    )
                }
            }
        }
    }

    /**
     * Builds the same article list params as buildLogParams, but keyed by the Shannon content
     * type.
     */
    private fun buildShannonLogParams(idType: ShannonContentType, contentId: String) =
        ActionLogBuilder(idType).withContentId(contentId).withPage("list")
            .withParams(LIST_CPN, ST_CPN, "article", null).build()

    private fun buildLogParams(contentId: String) =
        ActionLogBuilder.create().withContentId(contentId).withPage("list")
            .withParams(LIST_CPN, ST_CPN, "article", null).build()

    /**
     * Lets binding code send a user action beacon for the view it is called on.
     */
    private fun View.sendBeacon(params: Map<String, Any>) {
        userActionLogger.sendBeacon(this, params)
    }

    /**
     * Implemented by the host: onItemsUpdated follows a successful refresh, and onLoadMore follows
     * binding the load-more trigger position.
     */
    interface Listener {
        fun onItemsUpdated()
        fun onLoadMore()
    }

    companion object {
        private const val BRANDS_URL = "https://coupon.example/brands"
        private const val LIST_CPN = "list-cpn"
        private const val ST_CPN = "st_cpn"

        /**
         * Bundle key for the offer-pickup position stored by saveState and read back by
         * restoreState.
         */
        private const val KEY_OFFERPICKUP_POSITION = "OfferPickupPosition"
    }
}
