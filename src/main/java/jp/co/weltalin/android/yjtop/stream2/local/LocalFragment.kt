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
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.follow.FollowArticleChecker
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.FeedItemDecoration
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLogEvents
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredActivity
import jp.co.weltalin.android.yjtop.weather.WeatherIntents
import localtab.FollowItem
import loghost.ActivityCallback
import quriosity.ArticleItem
import quriosity.DigestItem
import quriosity.SpacingDecoration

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

    lateinit var adapterListener: LocalAdapter.AdapterListener

    private lateinit var presenter: LocalPresenter
    private lateinit var adapter: LocalAdapter
    private lateinit var serviceLogger: ServiceLogger2<ServiceScreen>
    var recyclerView: RecyclerView? = null
        private set

    private var factory: LocalComponentFactory = DefaultComponentFactory()

    inner class AdapterListenerImpl : LocalAdapter.AdapterListener {
        // Smooth scrolling stays off until the item animator reports a finished animation, where
        // it is switched back on.
        override fun onScrollRequested() {
            (recyclerView?.layoutManager as? CustomSmoothScrollGridLayoutManager)?.apply {
                isSmoothScrollEnabled = false
            }
        }

        override fun openUrl(url: String) {
            // Without a context nothing happens, and the visit is not recorded either.
            context?.let {
                VisitedList.getInstance().add(VisitedList.toKey(url))
                startActivity(BrowserIntents.createIntent(it, url))
            }
        }

        override fun openInternalUrl(url: String) {
            context?.let {
                VisitedList.getInstance().add(VisitedList.toKey(url))
                // Same as openUrl, but the browser is told the link comes from an internal Luigi
                // source.
                startActivity(BrowserIntents.createIntentFrom(it, url, BrowserConsts.From.INTERNAL_LUIGI.ordinal))
            }
        }

        override fun onDigestClick(item: DigestItem) {
            val digest = item.digest
            // The in-app article screen is used only when the digest is optimized and its service
            // is supported; everything else opens in the browser.
            if (digest.isOptimizedContent && OptimizedContentChecker.isSupported(digest.serviceId)) {
                startArticleDetail(digest.url, digest.contentId, digest.serviceId)
            } else {
                openUrl(digest.url)
            }
        }

        override fun onLocationRegisterClick() {
            context?.let {
                startActivity(LocationRegisteredActivity.createIntent(it, "st_local"))
            }
        }

        // Unlike openUrl, opt-out links are not added to the visited list.
        override fun onOptOutUrlClick(optOutUrl: String) {
            context?.let {
                startActivity(BrowserIntents.createIntent(it, optOutUrl))
            }
        }

        override fun onWeatherClick(uri: Uri) {
            context?.let {
                startActivity(WeatherIntents.createIntent(it, uri, true, "st_local"))
            }
        }

        override fun onEditorsClick(item: DigestItem) {
            ServiceLogger2.send(ServiceLogEvents.createMenuEvent(presenter.getPageType(), "editors", item.digest.contentId))
            showShareDialog(item.digest.title, item.digest.url, item.digest.cp)
        }

        override fun onOptOutClick(optOutUrl: String) {
            context?.let {
                startActivity(BrowserIntents.createIntent(it, optOutUrl))
            }
        }

        override fun onRetry() {
            presenter.retry()
        }

        override fun onArticleClick(item: ArticleItem) {
            ServiceLogger2.send(ServiceLogEvents.createMenuEvent(presenter.getPageType(), "article", item.article.contentId))
            showShareDialog(item.article.title, item.article.url, item.article.cp)
        }

        override fun onQuriosityClick(item: ArticleItem) {
            val article = item.article
            if (article.isOptimizedContent && OptimizedContentChecker.isSupported(article.serviceId)) {
                startArticleDetail(article.url, article.contentId, article.serviceId)
            } else {
                openUrl(article.url)
            }
        }

        override fun onFollowArticleClick(item: FollowItem) {
            val article = item.article
            // Checked in order: opening by article id wins over opening by content id, and the
            // browser is the fallback.
            if (FollowArticleChecker.canOpenWithArticleId(article)) {
                startArticleDetailWithArticleId(article.url, article.shannonParam.contentId, article.shannonParam.serviceId, article.id)
            } else if (FollowArticleChecker.canOpenArticleDetail(article)) {
                startArticleDetail(article.url, article.shannonParam.contentId, article.shannonParam.serviceId)
            } else {
                openUrl(article.url)
            }
        }

        override fun onChainClick(item: FollowItem) {
            ServiceLogger2.send(ServiceLogEvents.createMenuEvent(presenter.getPageType(), "chain", item.article.shannonParam.contentId))
            // Follow articles pass the site name where other items pass their cp name.
            showShareDialog(item.article.title, item.article.url, item.article.provideSiteName)
        }
    }

    private fun showShareDialog(title: String, url: String, cpName: String?) {
        ContextMenuDialogFragment.newInstance(
                ContextMenuDialogFragment.NewsShareData(title, url, cpName)
        ).show(parentFragmentManager, "ContextMenuDialogFragment")
    }

    private fun startArticleDetail(url: String, contentId: String, serviceId: String) {
        context?.let {
            VisitedList.getInstance().add(VisitedList.toKey(url))
            startActivity(ArticleDetailActivity.createIntent(it, contentId, serviceId, presenter.getPageType()))
        }
    }

    private fun startArticleDetailWithArticleId(url: String, contentId: String, serviceId: String, articleId: String) {
        context?.let {
            VisitedList.getInstance().add(VisitedList.toKey(url))
            startActivity(ArticleDetailActivity.createIntentWithArticleId(it, contentId, serviceId, articleId, presenter.getPageType(), true, null))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is retained across configuration changes, so onCreate runs once per
        // instance and the presenter, logger and adapter outlive each recreated view.
        retainInstance = true

        // Both arguments are required; a missing or wrongly typed value fails fast here instead of
        // later in the presenter.
        val tab = arguments?.getSerializable("local_fragment_setting_tab") as? StreamTabs.SettingTab
                ?: throw IllegalArgumentException("Argument(local-tab's settingTab) is illegal.")
        // The jis value is stored with putSerializable in createArguments but read back with
        // getString, which only works because it is a String.
        val jis = arguments?.getString("local_fragment_jis")
                ?: throw IllegalArgumentException("Argument(local-tab's jis) is illegal.")

        val networkStatus = factory.createNetworkStatus(this)

        presenter = factory.createPresenter(this, requireContext(), tab, networkStatus, jis)
        // The logger is built from the presenter's page type, so the presenter must exist first.
        serviceLogger = factory.createServiceLogger(presenter.getPageType())
        serviceLogger.setup(requireContext())
        adapterListener = AdapterListenerImpl()
        // The adapter needs the logger and the listener, so it is created last.
        adapter = factory.createAdapter(this, serviceLogger, adapterListener, jis)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerView = (inflater.inflate(R.layout.recycler_view, container, false) as RecyclerView).apply {
            id = R.id.recycler_view
            setHasFixedSize(true)
            // Two spans per row; FullSpanLookup decides whether an item takes one or both.
            layoutManager = CustomSmoothScrollGridLayoutManager(requireContext(), 2).apply {
                spanSizeLookup = FullSpanLookup(this@LocalFragment.adapter)
            }
            // Re-enables smooth scrolling on the layout manager once an item animation has finished
            itemAnimator = object : DefaultItemAnimator() {
                override fun onAnimationFinished(item: RecyclerView.ViewHolder) {
                    (layoutManager as CustomSmoothScrollGridLayoutManager).apply {
                        isSmoothScrollEnabled = true
                    }
                }
            }
            addItemDecoration(FeedItemDecoration(requireContext()))
            addItemDecoration(SpacingDecoration(requireContext()))
            adapter = this@LocalFragment.adapter
        }
        (activity as? ActivityCallback)?.run {
            serviceLogger.setLogParent(getLogParent())
        }
        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.destroy()
        adapter.release()

        // The adapter outlives the view, so it is detached here to keep it from holding the
        // destroyed RecyclerView; callbacks after this find a null recyclerView and do nothing.
        recyclerView?.adapter = null
        recyclerView = null
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        adapter.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        adapter.resume()
        // The list is refreshed on every resume, after the presenter and adapter have resumed.
        adapter.refresh()
    }

    override fun scrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun setFontSize(fontSizeType: FontSizeType, isTablet: Boolean) {
        adapter.setFontSize(fontSizeType, isTablet)
    }

    override fun setTimelineUpdated(isUpdatedTimeline: Boolean) {
        adapter.setTimelineUpdated(isUpdatedTimeline)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // This hint can arrive before the fragment is added, when presenter and adapter are not
        // yet set up.
        if (!isAdded) {
            return
        }

        adapter.onVisibilityChanged()
        presenter.onVisibilityChanged()
    }

    override fun setToolContents(toolContentsResponse: Response<LocalToolContents>) {
        adapter.setToolContents(toolContentsResponse)
    }

    override fun setTopLinks(topLink2ndList: List<TopLink>) {
        adapter.setTopLinks(topLink2ndList)
    }

    override fun setTopLink2ndList(topLink2ndList: List<TopLink>) {
        adapter.setTopLink2ndList(topLink2ndList)
    }

    override fun setFooterViewType(footerViewType: Int) {
        adapter.setFooterViewType(footerViewType)
    }

    override fun setAds(adDataList: List<AdData>) {
        adapter.setAds(adDataList)
    }

    override fun setVideoTargetDevice(isVideoTargetDevice: Boolean) {
        adapter.setVideoTargetDevice(isVideoTargetDevice)
    }

    override fun setDigests(list: List<QuriosityDigest>) {
        adapter.setDigests(list)
    }

    override fun setLuigi(luigi: Luigi) {
        adapter.setLuigi(luigi)
    }

    override fun setFollowArticles(articles: List<FollowFeedArticle>) {
        adapter.setFollowArticles(articles)
    }

    override fun setQuriosityArticles(articles: List<QuriosityArticle>) {
        adapter.setQuriosityArticles(articles)
    }

    override fun refreshAll() {
        adapter.refresh()
    }

    override fun isDefaultFontScale(): Boolean {
        // Exact comparison: any scale other than precisely 1.0 counts as non-default.
        return resources.configuration.fontScale == 1f
    }

    override fun isUserVisible(): Boolean {
        return this.userVisibleHint
    }

    override fun getScreen(): ServiceScreen {
        return serviceLogger.screen
    }

    override fun logTimelineView(hasArticles: Boolean, lvtMillis: Long, userInfo: String?) {
        serviceLogger.screen.logTimeline(hasArticles, lvtMillis, userInfo)
    }

    /**
     * Lays items on the 2-column grid: half-span items take one column, so two sit side by side,
     * and every other item fills the whole row.
     */
    private class FullSpanLookup(private val adapter: LocalAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (adapter.isHalfSpan(position)) 1 else 2
        }
    }
}
