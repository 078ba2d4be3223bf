/*
 * Shows web pages in a bottom sheet laid over the follow screen, and turns taps in those pages
 * into browser, article, login or app launches. A FollowEvent.OpenBottomSheet from FollowViewModel
 * goes to expandBottomSheet on the sheet's view model. That view model answers through its event
 * flow, and the fragment turns those events into MotionLayout transitions, WebView loads or
 * activity starts. When a transition completes, the listener writes the reached expand state back
 * to the view model, turns the back handler on or off and, on close, blanks the page. The WebView
 * reference exists from onViewCreated until the view lifecycle is destroyed, so every later use
 * goes through a null check.
 */
package jp.co.weltalin.android.yjtop.follow.bottomsheet

import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.MotionBottomSheetContainerView
import jp.co.weltalin.android.yjtop.databinding.FragmentFollowBottomSheetBinding
import jp.co.weltalin.android.yjtop.domain.auth.LoginListener
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.scheme.LaunchFrom
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import jp.co.weltalin.android.yjtop.follow.FollowEvent
import jp.co.weltalin.android.yjtop.follow.FollowViewModel
import jp.co.weltalin.android.yjtop.follow.FollowViewModelFactory
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetWebViewSetup
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowBottomSheetLog
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import kotlinx.coroutines.launch

class FollowBottomSheetFragment : Fragment(R.layout.fragment_follow_bottom_sheet) {

    /**
     * Assigned near the end of onViewCreated's setup. The collectors and the transition listener
     * reach the views through this property, not through the local binding.
     */
    var binding: FragmentFollowBottomSheetBinding by BindingDelegates.of(this)
    /**
     * Set in onViewCreated and cleared in the view-lifecycle onDestroy observer. Login callbacks
     * and transition completions that run after that see null and skip their WebView calls.
     */
    var webView: WebView? = null

    private val viewModelFactory: FollowBottomSheetViewModelFactory = FollowBottomSheetViewModelFactory()

    /**
     * Built on first access from the nullable activity. The first access comes from onResume or a
     * view callback, so the fragment is attached by then.
     */
    private val bottomSheetViewModel: FollowBottomSheetViewModel by lazy {
        viewModelFactory.create(activity)
    }
    /**
     * requireActivity throws when detached, so the first read must happen while the fragment is
     * attached.
     */
    private val followViewModel: FollowViewModel by lazy {
        FollowViewModelFactory().create(requireActivity())
    }
    /**
     * Used to start login for OpenDoneUrl events and to announce a successful login.
     */
    private val authRepository: LoginService by lazy {
        FollowViewModelFactory().createLoginService()
    }

    /**
     * Starts disabled. The transition listener enables it only when the open state is reached and
     * disables it at close, so back presses reach other handlers while the sheet is hidden.
     */
    val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            bottomSheetViewModel.hideBottomSheet()
        }
    }
    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) = Unit
        // onProgressChanged below also calls resetState, so one load can reset the state more than
        // once.
        override fun onPageFinished(view: WebView, url: String) {
            bottomSheetViewModel.resetState()
        }

        // Only main-frame failures count; a failed image or script leaves the page in place. The
        // page is replaced with about:blank and the error shown depends on connectivity. If the
        // fragment has no context, no error state is set.
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (request != null && request.isForMainFrame) {
                view?.loadUrl("about:blank")
                context?.let { bottomSheetViewModel.showError(ClientInfoProvider.isConnected(it)) }
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // Any HTTP error status on the main frame gets the same handling as a network failure.
            super.onReceivedHttpError(view, request, errorResponse)
            if (request != null && request.isForMainFrame) {
                view?.loadUrl("about:blank")
                context?.let { bottomSheetViewModel.showError(ClientInfoProvider.isConnected(it)) }
            }
        }

        // Every certificate error cancels the request. This method sets no error state of its own.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        // Returning true means the WebView never follows a link by itself. Every URL goes to the
        // view model, and a page changes only through a loadUrl call in this fragment, such as one
        // made for a LoadSerp event.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            bottomSheetViewModel.navigate(request.url.toString(), UrlClassifier(view.context))
            return true
        }
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Treat the page as loaded once most of it has arrived
            if (newProgress > 68) {
                bottomSheetViewModel.resetState()
            }
        }

        // Handles window.open and target="_blank". For an image inside a link, hitTestResult.extra
        // holds the image source, so the link's href comes from the "url" entry that
        // requestFocusNodeHref puts in the message. Any other hit uses extra. If a URL is found,
        // it is routed like a normal tap and false is returned, so no new window is made.
        // Otherwise the default handling applies.
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            view?.let {
                val newUrlMsg = it.handler?.obtainMessage()
                view.requestFocusNodeHref(newUrlMsg)
                val url = if (view.hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && newUrlMsg != null && newUrlMsg.data?.containsKey("url") == true) {
                    newUrlMsg.data?.getString("url")
                } else {
                    view.hitTestResult.extra
                }

                if (!url.isNullOrBlank()) {
                    bottomSheetViewModel.navigate(url, UrlClassifier(view.context))
                    return false
                }
            }
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }
    }

    private fun openInNewWindow(url: String) {
        if (!URLUtil.isNetworkUrl(url)) return

        val replacedUrl = url.replace("&insts=1", "")
        val intent = BrowserIntents.createIntent(activity ?: return, replacedUrl).putExtra(BrowserActivity.EXTRA_FORCE_NEW_TAB, true)
        activity?.startActivity(intent)
    }

    private fun openArticleDetail(contentId: String, serviceId: String, isVideo: Boolean, url: String?) {
        // The URL is marked visited before the article screen opens. A null or empty URL skips the
        // marking but the screen still opens.
        if (!url.isNullOrEmpty()) VisitedList.getInstance().add(VisitedList.toKey(url))
        startActivity(
            ArticleDetailActivity.createIntent(
                requireActivity(), contentId, serviceId, "", StayingTimeLog.Origin.OTHER.value, isVideo, null
            )
        )
    }

    /**
     * Keeps a reference to the fragment until login ends. The event is cast to OpenDoneUrl, which
     * holds because it is only built in the OpenDoneUrl branch; any other event would throw
     * ClassCastException.
     */
    private class LoginSuccessCallback(
        private val fragment: FollowBottomSheetFragment,
        private val event: FollowBottomSheetEvent
    ) : LoginListener() {
        override fun onLoginSuccess(loginType: SSOLoginTypeDetail, serviceUrl: String?) {
            super.onLoginSuccess(loginType, serviceUrl)
            ServiceLogger2.send(FollowBottomSheetLog.login())

            // After login, the current sheet URL is reloaded so the page reflects the new session.
            // The event's URL then opens in the browser.
            fragment.authRepository.notifyLoginUpdate()
            val url = fragment.bottomSheetViewModel.state.value.url
            if (URLUtil.isNetworkUrl(url)) {
                fragment.webView?.loadUrl(url)
            }
            fragment.openInNewWindow((event as FollowBottomSheetEvent.OpenDoneUrl).url)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so cookie changes made while another screen was in front reach the
        // sheet.
        bottomSheetViewModel.updateCookieIfChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to the view lifecycle, so the callback is removed when the view is destroyed and
        // is not added twice when the view is recreated.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)

        val binding = FragmentFollowBottomSheetBinding.bind(view)

        binding.openNewWindowButton.run {
            ivEmptyState.setImageResource(R.drawable.ic_empty_horo)
            tvEmptyState.text = getString(R.string.follow_empty_state_title)
            root.setOnClickListener {
                bottomSheetViewModel.onOpenNewWindowClick()
            }
        }
        binding.closeButton.run {
            ivEmptyState.setImageResource(R.drawable.ic_empty_close)
            tvEmptyState.text = getString(R.string.follow_empty_state_description)
            root.setOnClickListener {
                bottomSheetViewModel.hideBottomSheet()
            }
        }
        binding.closeArea.setOnClickListener {
            bottomSheetViewModel.hideBottomSheet()
        }
        // Stored only after the click listeners are set. Code after this line uses the property.
        this.binding = binding

        // Disposes the error composition together with the fragment's view tree, not with the
        // window.
        this.binding.followBottomSheetError.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        this.binding.motionLayout.getTransition(R.id.close_transition).setEnabled(true)
        this.binding.motionLayout.scrollableView = this.binding.followBottomSheetWebView
        // Recovery from the error view goes through the view model's cookie update rather than
        // reloading the WebView directly.
        this.binding.followBottomSheetError.setOnClickRecoverErrorButton {
            bottomSheetViewModel.updateNCookie()
        }

        this.binding.transitionImage.setImage(R.drawable.img_media_bottomsheet_transition)
        // The last lambda reads expandState each time it is called, so the container sees the
        // current state, not the one at setup.
        this.binding.bottomSheetContainer.properties = MotionBottomSheetContainerView.Properties(
            this.binding.motionLayout,
            this.binding.bottomSheetBackground,
            null,
            { false },
            { bottomSheetViewModel.state.value.expandState }
        )
        // The clients are assigned after the shared setup, so these two replace any that the setup
        // installed.
        webView = this.binding.followBottomSheetWebView.apply {
            SearchBottomSheetWebViewSetup.setup(requireActivity(), this)
            webViewClient = this@FollowBottomSheetFragment.webViewClient
            webChromeClient = this@FollowBottomSheetFragment.webChromeClient
        }
        this.binding.motionLayout.setTransitionListener(createTransitionListener())

        // Runs when the view is destroyed, not the fragment. The WebView is stopped and destroyed,
        // then nulled so later callbacks skip it.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                bottomSheetViewModel.clear()
                webView?.run {
                    stopLoading()
                    destroy()
                }
                webView = null
            }
        })

        val stateFlow = bottomSheetViewModel.state
        val stateOwner = viewLifecycleOwner
        val minState = Lifecycle.State.STARTED
        // Collection stops below STARTED and begins again on each start. The error view shows
        // exactly while errorUiState is non-null, and the skeleton follows isExpanded.
        stateOwner.lifecycleScope.launch {
            stateOwner.repeatOnLifecycle(minState) {
                stateFlow.collect { state ->
                    this@FollowBottomSheetFragment.binding.followBottomSheetError.isVisible = state.errorUiState != null
                    this@FollowBottomSheetFragment.binding.skeletonScreen.isVisible = state.isExpanded
                }
            }
        }

        val eventFlow = bottomSheetViewModel.events
        val eventOwner = viewLifecycleOwner
        eventOwner.lifecycleScope.launch {
            eventOwner.repeatOnLifecycle(minState) {
                eventFlow.collect { event ->
                    when (event) {
                        is FollowBottomSheetEvent.ExpandStateChanged -> {
                            // Only EXPANDED and HIDE map to MotionLayout states; any other value
                            // leaves the layout as it is. The reached state comes back through the
                            // transition listener.
                            val id = when (event.state) {
                                BottomSheetExpandState.EXPANDED -> R.id.open
                                BottomSheetExpandState.HIDE -> R.id.close
                                else -> null
                            }
                            if (id != null) {
                                this@FollowBottomSheetFragment.binding.motionLayout.transitionToState(id)
                            }
                        }
                        is FollowBottomSheetEvent.LoadSerp -> {
                            // Non-network URLs, such as javascript: or an empty string, are never
                            // loaded.
                            if (URLUtil.isNetworkUrl(event.url)) {
                                webView?.loadUrl(event.url)
                            }
                        }
                        is FollowBottomSheetEvent.ShowError -> {
                            this@FollowBottomSheetFragment.binding.followBottomSheetError.setErrorUiState(event.errorUiState)
                        }
                        is FollowBottomSheetEvent.OpenUrl -> {
                            openInNewWindow(event.url)
                        }
                        is FollowBottomSheetEvent.OpenWebPage -> {
                            openArticleDetail(event.contentId, event.serviceId, event.isVideo, event.url)
                        }
                        is FollowBottomSheetEvent.OpenDoneUrl -> {
                            // Starts login with request code 1. The event URL opens only from the
                            // success callback, so a cancelled or failed login opens nothing.
                            authRepository.startLoginFromFragment(
                                this@FollowBottomSheetFragment,
                                1,
                                LoginSuccessCallback(this@FollowBottomSheetFragment, event)
                            )
                        }
                        is FollowBottomSheetEvent.LaunchApp -> {
                            // If no app can handle the intent, or the launch is not permitted, the
                            // failure is ignored and no fallback page opens.
                            try {
                                startActivity(event.intent)
                            } catch (e: ActivityNotFoundException) {
                            } catch (e: SecurityException) {
                            }
                        }
                    }
                }
            }
        }

        val followEventFlow = followViewModel.uiEvents
        val followEventOwner = viewLifecycleOwner
        followEventOwner.lifecycleScope.launch {
            followEventOwner.repeatOnLifecycle(minState) {
                followEventFlow.collect { event ->
                    if (event is FollowEvent.OpenBottomSheet) {
                        bottomSheetViewModel.expandBottomSheet(event.content.url, event.content.title, LaunchFrom.FOLLOW)
                        // The follow page's viewable tracking stops once expansion is requested. It
                        // starts again from the transition listener when the close state is reached.
                        followViewModel.stopViewable()
                    }
                }
            }
        }
    }

    /**
     * Only completions matter here. Start, change and trigger callbacks do nothing.
     */
    fun createTransitionListener(): MotionLayout.TransitionListener {
        return object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) = Unit

            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) = Unit

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                when (currentId) {
                    R.id.open -> {
                        bottomSheetViewModel.setExpandState(BottomSheetExpandState.EXPANDED)
                        onBackPressedCallback.isEnabled = true
                    }
                    // At close, the page is stopped and blanked so the old content is not shown
                    // when the sheet opens next. The close log uses serviceLogParams as they are
                    // at that moment. startViewable pairs with the stopViewable call made when
                    // expansion was requested.
                    R.id.close -> {
                        bottomSheetViewModel.setExpandState(BottomSheetExpandState.HIDE)
                        onBackPressedCallback.isEnabled = false
                        webView?.stopLoading()
                        webView?.loadUrl("about:blank")
                        ServiceLogger2.send(FollowBottomSheetLog.closeBottomSheet(bottomSheetViewModel.state.value.serviceLogParams))
                        followViewModel.startViewable()
                    }
                }
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) = Unit
        }
    }

    companion object
}
