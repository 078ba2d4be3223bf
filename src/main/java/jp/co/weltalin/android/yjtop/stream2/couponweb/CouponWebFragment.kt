package jp.co.weltalin.android.yjtop.stream2.couponweb

import jp.co.weltalin.android.yjtop.BuildConfig
import jp.co.weltalin.android.yjtop.browser.WebViewConfigurator
import jp.co.weltalin.android.yjtop.browser.WebViewHelper
import jp.co.weltalin.android.yjtop.databinding.FragmentCouponWebBinding
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.JavascriptBridge
import jp.co.weltalin.android.yjtop.stream2.JsBridgeConfig
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker
import jp.co.weltalin.android.yjtop.stream2.UrlMatcher

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import jp.co.weltalin.android.yjtop.home.event.RefreshEvent

/**
 * Shows coupon content in a WebView and routes every link tap to a detail screen or the browser
 * instead of navigating inside the WebView.
 */
class CouponWebFragment : Fragment() {

    private var provider = CouponWebModule()
    private val streamController by lazy { provider.provideStreamController() }
    private val webViewController by lazy { provider.provideWebViewController() }
    private val viewModel by lazy { provider.provideViewModel(this) }

    /**
     * Non-null only between onCreateView and the view lifecycle's onDestroy. Reading binding
     * outside that window throws.
     */
    private var _binding: FragmentCouponWebBinding? = null
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCouponWebBinding.inflate(inflater, container, false)
        return binding.root
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // Refresh events reach every instance, so only the page the user is looking at reacts.
        if (!userVisibleHint) return
        viewModel.forceRefresh()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.webViewContainer.setWebView(binding.webView)
        configureWebView()
        viewModel.refresh()

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.uiState.collect { state ->
                    when (state) {
                        is CouponWebUiState.LoadedState -> loadHtml(state.url, state.html)
                        CouponWebUiState.ErrorState -> showEmptyState()
                        CouponWebUiState.LoadingState -> showErrorState()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            val loadEvents = viewModel.loadEventEvents
            // Collects only while RESUMED. resetLoadEvents runs after each event is forwarded, so
            // the same event is not handled again on the next resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                loadEvents.collect { event ->
                    if (event is LoadEventMessage && userVisibleHint && isWebViewShown) {
                        pauseWebView()
                    }
                    streamController.post(event)
                    viewModel.resetLoadEvents()
                }
            }
        }

        val refreshRequests = viewModel.refreshRequestEvents
        viewLifecycleOwner.lifecycleScope.launch {
            // Resume requests are handled only while STARTED, and only for the visible page.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                refreshRequests.collect {
                    if (userVisibleHint) resumeWebView()
                }
            }
        }

        // Tied to the view lifecycle so the WebView is released with the view, not with the
        // fragment.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                with(binding.webView) {
                    // Loading is stopped before destroy, and binding is cleared last because the
                    // WebView is reached through it.
                    stopLoading()
                    destroy()
                }
                _binding = null
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                streamController.register(this@CouponWebFragment)
                viewModel.refreshIfNeeded()
                // Settings and controller attachment are reapplied on every start, not only the
                // first.
                WebViewConfigurator.applySettings(binding.webView.settings, context)
                webViewController.attach(binding.webView)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                streamController.unregister(this@CouponWebFragment)
                // A hidden page was already paused when its visibility hint turned false.
                if (userVisibleHint) pauseWebView()
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Read before super overwrites it, so an actual change can be detected.
        val wasVisible = userVisibleHint
        super.setUserVisibleHint(isVisibleToUser)

        // Before STARTED, onStart does the refresh instead. An unchanged hint does nothing.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        if (wasVisible == isVisibleToUser) return

        if (isVisibleToUser) viewModel.refreshIfNeeded() else pauseWebView()
    }

    fun resumeWebView() {
        WebViewHelper.reset(binding.webView)
    }

    fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Every branch returns true, so the WebView never follows a link itself.
             */
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url.toString()
                val matcher = UrlMatcher(uri)
                return when {
                    matcher.isArticleLink() -> {
                        routeUri(
                            uri = request.url,
                            whiteListChecker = OptimizedContentChecker::isValidServiceId,
                            activityStarter = ::startArticleDetailActivity,
                        )
                    }
                    matcher.isVideoLink() -> {
                        routeUri(
                            uri = request.url,
                            whiteListChecker = OptimizedContentChecker::isValidServiceId,
                            activityStarter = ::startVideoDetailActivity,
                        )
                    }
                    matcher.isPageLoadedLink() -> {
                        showWebView()
                        viewModel.onWebPageLoaded()
                        true
                    }
                    else -> {
                        startActivity(BrowserIntents.createIntent(requireContext(), uri))
                        true
                    }
                }
            }
        }
    }

    // Opens the detail screen for a whitelisted service, otherwise hands the URL to the browser.
    private fun routeUri(
        uri: Uri,
        whiteListChecker: (String) -> Boolean,
        activityStarter: (String, String) -> Unit
    ): Boolean {
        val serviceId = uri.getQueryParameter("serviceId")
        val contentId = uri.getQueryParameter("contentId")

        // The detail screen opens only when both ids are present and not blank, and the service
        // passes this branch's whitelist.
        if (serviceId.isNullOrBlank() || contentId.isNullOrBlank() || !whiteListChecker(serviceId)) {
            // Prefers a non-blank "url" query parameter as the browser target, otherwise opens the
            // tapped URL itself.
            val url = uri.getQueryParameter("url")?.takeIf(String::isNotBlank) ?: uri.toString()
            startActivity(BrowserIntents.createIntent(requireContext(), url))
            return true
        }

        activityStarter(serviceId, contentId)
        return true
    }

    private fun configureWebView() {
        with(binding.webView) {
            WebViewConfigurator.setup(this)
            settings.displayZoomControls = false
            setWebViewClient(createWebViewClient())

            addJavascriptInterface(
                JavascriptBridge(
                    JsBridgeConfig(
                        requireContext(),
                        BuildConfig.VERSION_NAME,
                        "YOUR_APP_ID"
                    )
                ),
                "yjtopAndroid"
            )
        }
    }

    private val isWebViewShown: Boolean
        get() = binding.webView.visibility == View.VISIBLE

    private fun loadHtml(url: String, html: String) {
        if (isWebViewShown) showWebView() else showErrorState()

        with(Uri.parse(url)) {
            binding.webView.loadDataWithBaseURL("$scheme://$host", html, "text/html", "utf-8", null)
        }
    }

    private fun showWebView() {
        setViewVisibility(isShowingWebView = true)
    }

    private fun showEmptyState() {
        setViewVisibility(isShowingEmpty = true)
    }

    private fun showErrorState() {
        setViewVisibility(isShowingError = true)
    }

    private fun startArticleDetailActivity(serviceId: String, contentId: String) {
        startActivity(
            ArticleDetailActivity.createIntent(requireContext(), contentId, serviceId, StayingTimeLog.Origin.COUPON_TAB.value)
        )
    }

    private fun startVideoDetailActivity(serviceId: String, contentId: String) {
        startActivity(
            ArticleDetailActivity.createIntent(requireContext(), contentId, serviceId, "", StayingTimeLog.Origin.COUPON_TAB.value, true, null)
        )
    }

    private fun pauseWebView() {
        WebViewHelper.release(binding.webView)
    }

    /**
     * All flags default to false, so each call hides every view except the one requested. The
     * state layout and its background appear for either non-web state.
     */
    private fun setViewVisibility(
        isShowingWebView: Boolean = false,
        isShowingEmpty: Boolean = false,
        isShowingError: Boolean = false,
    ) {
        binding.webView.isVisible = isShowingWebView
        binding.errorView.isVisible = isShowingEmpty
        binding.loadingView.isVisible = isShowingError

        binding.stateLayout.isVisible = isShowingEmpty || isShowingError
        binding.stateBackground.isVisible = isShowingEmpty || isShowingError
    }
}
