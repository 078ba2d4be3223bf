/*
 * Hosts an instant-search bottom sheet built on a MotionLayout that moves among hidden, collapsed
 * and expanded states, with a WebView for results and a suggestion list. The view model drives the
 * sheet. Its flows are collected only while the view is at least STARTED, and they request sheet
 * states, result pages to load, new windows to open and log events. The transition listener
 * reports each settled state back to the view model. The collapsed height comes from the view
 * model's design pattern, read once when the view is created, and links tapped inside the WebView
 * open as a new browser window instead.
 */
package jp.co.weltalin.android.yjtop.search.newinstantsearch

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import databinding.FragmentBottomSheetInstantSearchBinding
import databinding.LayoutInstantSearchBinding
import host.LinkTextHost
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.AutoClearedValues
import jp.co.weltalin.android.yjtop.common.BottomSheetController
import jp.co.weltalin.android.yjtop.pacific.instantsearch.InstantSearchWebViewHelper
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.newinstantsearch.NewInstantSearchScreenModule
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import screenmodule.ScreenModuleProvider

class NewInstantSearchFragment : Fragment(R.layout.fragment_bottom_sheet_instant_search) {

    /**
     * The same factory supplies both the view model and the beacon provider below.
     */
    private val viewModelFactory = NewInstantSearchViewModelFactory()

    /**
     * Built on first use from the host activity. Before the fragment is attached, activity is null
     * and that null is what the factory receives, so the view model should only be read after
     * attachment.
     */
    private val viewModel: NewInstantSearchViewModel by lazy {
        viewModelFactory.create(activity)
    }

    /**
     * Sends every beacon in this fragment. It only gets a module source in onAttach, and only when
     * the host is a LinkTextHost.
     */
    private val screenModuleProvider: ScreenModuleProvider<NewInstantSearchScreenModule> =
        viewModelFactory.createScreenModuleProvider()

    /**
     * A host that is not a LinkTextHost is skipped without error, and the provider stays
     * unattached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? LinkTextHost)?.let {
            screenModuleProvider.attach(it.moduleSource)
        }
    }

    /**
     * The view model lives as long as the fragment, which outlives its view, so the view model's
     * state is reset whenever the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.resetState()
    }

    /**
     * Both bindings are auto-cleared with the view, so they may only be read between onViewCreated
     * and onDestroyView. Every listener and collector below runs inside that window.
     */
    var binding: LayoutInstantSearchBinding by AutoClearedValues.autoCleared(this)
    var rootBinding: FragmentBottomSheetInstantSearchBinding by AutoClearedValues.autoCleared(this)

    /**
     * Starts disabled so system back behaves normally. The transition listener enables it only
     * when the sheet settles at show, and while enabled, back hides the sheet.
     */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            viewModel.hideBottomSheet()
        }
    }

    /**
     * Receives the WebView again at the start of every transition.
     */
    val bottomSheetController = BottomSheetController()

    /**
     * transitionId and collapseStateId come from the design pattern chosen in onViewCreated.
     * collapseStateId is matched as a settled state id, and transitionId is reselected after a
     * full show.
     */
    fun createTransitionListener(transitionId: Int, collapseStateId: Int) =
        object : MotionLayout.TransitionListener {
            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) = Unit

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}

            @SuppressLint("NotifyDataSetChanged")
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // Only the three states the sheet can rest in are handled; any other completed id
                // is ignored.
                when (currentId) {
                    R.id.show -> {
                        viewModel.onTransactionChanged(BottomSheetTransactionState.EXPANDED)

                        // After the sheet reaches show, the pattern's hidden-to-collapsed
                        // transition becomes the active transition again.
                        motionLayout?.setTransition(transitionId)

                        // Back should hide the sheet only while it is expanded; the collapse and
                        // hide branches disable the callback again.
                        backPressedCallback.isEnabled = true

                        binding.suggestList.adapter?.run {
                            L0()
                        }
                        binding.suggestList.n1(0)

                        // Each expansion sends three click beacons, for the text, close and
                        // new-window links, all tagged with launchFrom and seat.
                        screenModuleProvider.sendClickBeacon(
                            screenModuleProvider.module.clickBeaconFactory.logText(
                                viewModel.launchFrom,
                                viewModel.seat
                            )
                        )
                        screenModuleProvider.sendClickBeacon(
                            screenModuleProvider.module.clickBeaconFactory.logClose(
                                viewModel.launchFrom,
                                viewModel.seat
                            )
                        )
                        screenModuleProvider.sendClickBeacon(
                            screenModuleProvider.module.clickBeaconFactory.logNewWindow(
                                viewModel.launchFrom,
                                viewModel.seat
                            )
                        )
                    }
                    // The id depends on the pattern; for example, PATTERN_B settles at
                    // collapse_10.
                    collapseStateId -> {
                        viewModel.onTransactionChanged(BottomSheetTransactionState.COLLAPSED)

                        backPressedCallback.isEnabled = false

                        // Only the text beacon is sent when the sheet collapses.
                        screenModuleProvider.sendClickBeacon(
                            screenModuleProvider.module.clickBeaconFactory.logText(
                                viewModel.launchFrom,
                                viewModel.seat
                            )
                        )
                    }
                    R.id.hide -> {
                        viewModel.onTransactionChanged(BottomSheetTransactionState.HIDE)

                        backPressedCallback.isEnabled = false
                    }
                }
            }

            // Runs before the move. The WebView is rebound to the controller, then expansion start
            // is reported if the target is show, or if the sheet was launched from either
            // link-text type, whatever the target.
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
                bottomSheetController.bindWebView(binding.instantSearchWebView)

                if (endId == R.id.show ||
                    viewModel.state.value.launchType == InstantSearchLaunchType.LAUNCH_UNIT_LINK_TEXT ||
                    viewModel.state.value.launchType == InstantSearchLaunchType.LAUNCH_DIRECT_LINK_TEXT
                ) {
                    viewModel.onToExpandStarted()
                }
            }
        }

    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun onResume() {
        super.onResume()

        // Added on resume and removed in onPause, so every add is paired with a remove.
        scrollChangedListener?.let(binding.root.viewTreeObserver::addOnScrollChangedListener)
    }

    override fun onPause() {
        super.onPause()

        scrollChangedListener?.let(binding.root.viewTreeObserver::removeOnScrollChangedListener)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed and registered again for the next view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)

        // The root binding is bound first. Its included motionInstantSearch layout receives the
        // view model and the view lifecycle owner for data binding, then is stored as binding.
        rootBinding = FragmentBottomSheetInstantSearchBinding.bind(view).apply {
            motionInstantSearch.apply {
                viewModel = this@NewInstantSearchFragment.viewModel
                lifecycleOwner = viewLifecycleOwner
            }.let {
                binding = it
            }
        }

        // Picks the hidden-to-collapsed transition and the collapsed state for the pattern; for
        // example, PATTERN_C gives hidden_to_collapsed_12 and collapse_12. For any other pattern
        // the method returns here, so no WebView setup, listener or collector is wired.
        val (transitionId, collapseStateId) = when (viewModel.state.value.pattern) {
            InstantSearchDesignPattern.PATTERN_A -> R.id.hidden_to_collapsed_8 to R.id.collapse_8
            InstantSearchDesignPattern.PATTERN_B -> R.id.hidden_to_collapsed_10 to R.id.collapse_10
            InstantSearchDesignPattern.PATTERN_C -> R.id.hidden_to_collapsed_12 to R.id.collapse_12
            InstantSearchDesignPattern.PATTERN_D -> R.id.hidden_to_collapsed_14 to R.id.collapse_14
            else -> return
        }.apply {
            binding.motionLayout.m0(first).apply {
                F(true)
            }
        }

        binding.motionLayout.setWebView(binding.instantSearchWebView)

        // The container view gets the motion layout, background and text touch area, plus a lambda
        // that reports whether a touch on the sheet was consumed.
        rootBinding.root.properties = NewInstantSearchContainerView.ContainerViewProperties(
            viewModel,
            binding.motionLayout,
            binding.bottomSheetBackground,
            binding.textTouchArea,
            {
                // Every call logs an expand view beacon first, even when the touch is then left
                // unhandled.
                screenModuleProvider.sendViewBeacon(
                    screenModuleProvider.module.viewBeaconFactory.logExpandView(
                        viewModel.launchFrom,
                        viewModel.seat
                    )
                )

                binding.motionLayout.run {
                    setTransition(transitionId)

                    // Only a sheet resting at either end reacts to the touch
                    val handled = when {
                        // With progress 0.02 the sheet is at the start of transitionId and A0
                        // runs; with 0.97 it is at the end and C0 runs. At 0.5 neither runs and
                        // false is returned.
                        progress < 0.05f -> {
                            A0()
                            true
                        }
                        progress > 0.95f -> {
                            C0()
                            true
                        }
                        else -> false
                    }

                    handled
                }
            }
        )

        // Both clients are installed here, before any URL can arrive from serpUrlFlow.
        binding.instantSearchWebView.run {
            onCreateWebView(this)
        }

        binding.suggestList.run {
            val suggestFlow = viewModel.relatedWordsLoadedFlow
            adapter = InstantSearchSuggestAdapter(viewLifecycleOwner, viewModel).also { adapter ->
                viewLifecycleOwner.lifecycleScope.launch {
                    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        // Each load replaces the adapter's list and sends one click beacon per
                        // suggestion with its index, so three suggestions send indices 0, 1 and 2.
                        suggestFlow.collect {
                            val searchSuggestList = viewModel.state.value.relatedWords.searchSuggestList

                            adapter.setSuggestList(searchSuggestList)

                            searchSuggestList.forEachIndexed { index, _ ->
                                screenModuleProvider.sendClickBeacon(
                                    screenModuleProvider.module.clickBeaconFactory.logSuggest(
                                        viewModel.launchFrom,
                                        viewModel.seat,
                                        index
                                    )
                                )
                            }

                            // collect handles emissions one at a time, so a later load is only
                            // processed after this 400 ms wait and the refresh that follows it.
                            delay(400L)

                            binding.suggestList.adapter?.L0()
                            binding.suggestList.n1(0)
                        }
                    }
                }
            }
        }

        // Set after touch handling and the WebView are ready, using the ids chosen for the
        // pattern.
        binding.motionLayout.setTransitionListener(createTransitionListener(transitionId, collapseStateId))

        val transactionFlow = viewModel.transactionFlow
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                transactionFlow.collect {
                    // This is the state before the move, compared with the requested one; for
                    // example, COLLAPSED to HIDE takes 180 ms, while COLLAPSED to EXPANDED takes
                    // 240 ms.
                    val currentState = viewModel.state.value.transactionState

                    // Moves between hidden and collapsed animate faster than the others
                    val duration = when {
                        currentState == BottomSheetTransactionState.HIDE && it == BottomSheetTransactionState.COLLAPSED -> 180
                        currentState == BottomSheetTransactionState.COLLAPSED && it == BottomSheetTransactionState.HIDE -> 180
                        else -> 240
                    }

                    // The when has no else, so it must cover every state; a new state value would
                    // fail to compile here until it is mapped.
                    val animeId = when (it) {
                        BottomSheetTransactionState.EXPANDED -> R.id.show
                        BottomSheetTransactionState.COLLAPSED -> collapseStateId
                        BottomSheetTransactionState.HIDE -> R.id.hide
                    }

                    binding.motionLayout.setTransitionDuration(duration)
                    binding.motionLayout.D0(animeId)
                }
            }
        }

        val openPageUrlFlow = viewModel.serpUrlFlow
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                openPageUrlFlow.collect {
                    // Result URLs load inside the sheet's WebView, unlike tapped links, which go
                    // to a new window.
                    binding.instantSearchWebView.loadUrl(it)
                }
            }
        }

        val openWindowUrlFlow = viewModel.openWindowUrlFlow
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                openWindowUrlFlow.collect {
                    // The URL is opened first, then a new-window view beacon is logged.
                    openUrlInNewWindow(it)

                    screenModuleProvider.sendViewBeacon(
                        screenModuleProvider.module.viewBeaconFactory.logNewWindowView(
                            viewModel.launchFrom,
                            viewModel.seat
                        )
                    )
                }
            }
        }

        val closeFlow = viewModel.closeFlow
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each close event only logs a view beacon here.
                closeFlow.collect { _ ->
                    screenModuleProvider.sendViewBeacon(
                        screenModuleProvider.module.viewBeaconFactory.logCloseView(
                            viewModel.launchFrom,
                            viewModel.seat
                        )
                    )
                }
            }
        }

        val suggestPositionFlow = viewModel.suggestPositionFlow
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // One suggestion view beacon is logged for each position emitted.
                suggestPositionFlow.collect {
                    screenModuleProvider.sendViewBeacon(
                        screenModuleProvider.module.viewBeaconFactory.logSuggestView(
                            viewModel.launchFrom,
                            viewModel.seat,
                            it
                        )
                    )
                }
            }
        }
    }

    /**
     * Helper setup runs first, then both clients are assigned, so they replace any clients the
     * helper may have set.
     */
    fun onCreateWebView(webView: WebView) {
        InstantSearchWebViewHelper.setup(requireActivity(), webView)

        webView.webChromeClient = webChromeClient
        webView.webViewClient = webViewClient
    }

    val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Any certificate error cancels the load instead of continuing.
            handler.cancel()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }

        // Links are opened in a new browser window instead of inside the sheet
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            openUrlInNewWindow(url)

            // Returning true keeps the WebView from navigating itself after the new window is
            // requested.
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Finishing a page clears the view model's transient state, as does progress above 70
            // in the chrome client, so whichever happens first clears it.
            viewModel.clearTransientState()
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
        }
    }

    val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // The check is strict: progress 70 does nothing, while 71 clears.
            if (newProgress > 70) {
                viewModel.clearTransientState()
            }
        }
    }

    /**
     * Inside BrowserActivity the sheet is hidden first; other hosts keep it as it is. With no
     * activity attached, no intent is built and nothing starts.
     */
    private fun openUrlInNewWindow(url: String) {
        if (activity is BrowserActivity) {
            viewModel.hideBottomSheet()
        }

        activity?.let { context ->
            BrowserIntents
                .createOpenNewWindowIntent(context, url)
                .also {
                    // The new-window intent is always started with FLAG_ACTIVITY_NEW_TASK added.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        }?.run {
            activity?.startActivity(this)
        }
    }

    companion object
}
