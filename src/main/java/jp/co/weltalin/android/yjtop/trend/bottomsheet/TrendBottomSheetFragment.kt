/*
 * Shows a trend bottom sheet inside a MotionLayout that slides between a hidden and an expanded
 * state, holding a Lottie chart header, three Compose views and a WebView. onViewCreated starts
 * two collectors on the view model. StateCollector turns each TrendUiState into visibility
 * changes, chart loads and page loads, and UiEventCollector handles one-off events such as opening
 * or closing the sheet, launching intents and starting login. The WebView callbacks report page
 * finishes, errors and link taps back to the view model, which answers with new state or events.
 * Scrolling the WebView collapses the header by giving it a negative top margin, and returning to
 * the top restores it, both animated with ChangeBounds.
 */
package jp.co.weltalin.android.yjtop.trend.bottomsheet

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.ChangeBounds
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.databinding.FragmentTrendBottomSheetBinding
import jp.co.weltalin.android.yjtop.domain.auth.LoginListener
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetWebViewSetup
import jp.co.weltalin.android.yjtop.servicelogger.screen.trend.TrendScreenModule
import jp.co.weltalin.android.yjtop.trend.TrendFactory
import jp.co.weltalin.android.yjtop.trend.TrendUiEvent
import jp.co.weltalin.android.yjtop.trend.TrendWordUiState as TrendUiState
import jp.co.weltalin.android.yjtop.trend.bottomsheet.compose.TrendBottomSheetBrowserLink as Bottom
import jp.co.weltalin.android.yjtop.trend.bottomsheet.compose.TrendBottomSheetHeader as TrendList
import jp.co.weltalin.android.yjtop.trend.bottomsheet.compose.TrendBottomSheetRelatedSearchWord as Refresh
import jp.co.weltalin.android.yjtop.trend.fontTypefaces
import com.airbnb.lottie.LottieCompositionFactory
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider

class TrendBottomSheetFragment : Fragment(R.layout.fragment_trend_bottom_sheet) {
    companion object {
        /**
         * Cleared pages load this URL, and onPageFinished skips it so that clearing the page does
         * not count as a finished load.
         */
        private const val BLANK = "about:blank"
    }
    /**
     * Assigned in onViewCreated; every listener, transition callback and collector below reads it,
     * so none of them may run before that assignment.
     */
    var binding: FragmentTrendBottomSheetBinding by BindingDelegates.of(this)

    private var viewModelFactory = TrendFactory()

    /**
     * Built lazily from the hosting activity, so it is created on first use and every later access
     * returns the same instance.
     */
    private val viewModel by lazy { viewModelFactory.createViewModel(activity) }

    private val authManager by lazy { viewModelFactory.getLoginService() }

    /**
     * Starts disabled and is enabled only when the sheet reaches expanded_state, then disabled
     * again at hide_state. While the sheet is not open, back presses therefore pass to other
     * callbacks.
     */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            viewModel.closeBottomSheet()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // back press callback
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)

        binding = FragmentTrendBottomSheetBinding.bind(view)

        binding.trendBottomSheetListComposeView.apply {
            // The composition is disposed with the view tree's lifecycle rather than when the view
            // leaves the window.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                // All three Compose views get the same uiStateFlow and read state from it
                // themselves, apart from StateCollector.
                TrendList(trendInfoUiState = viewModel.uiStateFlow)
            }
        }

        binding.trendBottomSheetRefreshComposeView.apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                Refresh(
                    trendInfoUiState = viewModel.uiStateFlow,
                    onCompleted = {
                        this.requestLayout()
                    }
                )
            }
        }

        binding.trendFooterComposeView.apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                Bottom(trendInfoUiState = viewModel.uiStateFlow)
            }
        }

        // Set up before the motion listener and collectors, because StateCollector's Loading
        // branch loads URLs into this WebView.
        setupWebView(binding.trendBottomSheetWebView)

        binding.trendBottomSheetMotionLayout.setTransitionListener(createMotionListener())
        binding.trendBottomSheetCloseButton.setOnClickListener {
            // isFromTrendLive comes from the state value current at the moment of the click.
            ServiceLogger2.log(
                TrendScreenModule.EventLogs.closeClick(
                    isFromTrendLive = viewModel.uiStateFlow.value.isFromTrendLive
                )
            )
            viewModel.closeBottomSheet()
        }

        binding.trendBottomSheetError.apply {
            // The retry button is wired here, but StateCollector enables it only for the
            // connection-error case.
            setOnClickRecoverErrorButtonListener { viewModel.refreshCurrentUi() }
            applyTheme()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels collection when the view drops below STARTED and restarts
            // it with a new collector when the view returns, so UI work happens only while the
            // view is started.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiEventsFlow.collect(UiEventCollector(this@TrendBottomSheetFragment))
            }
        }

        // State is collected in its own coroutine, so a slow event handler cannot delay state
        // updates.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateFlow.collect(StateCollector(this@TrendBottomSheetFragment))
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(webView: TrendBottomSheetWebView) {
        // The shared setup runs first, so the clients and listeners assigned below are the ones in
        // effect afterwards.
        SearchBottomSheetWebViewSetup.setup(requireContext(), webView)

        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient
        webView.setOnScrollChangeListener(createScrollListener())
        webView.setActionUpListener(createActionUpListener())
    }

    fun createScrollListener(): View.OnScrollChangeListener {
        // Together with the action-up listener this forms the collapse cycle: lifting a finger on
        // a scrolled page pins the header, and scrolling back to the top restores it.
        return View.OnScrollChangeListener { view, _, scrollY, _, _ ->
            if (view !is WebView) return@OnScrollChangeListener
            // back at the top of a page that is taller than the view
            if (scrollY == 0) {
                if (view.contentHeight > view.height) {
                    restoreHeaderMargin()
                }
            }
        }
    }

    fun createActionUpListener(): TrendBottomSheetWebView.ActionUpListener {
        // Fires when the finger is lifted. scrollY 0 means the page is at its top, so the header
        // is only pinned after a drag that leaves the page scrolled.
        return TrendBottomSheetWebView.ActionUpListener { view ->
            if (view.scrollY > 0) {
                pinHeaderToTop()
            }
        }
    }

    /**
     * The top margin of trendLottieContainer acts as the header state: 0 means shown and a
     * negative value means pinned. Layout params that are not MarginLayoutParams are treated as 0,
     * so nothing happens.
     */
    fun restoreHeaderMargin() {
        val margin = binding.trendLottieContainer.layoutParams as? ViewGroup.MarginLayoutParams
        if ((margin?.topMargin ?: 0) == 0) return // return if already restore topMargin

        val container = binding.trendBottomSheetScrollLayout
        ConstraintSet().apply {
            clone(container)
            setMargin(binding.trendLottieContainer.id, ConstraintSet.TOP, 0)
            // The new constraints take effect on the next layout pass, after
            // beginDelayedTransition below has recorded the start bounds, so the change is
            // animated.
            applyTo(container)
        }
        val transition = createTransition().apply {
            // Only the restore transition gets this listener. Pinning leaves scroll position and
            // touch offset as they are.
            addListener(createTransitionListener(binding.trendBottomSheetWebView))
        }
        TransitionManager.beginDelayedTransition(container, transition)
    }

    /**
     * Only onTransitionEnd does work. The header height is read there so that it reflects the
     * layout after the header has returned.
     */
    fun createTransitionListener(webView: TrendBottomSheetWebView): Transition.TransitionListener {
        return object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                // reset scrollY
                webView.scrollY = 0
                // reset top position
                val heightPx = calculateHeaderHeight()
                // The touch offset is set to the header height on every run of this callback.
                webView.touchOffsetY = heightPx
            }

            override fun onTransitionStart(transition: Transition) {
            }

            override fun onTransitionCancel(transition: Transition) {
            }

            override fun onTransitionPause(transition: Transition) {
            }

            override fun onTransitionResume(transition: Transition) {
            }
        }
    }

    /**
     * Pulls the header up by its full height. For example, a container of 300 px, a header of 120
     * px and a footer of 80 px give a top margin of -500.
     */
    fun pinHeaderToTop() {
        val margin = binding.trendLottieContainer.layoutParams as? ViewGroup.MarginLayoutParams
        // A non-zero margin means the header is already pinned. If calculateHeaderHeight returns
        // 0, the margin stays 0 and a later restore returns early.
        if ((margin?.topMargin ?: 0) != 0) return // return if already move

        val container = binding.trendBottomSheetScrollLayout
        val heightPx = calculateHeaderHeight()
        ConstraintSet().apply {
            clone(container)
            setMargin(binding.trendLottieContainer.id, ConstraintSet.TOP, -heightPx)
            applyTo(container)
        }
        TransitionManager.beginDelayedTransition(container, createTransition())
    }

    private fun calculateHeaderHeight(): Int {
        // Uses heights from the last layout pass, so the sum is 0 before the first layout.
        return binding.trendLottieContainer.height + binding.trendLottieHeader.height + binding.trendFooterComposeView.height
    }

    private fun createTransition(): ChangeBounds {
        return ChangeBounds().apply {
            // Both pinning and restoring use this 240 ms animation.
            duration = 240L
        }
    }

    fun createMotionListener(): TransitionAdapter {
        return object : TransitionAdapter() {
            override fun onTransitionCompleted(motionLayout: MotionLayout, stateId: Int) {
                when (stateId) {
                    // Back handling is enabled only after the open animation completes, not when
                    // it starts.
                    R.id.expanded_state -> {
                        backPressedCallback.isEnabled = true
                    }
                    R.id.hide_state -> {
                        // Clearing the page stops it loading or playing while the sheet is hidden.
                        // GONE also keeps the hidden layout from drawing or taking touches until
                        // NavigateToSearchResult makes it visible again.
                        binding.trendBottomSheetWebView.loadUrl("about:blank")
                        motionLayout.visibility = View.GONE
                        backPressedCallback.isEnabled = false
                    }
                }
            }
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            if (url == BLANK) return
            // hideConnectionError is called only when the finished URL equals the URL in state. A
            // page that ends on a different URL leaves the state as it is.
            if (url == viewModel.uiStateFlow.value.webViewUiState.url) viewModel.hideConnectionError()
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Failures of subresources are ignored; only a failed main document changes state.
            if (request?.isForMainFrame == true) {
                // The argument is true when ClientInfoProvider reports no connection.
                viewModel.setConnectionErrorState(!ClientInfoProvider.isConnected(requireContext()))
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // Any HTTP error status on the main document passes false, whatever the code.
            if (request?.isForMainFrame == true) viewModel.setConnectionErrorState(false)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Every SSL error cancels the request, so such a page is not loaded.
            handler.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            viewModel.navigateBottomSheetWebLink(request.url.toString(), UrlClassifier(view.context))
            // Returning true means the WebView never follows a link itself. The view model decides
            // whether the link loads in the sheet, opens a browser or launches an app.
            return true
        }
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            // hitTestResult.extra holds the URL under the last touch, if any. It is used because a
            // new-window request does not carry its URL here.
            with(view?.hitTestResult?.extra) {
                if (!this.isNullOrBlank() && viewModel.isHttpUrl(this)) {
                    viewModel.navigateBottomSheetWebLink(this, UrlClassifier(view!!.context))
                    // Returning false after routing the link through the view model means no new
                    // window is created.
                    return false
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }
        }
    }

    fun loadLottieChart(chart: String) {
        // isDifferentChart keeps a repeated Rendering state with the same chart JSON from
        // restarting the animation. updateChart records the new chart before the async load
        // starts.
        if (viewModel.isDifferentChart(chart)) {
            viewModel.updateChart(chart)
            LottieCompositionFactory.fromJsonString(chart, null).run {
                // A failed load hides the chart; a successful one sets the fonts before the
                // composition and then moves it to ChartIdle.
                addFailureListener { viewModel.setChartUiState(TrendUiState.ChartUiState.ChartHidden) }
                addListener { composition ->
                    with(binding.trendLottieView) {
                        setFontMap(fontTypefaces)
                        setComposition(composition)
                        playAnimation()
                    }
                    viewModel.setChartUiState(TrendUiState.ChartUiState.ChartIdle)
                }
            }
        }
    }

    private class UiEventCollector(
        private val fragment: TrendBottomSheetFragment
    ) : FlowCollector<TrendUiEvent> {
        override suspend fun emit(value: TrendUiEvent) {
            when (value) {
                is TrendUiEvent.NavigateToSearchResult -> {
                    // The sheet's content is set up before the layout is shown and animated open.
                    fragment.viewModel.setupBottomSheet(
                        isFromTrendLive = value.isFromTrendLive,
                        rank = value.rank
                    )
                    // hide_state leaves the layout GONE, so it must be made visible before
                    // transitionToEnd, or the animation would not be seen.
                    fragment.binding.trendBottomSheetMotionLayout.isVisible = true
                    fragment.binding.trendBottomSheetMotionLayout.transitionToEnd()
                }
                is TrendUiEvent.CloseBottomSheet -> {
                    // Only starts the close animation. Clearing the page and disabling back
                    // handling happen when hide_state completes.
                    fragment.binding.trendBottomSheetMotionLayout.transitionToStart()
                }
                is TrendUiEvent.NavigateBrowserWithOpenNewWindow -> {
                    fragment.openUrl(value.url)
                }
                is TrendUiEvent.NavigateLaunchApp ->
                    try {
                        fragment.startActivity(value.intent)
                    } catch (ignore: ActivityNotFoundException) {
                    } catch (ignore: SecurityException) {
                    }
                is TrendUiEvent.NavigateLaunchGooglePlay ->
                    try {
                        fragment.startActivity(value.intent)
                    } catch (ignore: ActivityNotFoundException) {
                    } catch (ignore: SecurityException) {
                    }
                is TrendUiEvent.StartLogin -> {
                    // The result arrives through the listener built below, which carries doneUrl
                    // from this event.
                    fragment.authManager.startLoginFromFragment(
                        fragment = fragment,
                        requestCode = 1,
                        loginListener = fragment.createLoginDoneListener(value.doneUrl)
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Login success logs an event, refreshes the web session, reloads the sheet's page and then
     * hands doneUrl to openBrowserAfterLogin.
     */
    fun createLoginDoneListener(doneUrl: String): LoginListener = object : LoginListener() {
        override fun onLoginSuccess(loginType: SSOLoginTypeDetail, serviceUrl: String?) {
            super.onLoginSuccess(loginType, serviceUrl)
            ServiceLogger2.log(TrendScreenModule.EventLogs.loginSuccess())
            // The web session takes the login's cookies first (a failure leaves them as they are).
            authManager.ensureLoginSession()
                .onErrorComplete()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe {
                    binding.trendBottomSheetWebView.reload()
                    viewModel.openBrowserAfterLogin(doneUrl)
                }
        }
    }

    private class StateCollector(
        private val fragment: TrendBottomSheetFragment
    ) : FlowCollector<TrendUiState> {
        override suspend fun emit(value: TrendUiState) {
            // The chart part of the state is applied first, then the web view part. Each branch
            // sets every view it controls, so the result depends only on the current state.
            with(fragment.binding) {
                with(value.chartUiState) {
                    when (this) {
                        is TrendUiState.ChartUiState.ChartLoading -> {
                            // Loading keeps the container and loading overlay visible but hides
                            // the Lottie view until a composition is set.
                            trendLottieContainer.isVisible = true
                            trendLottieView.isVisible = false
                            lottieLoadingBackground.isVisible = true
                            lottieLoadingIndicator.isVisible = true
                        }
                        is TrendUiState.ChartUiState.ChartHidden -> {
                            trendLottieContainer.isVisible = false
                            trendLottieView.isVisible = false
                            lottieLoadingBackground.isVisible = false
                            lottieLoadingIndicator.isVisible = false
                        }
                        is TrendUiState.ChartUiState.ChartIdle -> {
                            trendLottieContainer.isVisible = true
                            trendLottieView.isVisible = true
                            lottieLoadingBackground.isVisible = false
                            lottieLoadingIndicator.isVisible = false
                        }
                        is TrendUiState.ChartUiState.Rendering -> {
                            // Rendering starts the load and keeps the loading indicator until
                            // ChartIdle is emitted.
                            fragment.loadLottieChart(chart)
                            trendLottieContainer.isVisible = true
                            trendLottieView.isVisible = false
                            lottieLoadingBackground.isVisible = true
                            lottieLoadingIndicator.isVisible = true
                        }
                    }
                }
                with(value.webViewUiState) {
                    when (this) {
                        is TrendUiState.WebViewUiState.Error -> {
                            // The blank page clears the previous content, and onPageFinished
                            // ignores it, so the error stays on screen.
                            trendBottomSheetWebView.loadUrl(BLANK)
                            trendBottomSheetScrollLayout.isVisible = false
                            webViewLoadingBackground.isVisible = false
                            webViewLoadingIndicator.isVisible = false

                            // The connection message comes with an enabled retry button. The other
                            // message disables retry, so a tap does not call refreshCurrentUi.
                            if (isConnectionError) {
                                trendBottomSheetError.setMessage(R.string.message_error_connection)
                                trendBottomSheetError.setRecoverErrorButtonEnabled(true)
                            } else {
                                trendBottomSheetError.setMessage(R.string.message_error_connection_available_only_after_network_connected)
                                trendBottomSheetError.setRecoverErrorButtonEnabled(false)
                            }
                            trendBottomSheetError.isVisible = true
                        }
                        is TrendUiState.WebViewUiState.Loading -> {
                            // The header is restored before a new page loads, so every page starts
                            // with the full header and a touch offset recalculated when the
                            // restore ends.
                            fragment.restoreHeaderMargin()

                            trendBottomSheetWebView.scrollY = 0 // reset scroll position
                            // Loading only when the URL differs keeps a re-emitted Loading state
                            // from reloading the page.
                            if (this.url != trendBottomSheetWebView.url) {
                                trendBottomSheetWebView.loadUrl(this.url)
                            }

                            // The content stays hidden behind the loading overlay until the Success
                            // state is emitted.
                            trendBottomSheetScrollLayout.isVisible = false
                            webViewLoadingBackground.isVisible = true
                            webViewLoadingIndicator.isVisible = true

                            trendBottomSheetError.isVisible = false
                        }
                        is TrendUiState.WebViewUiState.Success -> {
                            // The page becomes visible only here, after the loading overlay has
                            // covered it from the Loading state.
                            trendBottomSheetScrollLayout.isVisible = true
                            webViewLoadingBackground.isVisible = false
                            webViewLoadingIndicator.isVisible = false

                            trendBottomSheetError.isVisible = false
                        }
                    }
                }
            }
        }
    }

    fun openUrl(url: String) {
        // Returns without doing anything when the fragment is not attached.
        val activity = activity ?: return

        // The URL is stripped of insts before the browser intent is built.
        val intent = BrowserIntents.createIntent(activity, stripInstsParam(url))
        // open the browser in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.activity?.startActivity(intent)
    }

    // Removes the "insts" query parameter from search result URLs
    fun stripInstsParam(url: String): String {
        // Uri.parse does not check the string, so a malformed URL has no matching host and is
        // returned unchanged.
        val uri = Uri.parse(url)
        // Only URLs on search.weltalin.co.jp that carry an "insts" parameter are rebuilt; any other
        // URL is returned unchanged. For example, ?p=a&insts=x&fr=b becomes ?p=a&fr=b.
        if (uri.host != "search.weltalin.co.jp" || uri.getQueryParameter("insts") == null) return url

        // The query is rebuilt from scratch. queryParameterNames gives each name once, in order of
        // first appearance, and getQueryParameter returns only the first value, so repeated keys
        // keep one value. For example, ?a=1&a=2&insts=x becomes ?a=1.
        val builder = uri.buildUpon().clearQuery()
        uri.queryParameterNames.filter {
            it != "insts"
        }.forEach {
            builder.appendQueryParameter(it, uri.getQueryParameter(it))
        }

        // The path, fragment and scheme come from buildUpon unchanged; only the query is replaced.
        return builder.build().toString()
    }
}
