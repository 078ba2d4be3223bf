package jp.co.weltalin.android.yjtop.stream2.extension

import servicescreen.ServiceScreen
import content.OptimizedContentChecker
import logging.ServiceLogger2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import stream.FeedItemDecoration
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.ActionTracker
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
import jp.co.weltalin.android.yjtop.stream2.ads.AdItem
import contract.ExtensionPresenter
import contract.ExtensionView
import contract.SheetTouchHandler
import screenlog.ScreenProvider
import feed.ArticleItem
import feed.DigestItem
import feed.SpacingDecoration
import host.ActivityCallback
import link.LinkItem

class ExtensionFragment : Fragment(),
    ExtensionView,
    ScreenProvider<ServiceScreen> {

    /**
     * Arguments built here are the only form onCreate can read back.
     */
    companion object ArgumentsFactory {
        private const val ARGS_SETTING_TAB = "extension_fragment_setting_tab"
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
    lateinit var adapterListener: ExtensionAdapter.Listener
    lateinit var adapterCallback: ExtensionAdapter.Callback

    /**
     * A var so another factory can be swapped in before onCreate runs.
     */
    private var presenterFactory: PresenterFactory = DefaultPresenterFactory()

    override fun isUserVisible(): Boolean {
        return userVisibleHint
    }

    override val screen: ServiceScreen
        get() = serviceLogger.screen

    private var recyclerView: RecyclerView? = null

    /**
     * Exact float comparison, so any scale other than 1.0 counts as non-default.
     */
    override val isDefaultFontScale: Boolean
        get() = resources.configuration.fontScale == 1.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance survives configuration changes, so presenter, logger and adapter outlive
        // the view, which is rebuilt each time.
        retainInstance = true
        // Unchecked non-null cast: arguments missing the tab make this throw.
        val tab = arguments?.getSerializable(ARGS_SETTING_TAB) as StreamTabs.SettingTab
        val networkStatus = presenterFactory.createNetworkStatus(this)
        presenter = presenterFactory.createPresenter(
                view = this,
                context = requireContext(),
                tab = tab,
                networkStatus = networkStatus
        )
        // Must follow presenter creation, because the logger key comes from the presenter.
        serviceLogger = presenterFactory.createServiceLogger(presenter.getLoggerKey())
        serviceLogger.attach(requireContext())
        adapterListener = ItemClickListener()
        adapterCallback = AdapterCallback()
        // Listener and callback must already exist, because the adapter receives them here.
        adapter = presenterFactory.createAdapter(this, serviceLogger, adapterListener, adapterCallback, tab)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerView = inflater.inflate(R.layout.empty_screen_grid, container, false) as RecyclerView
        recyclerView?.apply {
            this.itemAnimator = null
            setHasFixedSize(true)
            // Span sizes ask the adapter, which onCreate must already have created.
            layoutManager = CustomSmoothScrollGridLayoutManager(requireContext(), SPAN_COUNT).apply {
                this.spanSizeLookup = SpanSizeProvider(this@ExtensionFragment.adapter)
            }
            j(FeedItemDecoration(requireContext()))
            j(SpacingDecoration(requireContext()))

            presenterFactory.getSwipeHelper().attachTo(recyclerView)

            // The adapter is set after the layout manager, decorations and swipe helper are in
            // place.
            this.adapter = this@ExtensionFragment.adapter
        }

        (activity as? ActivityCallback)?.let {
            serviceLogger.bind(it.serviceScope())
        }
        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is released on every view teardown, not only when the fragment is
        // destroyed.
        presenter.release()
        // The retained adapter is detached so it stops referencing the destroyed view, and with
        // recyclerView null, scrollToTop does nothing until the view is recreated.
        recyclerView?.adapter = null
        recyclerView = null
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        adapter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        adapter.onResume()
    }

    override fun refresh() {
        adapter.refresh()
    }

    override fun canLoadMore(): Boolean {
        return adapter.canLoadMore()
    }

    override fun addArticles(articles: List<QuriosityArticle>) {
        adapter.addArticles(articles)
    }

    override fun scrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun addTopLinks(topLink2ndList: List<TopLink>) {
        adapter.addTopLinks(topLink2ndList)
    }

    override fun addAds(adDataList: List<AdData>) {
        adapter.addAds(adDataList)
    }

    override fun applyFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        adapter.applyFontSize(fontSizeType, isTablet)
    }

    override fun addComic(comic: Comic) {
        adapter.addComic(comic)
    }

    override fun setVideoTargetDevice(isVideoTargetDevice: Boolean) {
        adapter.setVideoTargetDevice(isVideoTargetDevice)
    }

    override fun notifyQuriosityUpdated(isUpdatedQuriosity: Boolean) {
        adapter.notifyQuriosityUpdated(isUpdatedQuriosity)
    }

    override fun addDigests(list: List<QuriosityDigest>) {
        adapter.addDigests(list)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Until the fragment is added, only the hint is stored and the adapter and presenter are
        // not notified.
        if (!isAdded) return

        adapter.onUserVisible()
        presenter.onVisible()
    }

    override fun setFooterViewType(footerViewType: Int) {
        adapter.footerViewType = footerViewType
    }

    private fun showShareDialog(title: String, url: String, cpName: String?) {
        val shareData = ContextMenuDialogFragment.NewsShareData(title, url, cpName)
        val dialog = ContextMenuDialogFragment.newInstance(shareData)
        dialog.show(parentFragmentManager, "ContextMenuDialogFragment")
    }

    override fun logPageView(hasArticles: Boolean, lvtMillis: Long, userInfo: String?) {
        serviceLogger.screen.logPageView(hasArticles, lvtMillis, userInfo)
    }

    /**
     * Does nothing when detached (no context); otherwise the visit is tracked before the browser
     * starts.
     */
    private fun openInBrowser(url: String) {
        context?.let {
            ActionTracker.instance().track(VisitedList.fromUrl(url))
            startActivity(BrowserIntents.createIntent(it, url))
        }
    }

    private fun openArticleDetailActivity(url: String, contentId: String, serviceId: String) {
        context?.let {
            ActionTracker.instance().track(VisitedList.fromUrl(url))
            startActivity(ArticleDetailActivity.factory.createIntent(it, contentId, serviceId, presenter.getLoggerKey()))
        }
    }

    // Single-span items take one column, all others fill the row
    private class SpanSizeProvider(private val adapter: ExtensionAdapter) : GridLayoutManager.SpanSizeLookup() {
        /**
         * With SPAN_COUNT 2, a single-span item takes half a row and any other item takes the full
         * row.
         */
        override fun getSpanSize(position: Int): Int {
            return if (adapter.isSingleSpan(position)) 1 else SPAN_COUNT
        }
    }

    inner class AdapterCallback : ExtensionAdapter.Callback {
        override fun isEnabled(): Boolean {
            return presenter.isEnabled()
        }
    }

    inner class ItemClickListener : ExtensionAdapter.Listener {

        /**
         * A click logs an event and offers sharing; opening the article goes through
         * onArticleOpened.
         */
        override fun onArticleClicked(item: ArticleItem) {
            ServiceLogger2.log(ServiceLogEvents.factory.createItemEvent(
                    presenter.getLoggerKey(),
                    "article",
                    item.article.contentId)
            )
            showShareDialog(item.article.title, item.article.url, item.article.cp)
        }

        override fun onArticleOpened(item: ArticleItem) {
            val article = item.article
            // The detail screen is used only when the article is optimized and its service is
            // supported; everything else opens in the browser.
            if (article.isOptimizedContent && OptimizedContentChecker.isSupported(article.serviceId)) {
                openArticleDetailActivity(article.url, article.contentId, article.serviceId)
            } else {
                openInBrowser(article.url)
            }
        }

        override fun onLinkClicked(item: SheetTouchHandler) {
            item.open(context)
        }

        override fun onAdClicked(item: AdItem) {
            val url = item.ad.data.url
            // A null or blank ad URL ignores the click.
            if (url.isNullOrBlank()) return

            openInBrowser(url)
        }

        override fun onComicClicked(contents: Comic.Contents) {
            openInBrowser(contents.url)
        }

        override fun onEditorsClicked(item: DigestItem) {
            ServiceLogger2.log(ServiceLogEvents.factory.createItemEvent(
                    presenter.getLoggerKey(),
                    "editors",
                    item.digest.contentId)
            )
            showShareDialog(item.digest.title, item.digest.url, item.digest.cp)
        }

        override fun onDigestClicked(item: DigestItem) {
            val digest = item.digest
            if (digest.isOptimizedContent && OptimizedContentChecker.isSupported(digest.serviceId)) {
                openArticleDetailActivity(digest.url, digest.contentId, digest.serviceId)
            } else {
                openInBrowser(digest.url)
            }
        }

        override fun onLoadMoreRequested() {
            presenter.loadMore()
        }

        override fun onLinkItemClicked(item: LinkItem) {
            // A null or empty URL is ignored, but a blank one still opens, unlike ads.
            item.link.url?.let {
                if (it.isNotEmpty()) {
                    openInBrowser(it)
                }
            }
        }

        /**
         * Opt-out links open directly, without recording a visit.
         */
        override fun onOptOutLinkClicked(optOutUrl: String) {
            context?.let {
                startActivity(BrowserIntents.createIntent(it, optOutUrl))
            }
        }

        override fun onOptOutClicked(optOutUrl: String) {
            context?.let {
                startActivity(BrowserIntents.createIntent(it, optOutUrl))
            }
        }
    }
}
