/*
 * ExtensionFragment shows an extension stream tab as a two-column grid. In onCreate it reads the
 * setting tab from its arguments and builds the network status, presenter, service logger and
 * adapter through the PresenterFactory, in that order. The presenter fills the list through the
 * ExtensionView methods, and each of these forwards to the adapter. Item taps come back through
 * ItemClickListener, which logs events and opens an in-app detail screen, the browser or a share
 * dialog. Because the instance is retained, the presenter and adapter outlive each recreated view
 * and are released only in onDestroy.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.stream2.FeedItemDecoration
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollGridLayoutManager
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLogEvents
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdItem
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptItem
import jp.co.weltalin.android.yjtop.stream2.toplink2nd.TopLink2ndItem

class ExtensionFragment : Fragment(),
    ExtensionView,
    ScreenProvider<ServiceScreen> {

    /**
     * createArguments stores the tab under the same key that onCreate reads back. If that entry is
     * missing, the cast in onCreate throws, because a null value cannot be cast to the non-null
     * SettingTab.
     */
    companion object ArgumentsFactory {
        private const val ARGS_SETTING_TAB = "extension_fragment_setting_tab"
        /**
         * The grid has two columns, used both by the layout manager and by SpanSizeProvider.
         */
        private const val SPAN_COUNT = 2

        @JvmStatic
        fun createArguments(settingTab: StreamTabs.SettingTab): Bundle {
            return Bundle().apply{
                putSerializable(ARGS_SETTING_TAB, settingTab)
            }
        }
    }

    private lateinit var presenter: ExtensionPresenter

    private lateinit var adapter: ExtensionAdapter
    private lateinit var serviceLogger: ServiceLogger2<ServiceScreen>
    lateinit var adapterListener: ExtensionAdapter.ExtensionEventListener
    lateinit var adapterCallback: ExtensionAdapter.VisibilityCallback

    /**
     * Every collaborator built in onCreate comes from this factory.
     */
    private var presenterFactory: PresenterFactory = DefaultPresenterFactory()

    override fun isUserVisible(): Boolean {
        return userVisibleHint
    }

    override fun getScreen(): ServiceScreen = serviceLogger.screen

    private var recyclerView: RecyclerView? = null

    /**
     * This is true only when the font scale is exactly 1.0; a scale of 1.15, for example, gives
     * false.
     */
    override val isDefaultFontScale: Boolean
        get() = resources.configuration.fontScale == 1.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the instance is retained, onCreate runs once across configuration changes and
        // the presenter and adapter survive them, while onCreateView runs again for each new view.
        retainInstance = true
        val tab = arguments?.getSerializable(ARGS_SETTING_TAB) as StreamTabs.SettingTab
        val networkStatus = presenterFactory.createNetworkStatus(this)
        presenter = presenterFactory.createPresenter(
                view = this,
                context = requireContext(),
                tab = tab,
                networkStatus = networkStatus
        )
        // The logger is keyed by the presenter's pageId, so the presenter must be created first.
        serviceLogger = presenterFactory.createServiceLogger(presenter.pageId)
        serviceLogger.bind(this)
        // The listener and the callback must exist before createAdapter, because they are passed
        // into it.
        adapterListener = ItemClickListener()
        adapterCallback = AdapterCallback()
        adapter = presenterFactory.createAdapter(this, serviceLogger, adapterListener, adapterCallback, tab)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerView = inflater.inflate(R.layout.recycler_view, container, false) as RecyclerView
        recyclerView?.apply {
            // Setting the item animator to null turns off change animations when the adapter
            // updates rows.
            this.itemAnimator = null
            setHasFixedSize(true)
            // The span lookup takes the adapter field that onCreate built, so onCreate must have
            // run before this.
            layoutManager = CustomSmoothScrollGridLayoutManager(requireContext(), SPAN_COUNT).apply {
                this.spanSizeLookup = SpanSizeProvider(this@ExtensionFragment.adapter)
            }
            addItemDecoration(FeedItemDecoration(requireContext()))

            // The adapter is set after the layout manager and decorations are in place.
            this.adapter = this@ExtensionFragment.adapter
        }
        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter drops the old view's hold on it; the retained adapter is attached
        // again to the next view.
        recyclerView?.adapter = null
        recyclerView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released only when the fragment is destroyed, not on view teardown.
        presenter.dispose()
    }

    override fun onPause() {
        super.onPause()
        // The presenter is paused before the adapter, and onResume keeps that same order.
        presenter.onPause()
        adapter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        adapter.onResume()
    }

    override fun refresh() {
        // A user refresh always passes true, while notifyQuriosityUpdated passes on the
        // presenter's flag.
        adapter.refresh(true)
    }

    override fun canLoadMore(): Boolean {
        return adapter.canLoadMore()
    }

    override fun addArticles(articles: List<QuriosityArticle>) {
        adapter.setArticles(articles)
    }

    override fun scrollToTop() {
        // Does nothing when there is no view, because recyclerView is null then.
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun addTopLinks(topLink2ndList: List<TopLink>) {
        adapter.setTopLinks(topLink2ndList)
    }

    override fun addAds(adDataList: List<AdData>) {
        adapter.setAdData(adDataList)
    }

    override fun applyFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        adapter.setFontSize(fontSizeType, isTablet)
    }

    override fun addComic(comic: Comic) {
        adapter.setComic(comic)
    }

    override fun setVideoTargetDevice(isVideoTargetDevice: Boolean) {
        adapter.setVideoTarget(isVideoTargetDevice)
    }

    override fun notifyQuriosityUpdated(isUpdatedQuriosity: Boolean) {
        adapter.refresh(isUpdatedQuriosity)
    }

    override fun addDigests(list: List<QuriosityDigest>) {
        adapter.setDigests(list)
    }

    override fun reloadList() {
        adapter.scrollToLastItem()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Until the fragment is added, only the hint is stored and the adapter and presenter are
        // not notified; a hidden tab is not refreshed.
        if (!isAdded) return

        adapter.onUserVisible()
        if (!isVisibleToUser) return
        // The adapter hears about every visibility change once the fragment is added, but the
        // presenter refreshes only when the tab becomes visible.
        presenter.refresh()
    }

    // The list draws no load-state footer: its row is not in the tree.
    override fun setFooterViewType(footerViewType: Int) = Unit

    override fun logPageView(hasArticles: Boolean, lvtMillis: Long, userInfo: String?) {
        serviceLogger.screen.logPageView(hasArticles, lvtMillis, userInfo)
    }

    private fun showShareDialog(title: String, url: String, cpName: String?) {
        val shareData = ContextMenuDialogFragment.NewsShareData(title, url, cpName)
        val dialog = ContextMenuDialogFragment.newInstance(shareData)
        // The share dialog goes on the parent fragment manager under a fixed tag.
        dialog.show(parentFragmentManager, "ContextMenuDialogFragment")
    }

    /**
     * Records the URL as visited before launching the browser; does nothing when the fragment is
     * not attached, since context is null then.
     */
    private fun openInBrowser(url: String) {
        context?.let {
            VisitedList.getInstance().add(VisitedList.toKey(url))
            startActivity(BrowserIntents.createIntent(it, url))
        }
    }

    private fun openArticleDetailActivity(url: String, contentId: String, serviceId: String) {
        context?.let {
            VisitedList.getInstance().add(VisitedList.toKey(url))
            // The detail screen receives the presenter's pageId along with the content and service
            // ids.
            startActivity(ArticleDetailActivity.createIntent(it, contentId, serviceId, presenter.pageId))
        }
    }

    // Single-span items take one column, all others fill the row
    private class SpanSizeProvider(private val adapter: ExtensionAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // For example, a single-span item takes 1 of the 2 columns and any other item takes
            // both.
            return if (adapter.isSingleSpan(position)) 1 else SPAN_COUNT
        }
    }

    inner class AdapterCallback : ExtensionAdapter.VisibilityCallback {
        /**
         * Tells the adapter whether the tab is currently visible to the user.
         */
        override fun isActive(): Boolean {
            return userVisibleHint
        }
    }

    inner class ItemClickListener : ExtensionAdapter.ExtensionEventListener {

        /**
         * A long press logs an event and offers sharing; opening the article goes through
         * onArticleClicked.
         */
        override fun onArticleLongClicked(item: QuriosityArticleItem) {
            // Logs the long press as an "article" click with the content id, then shows the share
            // dialog.
            ServiceLogger2.send(ServiceLogEvents.click(
                    presenter.pageId,
                    "article",
                    item.quriosity.contentId)
            )
            showShareDialog(item.quriosity.title, item.quriosity.url, item.quriosity.cp)
        }

        override fun onArticleClicked(item: QuriosityArticleItem) {
            val article = item.quriosity
            // An article opens in the in-app detail screen only when it is optimized content with
            // a valid service id; any other article opens in the browser.
            if (article.isOptimizedContent && OptimizedContentChecker.isValidServiceId(article.serviceId)) {
                openArticleDetailActivity(article.url, article.contentId, article.serviceId)
            } else {
                openInBrowser(article.url)
            }
        }

        override fun onSportsItemSelected(item: SportsNaviNpbItem) {
            // The context passed here may be null when the fragment is detached.
            item.openApp(context)
        }

        override fun onAdItemTapped(item: YdnAdItem) {
            val url = item.ad.data.landingPageUrl
            // A null or blank landing URL is ignored.
            if (url.isNullOrBlank()) return

            openInBrowser(url)
        }

        override fun onComicContentsSelected(contents: Comic.Contents) {
            openInBrowser(contents.url)
        }

        override fun onConceptDismissed(item: QuriosityConceptItem) {
            // Logs an "editors" click, then shows the same share dialog that a long press on an
            // article shows.
            ServiceLogger2.send(ServiceLogEvents.click(
                    presenter.pageId,
                    "editors",
                    item.quriosity.contentId)
            )
            showShareDialog(item.quriosity.title, item.quriosity.url, item.quriosity.cp)
        }

        override fun onConceptSelected(item: QuriosityConceptItem) {
            val digest = item.quriosity
            // Uses the same rule as onArticleClicked: the detail screen for optimized content with
            // a valid service id, the browser otherwise.
            if (digest.isOptimizedContent && OptimizedContentChecker.isValidServiceId(digest.serviceId)) {
                openArticleDetailActivity(digest.url, digest.contentId, digest.serviceId)
            } else {
                openInBrowser(digest.url)
            }
        }

        override fun onEmptyState() {
            // The empty state asks the presenter for the next page.
            presenter.loadNextPage()
        }

        override fun onTopLinkSelected(item: TopLink2ndItem) {
            // A null or empty link URL is ignored.
            item.topLink.url?.let {
                if (it.isNotEmpty()) {
                    openInBrowser(it)
                }
            }
        }

        override fun onOptOutLinkSelected(optOutUrl: String) {
            // Opt-out pages go straight to the browser without being recorded in VisitedList, and
            // onOptOutSelected behaves the same way.
            context?.let {
                startActivity(BrowserIntents.createIntent(it, optOutUrl))
            }
        }

        override fun onOptOutSelected(optOutUrl: String) {
            context?.let {
                startActivity(BrowserIntents.createIntent(it, optOutUrl))
            }
        }
    }
}
