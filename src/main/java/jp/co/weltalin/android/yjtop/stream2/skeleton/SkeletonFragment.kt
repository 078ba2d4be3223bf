/*
 * Shows one skeleton tab as a RecyclerView whose adapter holds top links and a WebView of page
 * contents, and routes every link tapped in that WebView to a native screen, an external app or
 * the browser. onAttach reads the arguments and sets up the event bus and logger, onCreateView
 * builds the loader and adapter, and onResume starts a load and registers for RefreshEvent until
 * onPause. A load fetches top links and skeleton contents together, keeps them in the two response
 * fields, and rebuilds the adapter only when either timestamp changed. Each load posts a start
 * event and then a success, failure or canceled result on the event bus.
 */
package jp.co.weltalin.android.yjtop.stream2.skeleton

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.core.util.Pair as Pair2
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.stream.SkeletonService
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.MarketLauncher
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollLinearLayoutManager
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventLoginStatus
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.SkeletonContents
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.follow.ThemeDetailActivity
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.ServiceScreen
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.FeedItemDecoration
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker
import jp.co.weltalin.android.yjtop.stream2.StreamFragmentListener
import jp.co.weltalin.android.yjtop.stream2.UrlMatcher
import jp.co.weltalin.android.yjtop.stream2.VisibilityChecker
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SkeletonFragment : Fragment(), ScreenProvider<ServiceScreen> {
    /**
     * Last applied top-link response; null until the first changed load and again after
     * onDestroyView, and compared by timestamp to detect refreshed data.
     */
    private var topLinkResponse: jp.co.weltalin.android.yjtop.domain.model.Response<TopLink2ndList>? = null
    /**
     * Last applied skeleton response, compared by timestamp on each load; reset to empty in
     * onDestroyView so a new view's first load is measured against an empty state, not data the
     * discarded adapter showed.
     */
    private var skeletonResponse: jp.co.weltalin.android.yjtop.domain.model.Response<SkeletonContents> =
        jp.co.weltalin.android.yjtop.domain.model.Response.empty()
    /**
     * Set in onAttach; when null, loadTopLinks falls back to an empty top-link list.
     */
    private var topLinkRepository: StreamFragmentListener? = null

    /**
     * Created in each onCreateView; when null, loadSkeleton yields empty contents and messages to
     * the WebView are skipped.
     */
    private var streamLoader: SkeletonService? = null

    /**
     * Built in onCreateView only when null, and nulled in onDestroyView, so each new view gets a
     * new adapter.
     */
    private var adapter: SkeletonAdapter? = null

    private lateinit var tabId: String
    private lateinit var url: String
    private lateinit var cacheKey: String
    /**
     * Read with getLong, so a missing argument gives 0.
     */
    private var cacheTtl: Long = 0
    private lateinit var eventBus: EventBus
    private lateinit var serviceLogger: ServiceLogger2<ServiceScreen>
    /**
     * Subscription of the running loadStream; disposed before each new load and in onPause.
     */
    private var disposable: Disposable = Disposables.empty()
    /**
     * Holds login-status sends to the WebView; clear() in onPause cancels them but keeps the
     * container usable for later adds.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var factory: SkeletonFragmentModule = SkeletonFragmentModule()

    private val clickListener = object : SkeletonAdapter.TopLinkClickListener {
        override fun onTopLinkClicked(topLink: TopLink) {
            // A null or empty URL makes the tap do nothing.
            val topLinkUrl = topLink.url?.takeIf { it.isNotEmpty() }
            if (topLinkUrl != null) {
                openWebUrl(topLinkUrl)
            }
        }
    }

    /**
     * Delivered only while registered, between onResume and onPause, and acted on only while the
     * tab is visible to the user; the WebView is told it left view before a forced reload replaces
     * its contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        if (!userVisibleHint) return

        releaseWebView()

        loadStream(true)
    }

    /**
     * Needs both the adapter's WebView and the loader; the send is kept in compositeDisposable so
     * onPause can cancel it.
     */
    private fun sendLoginStatusToWebView() {
        val wv = adapter?.getWebView()
        val loader = streamLoader
        if (wv != null && loader != null) {
            compositeDisposable.add(
                loader.sendDetailLoginStatusEvent(
                    BrowserEventLoginStatus.create(DomainRegistry.getInstance().loginService.isLoggedIn),
                    wv
                ).subscribe()
            )
        }
    }

    private fun isWindowUnfocused(): Boolean {
        // True when no activity is attached as well as when its window lacks focus.
        return activity?.hasWindowFocus()?.not() ?: true
    }

    private val loadEventType: LoadEvent.Type
        get() {
            return LoadEvent.Type.STREAM_SKELETON
        }

    private fun isBuzzTab(): Boolean {
        // The result is passed to getSkeleton and, through selectStreamOrderAtSkeletonOrder,
        // decides whether the theme is applied in onResume.
        return getStreamCategory() == StreamCategory.Skeleton("buzz")
    }

    /** Skeleton order (the page's own colours, no theme dressing) applies to the buzz tab. */
    private fun selectStreamOrderAtSkeletonOrder(): Boolean {
        return isBuzzTab()
    }

    private val recyclerView: RecyclerView?
        get() = view as RecyclerView?

    private fun combinedLoadTopLinksAndSkeleton(
        url: String,
        cacheKey: String,
        cacheTtl: Long,
        forceRefresh: Boolean
    ): Completable {
        // zip waits for both requests and fails as a whole if either fails. On success, on the
        // main thread, nothing changes when both timestamps match the held responses; otherwise
        // both are stored and the adapter rebuilt. Example: new top links with unchanged skeleton
        // contents give updateAdapterData(false), so the list is refilled without scrolling to the
        // top.
        return Single.zip(
            loadTopLinks(),
            loadSkeleton(url, cacheKey, cacheTtl, forceRefresh),
            BiFunction<Response<TopLink2ndList>, Response<SkeletonContents>, ResponsePair> { topLink, skeleton -> ResponsePair(topLink, skeleton) }
        )
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doOnSuccess { responsePair ->

                val topLinkResponse = responsePair.first
                val skeletonResponse = responsePair.second

                val isRefreshedTopLinks = !topLinkResponse.equalTimeStamp(this@SkeletonFragment.topLinkResponse)
                val isRefreshedSkeletonContents = !skeletonResponse.equalTimeStamp(this@SkeletonFragment.skeletonResponse)

                if (!isRefreshedTopLinks && !isRefreshedSkeletonContents) {
                    return@doOnSuccess
                }

                // Both fields are replaced together even when only one changed, keeping them from
                // the same load.
                this@SkeletonFragment.topLinkResponse = topLinkResponse
                this@SkeletonFragment.skeletonResponse = skeletonResponse
                updateAdapterData(isRefreshedSkeletonContents)
            }
            .ignoreElement()
    }

    private fun scrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    private fun loadSkeleton(
        url: String,
        cacheKey: String,
        cacheTtl: Long,
        forceRefresh: Boolean
    ): Single<Response<SkeletonContents>> {
        // The buzz flag is passed through so the loader can treat that tab differently;
        // forceRefresh comes from loadStream.
        val skeletonResponse = streamLoader?.getSkeleton(
            url,
            cacheKey,
            cacheTtl,
            isBuzzTab(),
            forceRefresh
        )
        return skeletonResponse ?: Single.just(
            Response(SkeletonContents.empty())
        )
    }

    private fun getSkeletonOrigin(): String {
        return StayingTimeLog.Origin.SKELETON_TAB.value
    }

    private fun loadTopLinks(): Single<Response<TopLink2ndList>> {
        return topLinkRepository?.topLink2nd() ?: Single.just(Response(TopLink2ndList.empty()))
    }

    /**
     * Does nothing unless the hosting activity implements TabbarFragment.TabListener.
     */
    private fun selectTabbarTab() {
        (activity as? TabbarFragment.TabListener)?.onTabChanged(4)
    }

    /**
     * Returns the launcher's result, so a false lets the caller fall back to the web URL.
     */
    private fun openExternalApp(uri: String): Boolean {
        val intent = MarketLauncher.createIntent(uri)
        return MarketLauncher.launch(requireContext(), intent, null)
    }

    /**
     * Gives zip a concrete pair type: first is the top-link response, second the skeleton
     * response.
     */
    private class ResponsePair(
        first: jp.co.weltalin.android.yjtop.domain.model.Response<TopLink2ndList>,
        second: jp.co.weltalin.android.yjtop.domain.model.Response<SkeletonContents>
    ) : Pair2<jp.co.weltalin.android.yjtop.domain.model.Response<TopLink2ndList>, jp.co.weltalin.android.yjtop.domain.model.Response<SkeletonContents>>(
        first,
        second
    ) {

    }

    /**
     * Called from doFinally only when the load ended without completing or failing, i.e. it was
     * disposed, and reports it as canceled.
     */
    private fun disposeAndPostLoadEvent(target: SkeletonFragment) {
        target.disposable.dispose()
        target.eventBus.post(LoadEventResult.canceled(target.loadEventType))
    }

    /**
     * dst is "app" when the external app opened and "web" when the fallback URL is used instead.
     */
    private fun sendSchemeLog(appScheme: String?, dst: String) {
        serviceLogger.logClick(ServiceScreen.ClickLogs.scheme(appScheme, dst, getSkeletonOrigin()))
    }

    /**
     * Must run before tabId is used; onAttach calls it before creating the service logger. A
     * missing string throws IllegalArgumentException with the given message.
     */
    private fun readArguments() {
        val tabId = requireArguments().getString(ARG_NAME_TAB_ID)
        val url = requireArguments().getString(ARG_NAME_URL)
        val cacheKey = requireArguments().getString(ARG_NAME_CACHE_KEY)

        requireNotNull(tabId) { "Argument(skeleton-tab's tabId) is illegal." }
        requireNotNull(url) { "Argument(skeleton-tab's url) is illegal." }
        requireNotNull(cacheKey) { "Argument(skeleton-tab's cache key) is illegal." }

        this.tabId = tabId
        this.url = url
        this.cacheKey = cacheKey
        cacheTtl = requireArguments().getLong(ARG_NAME_CACHE_TTL)
    }

    /**
     * The URL is recorded as visited before the browser intent starts.
     */
    private fun openWebUrl(url: String) {
        val visitedList = VisitedList.getInstance()
        visitedList.add(VisitedList.toKey(url))
        val intent = BrowserIntents.createIntent(requireContext(), url)
        startActivity(intent)
    }

    /**
     * Returns false, so the caller opens a browser instead, unless serviceId and contentId are
     * both present and non-empty and the serviceId passes OptimizedContentChecker. Example:
     * contentId present but serviceId empty gives false. A non-empty pacificUrl is marked visited
     * before the native article opens.
     */
    private fun openArticleFromUrl(url: String, pacificUrl: String?): Boolean {
        val uri = Uri.parse(url)
        val serviceId = uri.getQueryParameter("serviceId")
        val contentId = uri.getQueryParameter("contentId")
        if (serviceId.isNullOrEmpty() || contentId.isNullOrEmpty()) return false
        if (!OptimizedContentChecker.isValidServiceId(serviceId)) return false

        pacificUrl?.let {
            if (pacificUrl.isNotEmpty()) {
                val visitedList = VisitedList.getInstance()
                visitedList.add(VisitedList.toKey(pacificUrl))
            }
        }

        startActivity(
            ArticleDetailActivity.createIntent(
                requireContext(),
                contentId,
                serviceId,
                getSkeletonOrigin()
            )
        )
        return true
    }

    /** Full-screen video of the page is not hosted: Home has no custom view host. */
    fun createChromeClient(): WebChromeClient {
        return WebChromeClient()
    }

    fun createWebViewClient(): WebViewClient {
        // Every navigation returns true, so the WebView never loads a URL itself; each is routed
        // to an app, a native screen, the page via login status, the tab bar or the browser.
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val matcher = UrlMatcher(request.url.toString())
                var url = request.url.toString()

                val uri = Uri.parse(url)

                when {
                    // The external app opens when the scheme parameter is non-empty and launching
                    // succeeds; otherwise a present fallbackUrl replaces the URL, and with neither
                    // the original app-scheme URL goes to the browser below.
                    matcher.isAppScheme() -> {
                        // 外部アプリを起動
                        val scheme = uri.getQueryParameter("scheme")
                        val fallbackUrl = uri.getQueryParameter("fallbackUrl")

                        if (!scheme.isNullOrEmpty() && openExternalApp(scheme)) {
                            sendSchemeLog(scheme, "app")
                            return true
                        } else if (fallbackUrl != null) {
                            sendSchemeLog(scheme, "web")
                            url = fallbackUrl
                        }
                    }
                    // Answers the page with the current login state instead of navigating.
                    matcher.isLoginStatus() -> {
                        sendLoginStatusToWebView()
                        return true
                    }
                    // The url parameter is both the visited key and the browser fallback; with no
                    // such parameter the original link URL is opened.
                    matcher.isArticleLink() -> {
                        val _url = uri.getQueryParameter("url")
                        if (openArticleFromUrl(url, _url)) return true

                        _url?.let {
                            url = it
                        }
                    }
                    // Consumed even when themeId is missing, so nothing opens in that case.
                    matcher.isThemeDetail() -> {
                        uri.getQueryParameter("themeId")?.let { tagId ->
                            ThemeDetailActivity.start(requireActivity(), tagId)
                        }
                        return true
                    }
                    matcher.isTabbarSelect() -> {
                        selectTabbarTab()
                        return true
                    }
                }
                // Reached by unmatched URLs and by the app-scheme and article cases that did not
                // return.
                openWebUrl(url)
                return true
            }
        }
    }

    /**
     * Valid only after onAttach has set serviceLogger.
     */
    override fun getScreen(): ServiceScreen {
        return serviceLogger.screen
    }

    fun getStreamCategory(): StreamCategory {
        // Valid only after readArguments has set tabId.
        return StreamCategory.Skeleton(tabId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Arguments are read before the logger is created because its screen name comes from
        // tabId; the buzz tab is logged as "st_buzz".
        topLinkRepository = factory.createFollowFeedHost(context)

        readArguments()

        eventBus = factory.getEventBus()
        serviceLogger = factory.createServiceLogger(if (tabId == "buzz") "st_buzz" else tabId)
        serviceLogger.bind(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new loader is made for every view, before the adapter that may ask it to message the
        // WebView.
        streamLoader = factory.createPresenter(requireContext())
        val recyclerView = inflater.inflate(R.layout.fragment_skeleton, container, false) as RecyclerView
        recyclerView.id = R.id.skeleton_recycler_view
        recyclerView.itemAnimator = null
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = CustomSmoothScrollLinearLayoutManager(context)
        recyclerView.addItemDecoration(FeedItemDecoration(requireContext()))

        if (adapter == null) {
            // HeaderUiState のインスタンスをこの Fragment で管理する
            adapter =
                factory.createAdapter(this, clickListener, serviceLogger, selectStreamOrderAtSkeletonOrder(), getStreamCategory())
        }

        // Clients are set on every new view so the WebView's navigation and chrome callbacks come
        // from this fragment.
        adapter?.setWebViewClient(createWebViewClient())
        adapter?.setWebChromeClient(createChromeClient())

        // set adapter
        recyclerView.setAdapter(adapter)

        return recyclerView
    }

    /**
     * The WebView is released only while a view still exists; the responses are reset with the
     * adapter so the next view rebuilds from a fresh comparison.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val skeletonView = recyclerView
        if (skeletonView != null) {
            adapter?.releaseWebView()
        }
        adapter = null
        skeletonResponse = jp.co.weltalin.android.yjtop.domain.model.Response.empty()
        topLinkResponse = null
    }

    override fun onPause() {
        super.onPause()

        // Disposing a load still in flight triggers its doFinally, which posts a canceled result.
        disposable.dispose()
        compositeDisposable.clear()

        // Reset.
        releaseWebView()

        // After this, RefreshEvent is no longer delivered until onResume registers again.
        eventBus.unregister(this)

        adapter?.onPause()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()

        // The theme is skipped for the buzz tab, which keeps the page's own colours.
        if (!selectStreamOrderAtSkeletonOrder()) {
            recyclerView?.let { KisekaeSettings.getInstance().applyTo(it) }
        }

        // font size 変更後の反映箇所
        val nextFontSize = (if (resources.configuration.fontScale == 1.0f) {
            DomainRegistry.getInstance().preferenceRepositories.setting().getFontSizeType()
        } else {
            FontSizeType.DEFAULT
        })!!

        // The whole list is redrawn only when the font size actually changed.
        if (adapter?.getFontSizeType() != nextFontSize) {
            adapter?.setFontSize(nextFontSize, DomainRegistry.getInstance().screenSizeService.isTablet)
            adapter?.notifyDataSetChanged()
        }

        adapter?.onResume()

        adapter?.onShown()

        // Loads without forcing a refresh, and only when the fragment is visible on screen;
        // registration comes last so refreshes arrive only after resume work is done.
        if (VisibilityChecker.isVisibleOnScreen(this)) {
            loadStream(false)
        }

        eventBus.register(this)
    }

    /**
     * Rebuilds from the held responses: contents are cleared, top links for this tab's category
     * are set when a body exists, then the skeleton contents. Only changed skeleton contents
     * scroll the list back to the top.
     */
    fun updateAdapterData(isRefreshedSkeletonContents: Boolean) {
        adapter?.clearContents()

        topLinkResponse?.body()?.let { body ->
            adapter?.setTopLink2nd(body.get(getStreamCategory()))
        }

        adapter?.setContents(skeletonResponse)
        adapter?.updateItems(isRefreshedSkeletonContents)

        if (isRefreshedSkeletonContents) {
            scrollToTop()
        }
    }

    /**
     * Any previous load is disposed first, so only one runs. finished is set on completion or
     * error, so doFinally posts canceled only when the load was disposed first; onSubscribe stores
     * the disposable and posts the start event, then success or failure follows. Example: onPause
     * mid-load disposes it, finished stays false, and a canceled result is posted.
     */
    fun loadStream(forceRefresh: Boolean) {
        disposable.dispose()
        var finished = false
        combinedLoadTopLinksAndSkeleton(url, cacheKey, cacheTtl, forceRefresh)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doOnTerminate { finished = true }
            .doFinally {
                if (!finished) disposeAndPostLoadEvent(this)
            }
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    eventBus.post(LoadEventMessage(loadEventType))
                }

                override fun onComplete() {
                    eventBus.post(LoadEventResult.success(loadEventType, true))
                }

                override fun onError(e: Throwable) {
                    eventBus.post(LoadEventResult.failure(loadEventType, e))
                    ErrorLogger.log(e)
                }
            })
    }

    /**
     * The adapter is told of every change. When the fragment is visible on screen it is marked
     * shown and loaded without forcing; when hidden, the WebView is told it left view.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        adapter?.onUserVisibleHintChanged()

        if (VisibilityChecker.isVisibleOnScreen(this)) {
            adapter?.onShown()
            loadStream(false)
        }

        if (!isVisibleToUser) {
            releaseWebView()
            return
        }
    }

    /**
     * Nothing is sent when there is no adapter, no WebView or no loader.
     */
    fun releaseWebView() {
        adapter?.getWebView()?.let {
            val loader = streamLoader
            loader?.sendSkeletonViewOut(it)
        }
    }

    companion object {

        private const val ARG_NAME_TAB_ID = "skeleton_fragment_tab_id"
        private const val ARG_NAME_URL = "skeleton_fragment_url"
        private const val ARG_NAME_CACHE_KEY = "skeleton_fragment_cache_key"
        private const val ARG_NAME_CACHE_TTL = "skeleton_fragment_cache_ttl"

        /**
         * Builds the bundle read by readArguments, using the same keys; all four values are
         * needed, and a missing string makes onAttach throw.
         */
        fun createArguments(
            tabId: String,
            cacheKey: String,
            cacheTtl: Long,
            url: String
        ): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_NAME_TAB_ID, tabId)
            bundle.putString(ARG_NAME_URL, url)
            bundle.putString(ARG_NAME_CACHE_KEY, cacheKey)
            bundle.putLong(ARG_NAME_CACHE_TTL, cacheTtl)
            return bundle
        }
    }
}
