/*
 * Shows a news page inside a WebView and switches between loading, error and page views as the
 * view model's UI state flow emits. onViewCreated sets up the WebView, its JavaScript bridge and
 * three flow collectors, and adds a view-lifecycle observer. The observer registers with the event
 * bus on start, unregisters on stop, and destroys the WebView on destroy. Link taps in the page go
 * through the WebViewClient, which opens native screens, posts bus events or hands the URL to the
 * browser. Changes in the visible hint and HomeActivity scroll offsets drive logging and the
 * WebView reset and release.
 */
package jp.co.weltalin.android.yjtop.stream2.news

import jp.co.weltalin.android.yjtop.pacific.TopicsDetailActivity
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker
import jp.co.weltalin.android.yjtop.databinding.FragmentNewsBinding
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.home.event.SearchTapEvent
import jp.co.weltalin.android.yjtop.home.event.ViewCreatedEvent
import jp.co.weltalin.android.yjtop.home.event.VisibilityEvent
import jp.co.weltalin.android.yjtop.home.event.VoiceTapEvent
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.WebViewConfigurator
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import kotlin.math.max
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.BuildConfig
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import jp.co.weltalin.android.yjtop.home.ScrollBehaviorHelper
import jp.co.weltalin.android.yjtop.stream2.JavascriptBridge
import jp.co.weltalin.android.yjtop.stream2.JsBridgeConfig
import jp.co.weltalin.android.yjtop.stream2.UrlMatcher
import jp.co.weltalin.android.yjtop.browser.WebViewHelper

class NewsFragment : Fragment() {

    private var _binding: FragmentNewsBinding? = null
    /**
     * Throws if read before onCreateView or after the view lifecycle's onDestroy, because that is
     * where _binding is set to null.
     */
    val binding: FragmentNewsBinding get() = _binding!!

    private var scrollListener: ScrollBehaviorHelper.ScrollListener? = null
    /**
     * Set to true in onViewCreated and cleared by the first refreshContent, so only that first
     * call logs the initial-load event.
     */
    private var isInitialLoad = false
    /**
     * Holds the start event from onViewCreated until the next refreshContent logs it once and
     * clears it.
     */
    private var pendingEvent: CustomEvent? = null

    private val registry = NewsModule()
    private val viewModel by lazy { registry.newsViewModel(this) }
    private val eventBus by lazy { registry.eventBus() }
    private val scrollAttacher by lazy { registry.webViewScrollAttacher() }

    private fun isWebViewVisible() = binding.webView.isVisible

    /**
     * If the WebView is already visible it stays shown during the reload. Otherwise the loading
     * view stays up until the page sends its page-loaded link and the client calls showWebView.
     */
    private fun loadPage(url: String, html: String) {
        if (isWebViewVisible()) {
            showWebView()
        } else {
            showLoading()
        }
        val uri = Uri.parse(url)
        val baseUrl = uri.scheme + "://" + uri.host
        binding.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
    }

    private fun updateWebViewOffset(webViewViewableHeight: Float) {
        // The hidden part of the WebView is converted from pixels to dp. For example, a height of
        // 1200 px, a visible height of 900 and a density of 3.0 give 100. The value is clamped at
        // 0 when the visible height is larger than the WebView.
        val offsetDP =
            (binding.webView.height - webViewViewableHeight) / requireContext().resources.displayMetrics.density
        WebViewHelper.scrollTo(binding.webView, 0, max(offsetDP, 0f).toInt())
    }

    /**
     * Each show* method sets all five views, so each state fully replaces the previous one. The
     * overlay is shown in the error and loading states and hidden only when the page is shown.
     */
    private fun showError() {
        binding.webView.isGone = true
        binding.errorView.isVisible = true
        binding.loadingView.isGone = true
        binding.progressBar.isGone = true
        binding.overlay.isVisible = true
    }

    private fun showLoading() {
        binding.webView.isGone = true
        binding.errorView.isGone = true
        binding.loadingView.isVisible = true
        binding.progressBar.isVisible = true
        binding.overlay.isVisible = true
    }

    private fun showWebView() {
        binding.webView.isVisible = true
        binding.errorView.isGone = true
        binding.loadingView.isGone = true
        binding.progressBar.isGone = true
        binding.overlay.isGone = true
    }

    /**
     * Binds only once and does nothing when hosted outside HomeActivity. It applies the activity's
     * current offset right away so the page lines up before the first scroll callback.
     */
    private fun bindScrollListener() {
        if (scrollListener != null) return
        val activity = activity as? HomeActivity ?: return
        scrollListener = activity.createScrollListener { updateWebViewOffset(it) }
        updateWebViewOffset(activity.computeScrollOffset())
    }

    private fun unbindScrollListener() {
        scrollListener?.let {
            (activity as? HomeActivity)?.removeScrollListener(it)
        }
        // Cleared even when the host isn't HomeActivity, so a later bindScrollListener creates a
        // new listener.
        scrollListener = null
    }

    /**
     * Called when the fragment is no longer shown: on a load event while visible, on stop while
     * visible, and when the visible hint turns false.
     */
    private fun onHidden() {
        ServiceLogger2.log(NewsTracker.hideEvent())
        WebViewHelper.release(binding.webView)
        unbindScrollListener()
    }

    /**
     * The first call after view creation logs the start event and then the initial-load event.
     * Later calls log only a reload event. Each call then resets the WebView.
     */
    fun refreshContent() {
        bindScrollListener()
        pendingEvent?.let {
            ServiceLogger2.log(it)
            pendingEvent = null
        }
        ServiceLogger2.log(if (isInitialLoad) NewsTracker.initialLoadEvent() else NewsTracker.reloadEvent())
        isInitialLoad = false
        WebViewHelper.reset(binding.webView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNewsBinding.inflate(inflater, container, false)
        // Posted right after inflation, before onViewCreated has set up the WebView.
        eventBus.post(ViewCreatedEvent)
        return binding.root
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // Only delivered between onStart and onStop, because the fragment is registered with the
        // bus only during that time. Ignored when the fragment isn't the visible one.
        if (!userVisibleHint) return
        viewModel.forceRefresh()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.webViewContainer.setWebView(binding.webView)
        WebViewConfigurator.setup(binding.webView)

        binding.webView.webViewClient = createWebViewClient()

        // Set before viewModel.refresh, so the refreshContent triggered by the first refresh logs
        // the start event.
        pendingEvent = NewsTracker.startEvent()
        isInitialLoad = true

        val config = JsBridgeConfig(requireContext(), BuildConfig.VERSION_NAME, "YOUR_APP_ID")
        // Page scripts reach the bridge through the global name "yjtopAndroid".
        binding.webView.addJavascriptInterface(JavascriptBridge(config), "yjtopAndroid")

        viewModel.refresh()

        // All three coroutines run in the view's lifecycle scope, so they end when the view is
        // destroyed, even though the first two repeat on the fragment's own lifecycle.
        viewLifecycleOwner.lifecycleScope.let { scope ->
            scope.launch {
                // Tied to the fragment's own lifecycle, not the view's
                this@NewsFragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    viewModel.uiState.collect { state ->
                        when (state) {
                            is NewsUiState.Success -> loadPage(state.url, state.html)
                            is NewsUiState.Loading -> showLoading()
                            is NewsUiState.Error -> showError()
                        }
                    }
                }
            }
            scope.launch {
                val loadEvents = viewModel.loadEvents
                this@NewsFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    loadEvents.collect { e ->
                        if (e is LoadEventMessage && userVisibleHint && isWebViewVisible()) {
                            onHidden()
                        }
                        eventBus.post(e)
                        viewModel.resetLoadEvents()
                    }
                }
            }
            val refreshFlow = viewModel.refreshFlow
            scope.launch {
                // Refresh signals are collected only while the view is started and are dropped
                // when the fragment isn't the visible one.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    refreshFlow.collect {
                        if (!userVisibleHint) return@collect
                        refreshContent()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                // Registering here is what enables the @Subscribe onEvent handler. The
                // refreshIfNeeded call runs each time the view starts.
                eventBus.register(this@NewsFragment)
                viewModel.refreshIfNeeded()
                WebViewConfigurator.applySettings(binding.webView.settings, context)
                scrollAttacher.attach(binding.webView)
            }
            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                eventBus.unregister(this@NewsFragment)
                // Hiding is logged only if the fragment was the visible one when it stopped.
                if (userVisibleHint) onHidden()
            }
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // The WebView is stopped and destroyed before the binding is cleared. Any binding
                // access after this throws.
                binding.webView.apply {
                    stopLoading()
                    destroy()
                }
                _binding = null
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Read before super because super overwrites the hint.
        val oldVisibleToUser = userVisibleHint
        super.setUserVisibleHint(isVisibleToUser)

        // Before STARTED only the hint is stored. The observer's onStart then runs
        // refreshIfNeeded.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }

        // Repeating the same value does nothing, so the visibility events and logs fire only on
        // real changes.
        if (oldVisibleToUser == isVisibleToUser) return

        if (isVisibleToUser) {
            viewModel.refreshIfNeeded()
            eventBus.post(VisibilityEvent(true))
        } else {
            onHidden()
            eventBus.post(VisibilityEvent(false))
        }
    }

    /**
     * Every navigation is handled natively, and shouldOverrideUrlLoading always returns true, so
     * the WebView never loads a tapped link itself.
     */
    fun createWebViewClient(): WebViewClient = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            var urlString = request.url.toString()
            val urlMatcher = UrlMatcher(urlString)

            if (urlMatcher.isTopicsLink()) {
                val topicsId = request.url.getQueryParameter("topicsId")
                val topicsMainClickUrl = request.url.getQueryParameter("url")
                // The topics screen opens only when both topicsId and url are non-blank. Otherwise
                // the original link opens in the browser.
                if (!topicsId.isNullOrBlank() && !topicsMainClickUrl.isNullOrBlank()) {
                    startActivity(
                        TopicsDetailActivity.createIntent(
                            requireContext(), topicsId, topicsMainClickUrl, StayingTimeLog.Origin.TOPICS_TAB.value
                        )
                    )
                    return true
                }
            } else if (urlMatcher.isArticleLink()) {
                val serviceId = request.url.getQueryParameter("serviceId")
                val contentId = request.url.getQueryParameter("contentId")
                // The article screen opens only for a non-blank contentId and a serviceId accepted
                // by OptimizedContentChecker.
                if (!serviceId.isNullOrBlank() && !contentId.isNullOrBlank() && OptimizedContentChecker.isValidServiceId(serviceId)) {
                    startActivity(ArticleDetailActivity.createIntent(
                        requireContext(), contentId, serviceId, StayingTimeLog.Origin.TOPICS_TAB.value
                    ))
                    return true
                }
                // Otherwise open the link's target URL in the browser, if one is given
                val articleUrl = request.url.getQueryParameter("url")
                if (!articleUrl.isNullOrBlank()) {
                    // With no usable url parameter, the article link's own URL goes to the
                    // browser.
                    urlString = articleUrl
                }
            } else if (urlMatcher.isSearchLink()) {
                eventBus.post(SearchTapEvent)
                return true
            } else if (urlMatcher.isVoiceLink()) {
                eventBus.post(VoiceTapEvent)
                return true
            } else if (urlMatcher.isPageLoadedLink()) {
                // This link is the page's signal that it has finished rendering. It replaces the
                // loading view and tells the view model.
                showWebView()
                viewModel.onWebPageLoaded()
                return true
            }

            // Reached by any link not handled above, including topics and article links with
            // missing parameters.
            startActivity(BrowserIntents.createIntent(requireContext(), urlString))
            return true
        }
    }
}
