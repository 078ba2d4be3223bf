/*
 * Hosts a two-column scrolling feed for one local area and routes its events. onCreate reads the
 * setting tab and jis arguments, then builds the presenter, service logger, row listener and
 * adapter through the component factory, in that order. The presenter pushes data back through the
 * LocalView setters, and nearly all of them pass it straight to the adapter. Row taps reach
 * AdapterListenerImpl, which opens a browser, an article detail screen or a share dialog.
 * Lifecycle and visibility callbacks keep the presenter, the adapter and the logger in step, and
 * logging resumes only while the tab is visible and resumed.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.dialog.ContextMenuDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollGridLayoutManager
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.follow.isArticleDetail
import jp.co.weltalin.android.yjtop.follow.isPacific
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.FeedItemDecoration
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLogEvents
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredActivity
import jp.co.weltalin.android.yjtop.stream2.quriosity.NetworkStatus
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityArticleItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityConceptItem
import jp.co.weltalin.android.yjtop.weather.WeatherIntentFactory

class LocalFragment : Fragment(), LocalView, ScreenProvider<ServiceScreen> {

    companion object Factory {
        @JvmStatic
        fun createArguments(settingTab: StreamTabs.SettingTab, jis: String): Bundle {
            return Bundle().apply {
                putSerializable("local_fragment_setting_tab", settingTab)
                putSerializable("local_fragment_jis", jis)
            }
        }
    }

    /**
     * Assigned in onCreate before the adapter is created, because the adapter receives it. Reading
     * it before onCreate fails, because it is lateinit.
     */
    lateinit var adapterListener: LocalAdapter.EventListener

    private lateinit var presenter: LocalPresenter
    private lateinit var adapter: LocalAdapter
    private lateinit var serviceLogger: ServiceLogger2<ServiceScreen>
    /**
     * Set only between onCreateView and onDestroyView. Outside that window it is null, so callers
     * such as scrollToTop become no-ops.
     */
    var recyclerView: RecyclerView? = null
        private set

    /**
     * onCreate builds the presenter, the network status, the logger and the adapter through this
     * object.
     */
    private var factory: LocalComponentFactory = DefaultComponentFactory()

    /**
     * Turns adapter row events into navigation, logging and share dialogs. Every navigation runs
     * inside context?.let, so nothing happens while the fragment is detached.
     */
    inner class AdapterListenerImpl : LocalAdapter.EventListener {
        // Turns smooth scrolling off before the list changes. The item animator set in
        // onCreateView turns it back on. The safe cast makes this a no-op for any other layout
        // manager.
        fun onScrollRequested() {
            (recyclerView?.layoutManager as? CustomSmoothScrollGridLayoutManager)?.apply {
                setSmoothScrollEnabled(false)
            }
        }

        // Adds the URL's key to VisitedList first, then launches the browser.
        override fun openUrl(url: String) {
            context?.let {
                VisitedList.getInstance().add(VisitedList.toKey(url))
                startActivity(BrowserIntents.createIntent(it, url))
            }
        }

        override fun openLinkUrl(url: String) {
            context?.let {
                VisitedList.getInstance().add(VisitedList.toKey(url))
                // This differs from openUrl only in the INTERNAL_LUIGI origin ordinal passed to
                // the browser intent.
                startActivity(BrowserIntents.createIntent(it, url, BrowserConsts.From.INTERNAL_LUIGI.ordinal))
            }
        }

        override fun onConceptClick(item: QuriosityConceptItem) {
            val digest = item.quriosity
            // Both checks must pass for the detail screen. For example, optimized content with an
            // invalid service id still opens in the browser.
            if (digest.isOptimizedContent && OptimizedContentChecker.isValidServiceId(digest.serviceId)) {
                startArticleDetail(digest.url, digest.contentId, digest.serviceId)
            } else {
                openUrl(digest.url)
            }
        }

        fun onLocationRegisterClick() {
            context?.let {
                startActivity(LocationRegisteredActivity.createIntent(it, "st_local"))
            }
        }

        // Opt-out pages open without a VisitedList entry, and onOptOutClick behaves the same way.
        override fun onOptOut(optOutUrl: String) {
            context?.let {
                startActivity(BrowserIntents.createIntent(it, optOutUrl))
            }
        }

        override fun onUriOpen(uri: Uri) {
            context?.let {
                startActivity(WeatherIntentFactory.createIntent(it, uri, true, "st_local"))
            }
        }

        override fun onConceptRemoved(item: QuriosityConceptItem) {
            // Logs a click labelled "editors" with the content id, then offers sharing with cp as
            // the source name.
            ServiceLogger2.send(ServiceLogEvents.click(presenter.screenId, "editors", item.quriosity.contentId))
            showShareDialog(item.quriosity.title, item.quriosity.url, item.quriosity.cp)
        }

        override fun onOptOutClick(optOutUrl: String) {
            context?.let {
                startActivity(BrowserIntents.createIntent(it, optOutUrl))
            }
        }

        fun onRetry() {
            // Re-runs the presenter's start path to load again.
            presenter.onStart()
        }

        override fun onArticleRemoved(item: QuriosityArticleItem) {
            ServiceLogger2.send(ServiceLogEvents.click(presenter.screenId, "article", item.quriosity.contentId))
            showShareDialog(item.quriosity.title, item.quriosity.url, item.quriosity.cp)
        }

        override fun onArticleClick(item: QuriosityArticleItem) {
            val article = item.quriosity
            if (article.isOptimizedContent && OptimizedContentChecker.isValidServiceId(article.serviceId)) {
                startArticleDetail(article.url, article.contentId, article.serviceId)
            } else {
                openUrl(article.url)
            }
        }

        override fun onFollowClick(item: FollowArticleItem) {
            val article = item.followArticle
            // isArticleDetail is checked first, so an article matching both checks takes the
            // article-id path.
            if (isArticleDetail(article)) {
                startArticleDetailWithArticleId(article.url, article.shannonParam.contentId, article.shannonParam.serviceId, article.id)
            } else if (isPacific(article)) {
                startArticleDetail(article.url, article.shannonParam.contentId, article.shannonParam.serviceId)
            } else {
                openUrl(article.url)
            }
        }

        override fun onFollowRemoved(item: FollowArticleItem) {
            ServiceLogger2.send(ServiceLogEvents.click(presenter.screenId, "chain", item.followArticle.shannonParam.contentId))
            // Follow items use provideSiteName as the share source name, while the quriosity items
            // use cp.
            showShareDialog(item.followArticle.title, item.followArticle.url, item.followArticle.provideSiteName)
        }

        // The list has already redrawn itself when it tells of these.
        override fun onUndoRemoved() = Unit

        override fun onRefresh() = Unit

        override fun onEmptyChanged() = Unit
    }

    private fun showShareDialog(title: String, url: String, cpName: String?) {
        // The dialog is shown on parentFragmentManager under a fixed tag.
        ContextMenuDialogFragment.newInstance(
                ContextMenuDialogFragment.NewsShareData(title, url, cpName)
        ).show(parentFragmentManager, "ContextMenuDialogFragment")
    }

    private fun startArticleDetail(url: String, contentId: String, serviceId: String) {
        context?.let {
            VisitedList.getInstance().add(VisitedList.toKey(url))
            startActivity(ArticleDetailActivity.createIntent(it, contentId, serviceId, presenter.screenId))
        }
    }

    private fun startArticleDetailWithArticleId(url: String, contentId: String, serviceId: String, articleId: String) {
        context?.let {
            VisitedList.getInstance().add(VisitedList.toKey(url))
            // Unlike startArticleDetail, this also passes the article id, plus true and null.
            startActivity(ArticleDetailActivity.createIntent(it, contentId, serviceId, articleId, presenter.screenId, true, null))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same instance, and so the same presenter and adapter, outlives view recreation.
        // onCreateView therefore attaches an existing adapter to each new RecyclerView.
        retainInstance = true

        // Both arguments are required. A missing or wrong-typed value throws
        // IllegalArgumentException.
        val tab = arguments?.getSerializable("local_fragment_setting_tab") as? StreamTabs.SettingTab
                ?: throw IllegalArgumentException("Argument(local-tab's settingTab) is illegal.")
        val jis = arguments?.getString("local_fragment_jis")
                ?: throw IllegalArgumentException("Argument(local-tab's jis) is illegal.")

        val networkStatus = factory.createNetworkStatus(this)

        // The presenter is created before the logger because the logger is keyed by
        // presenter.screenId.
        presenter = factory.createPresenter(this, requireContext(), tab, networkStatus, jis)
        serviceLogger = factory.createServiceLogger(presenter.screenId)
        serviceLogger.bind(this)
        adapterListener = AdapterListenerImpl()
        adapter = factory.createAdapter(this, serviceLogger, adapterListener, jis)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerView = (inflater.inflate(R.layout.recycler_view, container, false) as RecyclerView).apply {
            id = R.id.recycler_view
            setHasFixedSize(true)
            // The grid has two spans. FullSpanLookup decides whether each row takes one column or
            // the full width.
            layoutManager = CustomSmoothScrollGridLayoutManager(requireContext(), 2).apply {
                spanSizeLookup = FullSpanLookup(this@LocalFragment.adapter)
            }
            // Re-enables smooth scrolling on the layout manager once an item animation has finished
            itemAnimator = object : DefaultItemAnimator() {
                override fun onAnimationFinished(item: RecyclerView.ViewHolder) {
                    (layoutManager as CustomSmoothScrollGridLayoutManager).apply {
                        setSmoothScrollEnabled(true)
                    }
                }
            }
            addItemDecoration(FeedItemDecoration(requireContext()))
            adapter = this@LocalFragment.adapter
        }
        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter and the adapter's web view are released with the view. Detaching the
        // adapter and nulling the field keeps the retained fragment from holding the destroyed
        // view.
        presenter.dispose()
        adapter.releaseWebView()

        recyclerView?.adapter = null
        recyclerView = null
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        adapter.onPause()
        serviceLogger.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        adapter.onResume()
        // Logging resumes only when the tab is user-visible, matching the check in
        // setUserVisibleHint.
        if (userVisibleHint) serviceLogger.resume()
        // A false flag asks for a refresh without a timeline update. onTimelineUpdated passes true
        // instead.
        adapter.refreshIfReady(false)
    }

    fun scrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        adapter.setFontSize(fontSizeType, isTablet)
    }

    override fun setTimelineUpdated(isUpdatedTimeline: Boolean) {
        adapter.refreshIfReady(isUpdatedTimeline)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Visibility can change before the fragment is added, and then nothing is touched.
        if (!isAdded) {
            return
        }

        // Logging runs only when the tab is both visible and resumed. Every other combination
        // pauses it.
        if (isVisibleToUser && isResumed) serviceLogger.resume() else serviceLogger.pause()
        // The presenter restarts on every visibility change while added, whether the tab became
        // visible or hidden.
        presenter.onStart()
    }

    override fun setLocalToolContents(toolContentsResponse: Response<LocalToolContents>) {
        adapter.setToolContents(toolContentsResponse)
    }

    override fun setTopLinks(topLink2ndList: List<TopLink>) {
        adapter.setTopLinks(topLink2ndList)
    }

    override fun setLocalTopLinks(topLink2ndList: List<TopLink>) {
        adapter.setTopLink2ndItems(topLink2ndList)
    }

    // The list draws no load-state footer, info row or side-kick articles: their rows are not in the tree.
    override fun setLoadState(loadState: Int) = Unit

    override fun showLoading() = Unit

    override fun setTimelineState(hasArticles: Boolean, shouldShowInfo: Boolean, info: String?) = Unit

    override fun setSideKickArticles(articles: List<QuriosityArticle>) = Unit

    override fun setAds(adDataList: List<AdData>) {
        adapter.setAdData(adDataList)
    }

    /**
     * Only the video-target flag is forwarded to the adapter.
     */
    override fun setFirstLoad(isVideoTargetDevice: Boolean) {
        adapter.setVideoTargetDevice(isVideoTargetDevice)
    }

    override fun setLuigi(luigi: Luigi) {
        adapter.setLuigi(luigi)
    }

    override fun setFollowArticles(articles: List<FollowFeedArticle>) {
        adapter.setFollowFeedArticles(articles)
    }

    override fun setArticles(articles: List<QuriosityArticle>) {
        adapter.setQuriosityArticles(articles)
    }

    override fun onTimelineUpdated() {
        // Forces a refresh that marks the timeline as updated.
        adapter.refreshIfReady(true)
    }

    override fun isFontSizeEnabled(): Boolean {
        // The font size can be changed only at the default system scale. For example, a fontScale
        // of 1.15 returns false.
        return resources.configuration.fontScale == 1f
    }

    override fun isActive(): Boolean {
        // Activity follows only the visibility hint, not the resumed state.
        return this.userVisibleHint
    }

    override fun getScreen(): ServiceScreen {
        // The screen comes from the logger built for presenter.screenId in onCreate.
        return serviceLogger.screen
    }

    private class FullSpanLookup(private val adapter: LocalAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Half-span rows take one of the two columns, so two of them sit side by side. Every
            // other row takes both columns. For example, isHalfSpan true gives 1 and false gives
            // 2.
            return if (adapter.isHalfSpan(position)) 1 else 2
        }
    }
}
