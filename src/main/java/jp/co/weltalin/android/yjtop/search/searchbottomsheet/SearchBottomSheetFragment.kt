/*
 * Runs a search bottom sheet: a MotionLayout sheet holding a WebView of search results and a list
 * of related words, driven by a view model. User input (taps, back press, WebView navigation, text
 * selection) goes to the view model. The fragment applies the view model's state and one-shot
 * events to the views, runs MotionLayout transitions and logs view and click beacons through the
 * screen module subject. The design pattern read in onViewCreated fixes which transition and
 * collapsed state id the sheet uses, and the tap handler, the transition listener and the event
 * collector all share those ids. Completed transitions report the expand state back to the view
 * model, and every collector runs only while the view is at least STARTED.
 */
package jp.co.weltalin.android.yjtop.search.searchbottomsheet

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.MotionLayout.TransitionListener
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.SoftInputHelper
import jp.co.weltalin.android.yjtop.databinding.FragmentSearchBottomSheetBinding
import jp.co.weltalin.android.yjtop.common.ui.actionmode.YJActionModeModule
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.MotionBottomSheetContainerView
import jp.co.weltalin.android.yjtop.follow.linklist.FollowLinkListDependencies
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class SearchBottomSheetFragment : Fragment(R.layout.fragment_search_bottom_sheet) {
    /**
     * Lazy because property initializers run in declaration order: an eager call here would read
     * viewModelFactory before it is assigned. It also defers reading activity until first use,
     * after attachment.
     */
    private val viewModel by lazy { viewModelFactory.create(activity) }
    private val viewModelFactory = SearchBottomSheetViewModelFactory()
    /**
     * Created eagerly with the fragment, so it exists before onAttach sets its parent screen.
     */
    private val screenModuleSubject = viewModelFactory.createScreenModuleSubject()

    /**
     * Lazy for the same ordering reason, and because requireActivity throws if the fragment is not
     * attached, so the first access must come after onAttach.
     */
    private val actionModeViewModel by lazy {
        actionModeViewModelFactory.viewModel(
            requireActivity().application,
            activity
        )
    }
    private val actionModeViewModelFactory = YJActionModeModule()

    private val followLinkListViewModel by lazy {
        FollowLinkListDependencies().provideViewModel(activity)
    }

    /**
     * Assigned near the end of view setup in onViewCreated. Click handlers, the transition
     * listener and the collectors all read views through this property, so they must only run
     * after that assignment.
     */
    var binding: FragmentSearchBottomSheetBinding by BindingDelegates.create(this)

    /**
     * Starts disabled. The transition listener enables it only when the sheet reaches the open
     * state, so a back press hides the sheet only while it is expanded and otherwise goes to other
     * callbacks.
     */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            viewModel.hide()
        }
    }

    /**
     * Its hide is called on the WebView at the start of every sheet transition.
     */
    var sheetStateTracker = SoftInputHelper()
        private set

    private val webViewClient = object : WebViewClient() {
        // Every link navigation is handed to the view model, and returning true stops the WebView
        // from loading it. The WebView therefore keeps its page until a SerpUrl event or an error
        // reload replaces it.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()

            viewModel.onNavigate(url, UrlClassifier(view.context))
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }

        // The progress callback below also calls onPageLoaded, so the view model can receive it
        // several times for one page.
        override fun onPageFinished(view: WebView, url: String) {
            viewModel.onPageLoaded()
        }

        // SSL errors are always cancelled, so the load fails rather than continuing.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        // Only main-frame failures count; a failed image or script leaves the page as is. Loading
        // about:blank clears the broken page behind the error view.
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (request != null && request.isForMainFrame) {
                view?.loadUrl("about:blank")
                viewModel.showError()
            }
        }
    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            // Fires on each progress update above the threshold, for example at 69, 80 and 100,
            // but not at 68. This adds repeats to the onPageFinished call.
            if (newProgress > 68) {
                viewModel.onPageLoaded()
            }
        }

        // Handles links that ask for a new window by routing their URL through the view model
        // instead. Returning false tells the WebView that no window was created. With no view, or
        // no usable URL, the default handling applies.
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            view?.run {
                // Resolve the link of the tapped element and open it in place of a new window
                val anchorMsg = handler?.obtainMessage()
                requestFocusNodeHref(anchorMsg)
                val hr = hitTestResult
                // For an image inside a link, the hit test's extra holds the image source, so the
                // anchor's URL is taken from the focus-node message data instead.
                val url = if (hr.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && anchorMsg?.data?.containsKey("url") == true) {
                    anchorMsg.data?.getString("url")
                } else {
                    // With no hit test extra there is nothing to open, so the default handling
                    // applies.
                    hr.extra ?: return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                }
                if (url.isNullOrBlank()) {
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                }

                viewModel.onNavigate(url, UrlClassifier(context))
                return false
            }
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent screen is set only when the host implements ScreenProvider; otherwise the
        // subject keeps whatever parent it had.
        if (context is ScreenProvider<*>) {
            screenModuleSubject.setParentScreen(context.getScreen())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view teardown, so the view model is cleared even when this fragment
        // instance survives and later gets a new view.
        viewModel.clear()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered against the view lifecycle, so the callback is removed when the view is
        // destroyed and added again with a new view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)

        val viewBinding = FragmentSearchBottomSheetBinding.bind(view)
        viewBinding.newWindowItem.ivEmptyState.setImageResource(R.drawable.icon_empty_clipboard)
        viewBinding.newWindowItem.tvEmptyState.text = getString(R.string.search_bottom_sheet_empty_view_text)
        viewBinding.newWindowItem.root.setOnClickListener {
            viewModel.onOpenNewWindowClick()
        }
        viewBinding.closeItem.ivEmptyState.setImageResource(R.drawable.icon_empty_trash)
        viewBinding.closeItem.tvEmptyState.text = getString(R.string.search_bottom_sheet_close_empty_view_text)
        viewBinding.closeItem.root.setOnClickListener {
            viewModel.onCloseClick()
        }

        viewBinding.hideButton.setOnClickListener {
            viewModel.hide()
        }

        viewBinding.iconView.setImageResource(R.drawable.icon_scanner_padding)

        binding = viewBinding
        val designPatternTransitionId: Int
        val collapsedId: Int
        // Read once per view creation; later changes to the design pattern in state do not switch
        // the transition. Any value other than A, B or C falls back to D.
        when (viewModel.state.value.designPattern) {
            SearchBottomSheetDesignPattern.PATTERN_A -> {
                designPatternTransitionId = R.id.design_pattern_a
                collapsedId = R.id.beginning_collapsed_A
            }
            SearchBottomSheetDesignPattern.PATTERN_B -> {
                designPatternTransitionId = R.id.design_pattern_b
                collapsedId = R.id.beginning_collapsed_B
            }
            SearchBottomSheetDesignPattern.PATTERN_C -> {
                designPatternTransitionId = R.id.design_pattern_c
                collapsedId = R.id.beginning_collapsed_C
            }
            else -> {
                designPatternTransitionId = R.id.design_pattern_d
                collapsedId = R.id.beginning_collapsed_D
            }
        }

        binding.motionLayout.getTransition(designPatternTransitionId).setEnabled(true)
        binding.motionLayout.scrollableView = binding.searchBottomSheetWebView

        binding.searchBottomSheetError.setOnClickRecoverErrorButtonListener {
            viewModel.refresh()
        }

        with(binding) {
            // A tap on the sheet contents logs a click, then toggles the sheet only when it is at
            // rest. For example, progress 0.02 runs to the end and 0.97 runs back to the start,
            // while 0.5 (mid-animation) returns false and does nothing. setTransition comes first
            // because transitionToState may have left another transition active.
            bottomSheetContainer.properties =
                MotionBottomSheetContainerView.Properties(
                motionLayout = motionLayout,
                bottomSheetAreaView = bottomSheetBackground,
                transitionTriggerView = sheetContents,
                doOnTransitionTriggerViewClick = {
                    screenModuleSubject.logClick(screenModuleSubject.getModule().beaconEvents.textEvent(viewModel.launchFrom, viewModel.seat))
                    val layout = binding.motionLayout
                    if (layout.progress < 0.05f) {
                        layout.setTransition(designPatternTransitionId)
                        layout.transitionToEnd()
                        true
                    } else if (layout.progress > 0.95f) {
                        layout.setTransition(designPatternTransitionId)
                        layout.transitionToStart()
                        true
                    } else {
                        false
                    }
                },
                getExpandState = { viewModel.state.value.expandState }
            )
            }

        setupWebView(binding.searchBottomSheetWebView)
        binding.searchBottomSheetList.adapter = SearchBottomSheetAdapter()

        // The listener captures the same transition and collapsed ids chosen above.
        binding.motionLayout.setTransitionListener(createTransitionListener(designPatternTransitionId, collapsedId))

        // repeatOnLifecycle cancels this collection when the view stops and restarts it on
        // STARTED. Reading state.value elsewhere shows state is a value-holding flow, so on
        // restart its latest value is applied again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    binding.startTextIfClipboard.visibility = if (state.launchType == SearchBottomSheetLaunchType.LAUNCH_CLIP_BOARD_TEXT) View.VISIBLE else View.GONE
                    binding.inputTextView.text = state.text
                    binding.searchBottomSheetError.visibility = if (state.error) View.VISIBLE else View.GONE
                    binding.skeletonScreen.visibility = if (state.isLoading) View.VISIBLE else View.GONE
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is SearchBottomSheetEvent.ExpandStateChanged -> {
                            val expandState = event.expandState
                            // The state still holds the current expand state, while the event
                            // carries the target. For example, HIDE to COLLAPSED animates in 180
                            // ms, and COLLAPSED to EXPANDED takes 240 ms.
                            val stateId = viewModel.state.value.expandState
                            // Moving between hidden and collapsed uses a shorter animation
                            var duration = 240
                            if (((stateId == BottomSheetExpandState.HIDE) && (expandState == BottomSheetExpandState.COLLAPSED)) ||
                                ((stateId == BottomSheetExpandState.COLLAPSED) && (expandState == BottomSheetExpandState.HIDE))
                            ) duration = 180
                            val transitionStateId = when (expandState) {
                                BottomSheetExpandState.COLLAPSED -> collapsedId
                                BottomSheetExpandState.EXPANDED -> R.id.open
                                BottomSheetExpandState.HIDE -> R.id.hide
                            }
                            binding.motionLayout.transitionToState(transitionStateId, duration)
                        }
                        is SearchBottomSheetEvent.RelatedSearchWordListUpdated -> {
                            // The list comes from state, not from the event. One view beacon is
                            // logged per item, so three words log indices 0, 1 and 2. The 400 ms
                            // delay suspends this collector, so later events wait until the
                            // refresh and scroll to top are done.
                            val list = viewModel.state.value.relatedWord
                            val adapter = binding.searchBottomSheetList.adapter as? SearchBottomSheetAdapter
                            adapter?.submitList(list)
                            for (index in list.indices) {
                                screenModuleSubject.logView(screenModuleSubject.getModule().paramEvents.suggestEvent(viewModel.launchFrom, viewModel.seat, index))
                            }
                            delay(400)
                            binding.searchBottomSheetList.adapter?.notifyDataSetChanged()
                            binding.searchBottomSheetList.scrollToPosition(0)
                        }
                        is SearchBottomSheetEvent.SerpUrl -> {
                            binding.searchBottomSheetWebView.loadUrl(event.url)
                        }
                        is SearchBottomSheetEvent.SearchBottomSheetEventWithData -> {
                            startBrowserActivity(event.data)
                            // The new-window click is logged only for events flagged with
                            // addReferrerData; the browser opens either way.
                            if (event.addReferrerData) {
                                screenModuleSubject.logClick(screenModuleSubject.getModule().beaconEvents.newWindowEvent(viewModel.launchFrom, viewModel.seat))
                            }
                        }
                        is SearchBottomSheetEvent.LaunchApp -> {
                            // If no activity can handle the intent, or launching it is refused,
                            // nothing happens and the user gets no feedback. The LaunchIntent
                            // branch behaves the same way.
                            try {
                                startActivity(event.intent)
                            } catch (e1: ActivityNotFoundException) {
                                // no-op
                            } catch (e2: SecurityException) {
                                // no-op
                            }
                        }
                        is SearchBottomSheetEvent.LaunchIntent -> {
                            try {
                                startActivity(event.intent)
                            } catch (e1: ActivityNotFoundException) {
                                // no-op
                            } catch (e2: SecurityException) {
                                // no-op
                            }
                        }
                        is SearchBottomSheetEvent.ToExpandStarted -> {
                            // Any open text-selection action mode is closed when the sheet starts
                            // moving toward expanded.
                            actionModeViewModel.requireCloseActionMode()
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.closeEvents.collect {
                    // Logs one close click for each close event.
                    screenModuleSubject.logClick(screenModuleSubject.getModule().beaconEvents.closeEvent(viewModel.launchFrom, viewModel.seat))
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.positionEvents.collect { position ->
                    screenModuleSubject.logClick(screenModuleSubject.getModule().beaconEvents.suggestEvent(viewModel.launchFrom, viewModel.seat, position))
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // drop(1) skips the first value each time collection starts, which for a flow
                // holding a current value is the value already present. This applies again after
                // every restart, so only new selections are forwarded.
                actionModeViewModel.selectedText.drop(1).collect {
                    viewModel.onSelectionTextChange(it)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                actionModeViewModel.selectionTextEventFlow.collect {
                    viewModel.onClipboardTextChange(it)
                }
            }
        }
    }

    /**
     * Completion of the open, collapsed or hide state reports the matching expand state to the
     * view model and sets whether back press is handled. Completion at any other state id is
     * ignored. After opening, the design-pattern transition is set again so later taps and drags
     * use it, and the list is refreshed and scrolled to top.
     */
    fun createTransitionListener(designPatternTransitionId: Int, collapsedId: Int) : TransitionListener {
        return object : TransitionListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                if (currentId == R.id.open) {
                    viewModel.onExpandStateChanged(BottomSheetExpandState.EXPANDED)
                    motionLayout?.setTransition(designPatternTransitionId)
                    backPressedCallback.isEnabled = true
                    binding.searchBottomSheetList.adapter?.notifyDataSetChanged()
                    binding.searchBottomSheetList.scrollToPosition(0)
                    val screen = screenModuleSubject.getModule()
                    screenModuleSubject.logView(screen.paramEvents.textEvent(viewModel.launchFrom, viewModel.seat))
                    screenModuleSubject.logView(screen.paramEvents.closeEvent(viewModel.launchFrom, viewModel.seat))
                    screenModuleSubject.logView(screen.paramEvents.newWindowEvent(viewModel.launchFrom, viewModel.seat))
                } else if (currentId == collapsedId) {
                    viewModel.onExpandStateChanged(BottomSheetExpandState.COLLAPSED)
                    backPressedCallback.isEnabled = false
                    val screen = screenModuleSubject.getModule()
                    screenModuleSubject.logView(screen.paramEvents.textEvent(viewModel.launchFrom, viewModel.seat))
                } else if (currentId == R.id.hide) {
                    viewModel.onExpandStateChanged(BottomSheetExpandState.HIDE)
                    backPressedCallback.isEnabled = false
                }
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
                // Every transition start hides the WebView's soft input and clears the follow link
                // list state, whatever the direction.
                sheetStateTracker.hide(binding.searchBottomSheetWebView)
                followLinkListViewModel.clearState()

                // Only notify when a transition towards or away from the expanded state begins while not expanded
                if (viewModel.state.value.expandState != BottomSheetExpandState.EXPANDED &&
                    (startId == R.id.open || endId == R.id.open)
                ) viewModel.onToExpandStarted()
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {
            }
        }
    }

    /**
     * The fragment's own clients are set after the shared setup, so they replace any clients that
     * setup may install.
     */
    fun setupWebView(webView: WebView) {
        SearchBottomSheetWebViewSetup.setup(requireActivity(), webView)
        webView.webChromeClient = webChromeClient
        webView.webViewClient = webViewClient
    }

    private fun startBrowserActivity(url: String) {
        // When hosted by BrowserActivity, the sheet is hidden before the new browser page opens.
        activity?.let { if (it is BrowserActivity) viewModel.hide() }

        // Without an attached activity no browser is started. The intent is launched as a new
        // task.
        val ctx = activity ?: return
        val intent = BrowserIntents.createIntent(ctx, url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity?.startActivity(intent)
    }

    companion object
}
