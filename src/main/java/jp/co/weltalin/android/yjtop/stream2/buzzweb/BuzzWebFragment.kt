/*
 * Shows HTML supplied by BuzzWebViewModel in a WebView and switches between skeleton, error and
 * web view layouts as the view model's UI state changes. A custom WebViewClient intercepts every
 * navigation. Article and video links open an in-app detail screen when their serviceId passes the
 * check, a page-loaded link reveals the web view, and anything else goes to the browser. Load
 * events from the view model are posted to the EventBus, page-loaded events reset the web view,
 * and the EventBus registration follows the view lifecycle's start and stop.
 */
package jp.co.weltalin.android.yjtop.stream2.buzzweb

import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.BuildConfig
import jp.co.weltalin.android.yjtop.databinding.FragmentBuzzWebBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.WebViewConfigurator
import jp.co.weltalin.android.yjtop.browser.WebViewHelper
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.stream2.JavascriptBridge
import jp.co.weltalin.android.yjtop.stream2.JsBridgeConfig
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker
import jp.co.weltalin.android.yjtop.stream2.UrlMatcher
import org.greenrobot.eventbus.ThreadMode
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.stream2.news.WebViewScrollAttacher

class BuzzWebFragment : Fragment() {

    private val dependencies: BuzzWebDependencies = BuzzWebDependencies()
    /**
     * Non-null from onCreateView until the view lifecycle's onDestroy; reading binding outside
     * that window throws a NullPointerException.
     */
    private var _binding: FragmentBuzzWebBinding? = null

    val binding: FragmentBuzzWebBinding
        get() = _binding!!

    private fun isWebViewShown(): Boolean {
        return binding.webView.isVisible
    }

    private fun loadHtml(url: String, html: String) {
        // A page already on screen stays visible while new HTML loads; otherwise the skeleton
        // covers it until the page-loaded link arrives.
        if (isWebViewShown()) {
            showWebView()
        } else {
            showSkeleton()
        }

        // The base URL keeps only the scheme and host of the page URL
        binding.webView.loadDataWithBaseURL(url.toUri().run { "$scheme://$host" }, html, "text/html", "utf-8", null)
    }

    /**
     * Each show method sets all five views, so the last one called fully decides what is visible;
     * the placeholders appear only with the skeleton or the error layout.
     */
    private fun showSkeleton() {
        binding.webView.isVisible = false
        binding.skeletonLayout.isVisible = true
        binding.errorLayout.isVisible = false
        binding.placeholderBackground.isVisible = true
        binding.placeholderContainer.isVisible = true
    }

    private fun showError() {
        binding.webView.isVisible = false
        binding.skeletonLayout.isVisible = false
        binding.errorLayout.isVisible = true
        binding.placeholderBackground.isVisible = true
        binding.placeholderContainer.isVisible = true
    }

    /**
     * Called on stop and on becoming hidden while visible, and before posting a LoadEventMessage
     * when the web view is shown.
     */
    private fun pauseWebView() {
        WebViewHelper.release(binding.webView)
    }

    /**
     * Called for each page-loaded event while this fragment is the visible one.
     */
    fun resumeWebView() {
        WebViewHelper.reset(binding.webView)
    }

    private fun showWebView() {
        binding.webView.isVisible = true
        binding.skeletonLayout.isVisible = false
        binding.errorLayout.isVisible = false
        binding.placeholderBackground.isVisible = false
        binding.placeholderContainer.isVisible = false
    }

    // Opens the content in the app when its service is allowed, otherwise in the browser
    private fun handleArticleUri(uri: Uri, whiteListChecker: (String) -> Boolean, activityStarter: (String, String) -> Unit): Boolean {
        // Both parameters must be present and non-blank before the service ID is checked against
        // the allow list.
        val serviceId = uri.getQueryParameter("serviceId")
        val contentId = uri.getQueryParameter("contentId")
        if (!serviceId.isNullOrBlank() && !contentId.isNullOrBlank() && whiteListChecker(serviceId)) {
            activityStarter(serviceId, contentId)
        } else {
            val url = uri.getQueryParameter("url")?.takeIf { it.isNotBlank() } ?: uri.toString()
            startActivity(BrowserIntents.createIntent(requireContext(), url))
        }
        // Always true, so the WebView never loads an intercepted article or video link itself.
        return true
    }

    private fun startArticleDetailActivity(serviceId: String, contentId: String) {
        val context = requireContext()
        val intent = ArticleDetailActivity.createIntent(context, contentId, serviceId, StayingTimeLog.Origin.SKELETON_TAB.value)
        startActivity(intent)
    }

    private fun startVideoDetailActivity(serviceId: String, contentId: String) {
        val context = requireContext()
        // Unlike the article intent, this passes an empty string, true and null as extra
        // arguments.
        val intent = ArticleDetailActivity.createIntent(context, contentId, serviceId, "", StayingTimeLog.Origin.SKELETON_TAB.value, true, null)
        startActivity(intent)
    }

    fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Every branch returns true, so the WebView never navigates on its own, and each link
             * is either consumed here or sent elsewhere.
             */
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val urlString = request.url.toString()
                val urlMatcher = UrlMatcher(urlString)

                // The branches are tried in order, so a URL that matches several patterns is
                // treated as an article first, then a video, then a page-loaded signal.
                return when {
                    urlMatcher.isArticleLink() -> {
                        handleArticleUri(request.url, OptimizedContentChecker::isValidServiceId) { serviceId, contentId ->
                            startArticleDetailActivity(serviceId, contentId)
                        }
                    }
                    urlMatcher.isVideoLink() -> {
                        handleArticleUri(request.url, OptimizedContentChecker::isValidServiceId) { serviceId, contentId ->
                            startVideoDetailActivity(serviceId, contentId)
                        }
                    }
                    // The page sends this link once it has rendered; only then does the skeleton
                    // give way to the web view.
                    urlMatcher.isPageLoadedLink() -> {
                        showWebView()
                        viewModel.webPageLoaded()
                        true
                    }
                    else -> {
                        startActivity(BrowserIntents.createIntent(requireContext(), urlString))
                        true
                    }
                }
            }
        }
    }

    /**
     * Each lazy dependency is created on first use, so the view model does not exist until
     * onViewCreated or an event first touches it.
     */
    private val webViewBinder: WebViewScrollAttacher by lazy { dependencies.createWebViewBinder() }

    private val viewModel: BuzzWebViewModel by lazy { dependencies.createViewModel(this) }

    private val streamController: EventBus by lazy { dependencies.createStreamController() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBuzzWebBinding.inflate(inflater, container, false)
        return binding.root
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // Refresh requests are ignored unless this fragment is the page the user can see.
        if (!userVisibleHint) {
            return
        }

        viewModel.forceRefresh()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.webViewContainer.setWebView(binding.webView)
        WebViewConfigurator.setup(binding.webView)
        binding.webView.settings.setDisplayZoomControls(false)
        binding.webView.webViewClient = createWebViewClient()
        val config = JsBridgeConfig(requireContext(), BuildConfig.VERSION_NAME, "YOUR_APP_ID")
        // The client and the JavaScript interface are installed before viewModel.refresh, so the
        // first loaded page can already reach them.
        binding.webView.addJavascriptInterface(JavascriptBridge(config), "yjtopAndroid")

        viewModel.refresh()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected while at least CREATED, so state changes still update the layouts while
            // the view is stopped.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.uiState.collect { state ->
                    when (state) {
                        BuzzWebUiState.Loading -> showSkeleton()
                        BuzzWebUiState.Error -> showError()
                        is BuzzWebUiState.Loaded -> loadHtml(state.url, state.html)
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            val loadEvents = viewModel.loadEvents
            // Load events are handled only while resumed, which is stricter than the UI state
            // collection.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                loadEvents.collect { event ->
                    if (event is LoadEventMessage) {
                        if (userVisibleHint && isWebViewShown()) {
                            pauseWebView()
                        }
                    }
                    // The pause happens before the post, so subscribers receive the event after
                    // the web view has been released.
                    streamController.post(event)
                    viewModel.resetLoadEventsCache()
                }
            }
        }

        val pageLoadedEvents = viewModel.pageLoadedEvents
        viewLifecycleOwner.lifecycleScope.launch {
            // Uses the view lifecycle explicitly, so collection stops with the view rather than
            // with the fragment.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                pageLoadedEvents.collect {
                    if (userVisibleHint) resumeWebView()
                }
            }
        }

        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                // Register and unregister are paired on start and stop, so onEvent runs only while
                // the view is started.
                streamController.register(this@BuzzWebFragment)
                viewModel.refreshIfNeeded()
                // Settings are reapplied and the scroll binder reattached on every start, not just
                // once.
                WebViewConfigurator.applySettings(binding.webView.settings, context)
                webViewBinder.attach(binding.webView)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                streamController.unregister(this@BuzzWebFragment)
                if (userVisibleHint) {
                    pauseWebView()
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // Stopping and destroying the web view comes before clearing the binding, because
                // the web view is reachable only through it.
                with(binding.webView) {
                    stopLoading()
                    destroy()
                }
                _binding = null
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Read before super updates the hint, so the old and new visibility can be compared.
        val wasVisibleToUser = userVisibleHint
        super.setUserVisibleHint(isVisibleToUser)

        // Uses the fragment's lifecycle: visibility changes before STARTED are recorded by super
        // but cause no refresh or pause.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        if (wasVisibleToUser == isVisibleToUser) return

        // When a hidden tab becomes visible, the content refreshes if needed; when a visible tab
        // becomes hidden, the web view is paused.
        if (isVisibleToUser) {
            viewModel.refreshIfNeeded()
        } else {
            pauseWebView()
        }
    }
}
