/*
 * Hosts the camera search screen: a live CameraX preview for taking or choosing a photo, and a
 * result view that shows the search result in a WebView and a list. The fragment sends clicks and
 * lifecycle changes to a CameraSearchViewModel, then reacts to its uiState and events flows by
 * moving between two MotionLayouts, binding or releasing the camera, and loading HTML or URLs.
 * Display mode runs SHOOTING → TRANSITION → SHOOTING or RESULT, and the back handler, resume logic
 * and transition listeners all branch on it. Permission, torch and front or back camera state live
 * in the view model; the fragment keeps only the CameraX provider and control.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import androidx.camera.lifecycle.ProcessCameraProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.databinding.CameraSearchResultBinding
import jp.co.weltalin.android.yjtop.databinding.FragmentCameraSearchBinding
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.CameraSearchScreen
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.CameraSearchErrorDialogFragment
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.FileSizeTooLargeErrorDialogFragment
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.TorchNotAvailableErrorDialogFragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.WebSettingsHelper
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.others.BarcodeReaderActivity
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.concurrent.futures.await
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

class CameraSearchFragment : Fragment(R.layout.fragment_camera_search) {

    //region Root Variables

    private val viewModelHolder: CameraSearchViewModelFactory = DefaultCameraSearchViewModelFactory()
    /**
     * Built on first access with the activity of that moment, so it must not be touched before the
     * fragment is attached; onViewCreated is the first place that reads it.
     */
    private val viewModel: CameraSearchViewModel by lazy { createViewModel() }
    /**
     * Built at construction time, but it is only bound to a screen in onAttach, and only when the
     * host activity is a ScreenProvider.
     */
    private val eventTracker: ServiceLogger2<CameraSearchScreen> = viewModelHolder.serviceLogger()

    private var binding: FragmentCameraSearchBinding by BindingDelegates.of(this)

    /**
     * Assigned in onViewCreated; every method that touches the result views before then would
     * throw.
     */
    private lateinit var resultViewBinding: CameraSearchResultBinding

    /**
     * Control of the camera from the last successful bind; it stays null until startCamera binds
     * once, so torch calls before that do nothing.
     */
    private var cameraControl: CameraControl? = null
    /**
     * Cached so releaseCamera can unbind without fetching the provider again; before the first
     * startCamera it is null and releasing only clears the modal.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    // endregion

    // region Root Functions

    private fun createViewModel(): CameraSearchViewModel = viewModelHolder.createViewModel(activity)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ScreenProvider<*>) {
            eventTracker.bind(context)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentCameraSearchBinding.bind(view)

        binding.closeButton.setOnClickListener(::onBackButtonClick)
        binding.toggleCameraButton.setOnClickListener(::onRetakeClick)
        binding.torchButton.setOnClickListener(::onFlashClick)
        binding.takePhotoButton.setOnClickListener(::onGalleryClick)
        binding.tutorialCloseButton.setOnClickListener(::onSettingsClick)
        binding.selectImageButton.setOnClickListener(::onHistoryClick)
        binding.helpButton.setOnClickListener(::onHelpClick)
        binding.barcodeButton.setOnClickListener(::onBarcodeClick)

        // The result views are bound from the same root as the shooting views, so both layouts
        // live in one fragment layout and are swapped by MotionLayout transitions.
        resultViewBinding = CameraSearchResultBinding.bind(binding.root).apply {
            reselectImageButton.setOnClickListener(::onModeSwitchClick)
            retakeButton.setOnClickListener(::onSearchClick)
            backToCameraButton.setOnClickListener(::onPrimaryButtonClick)
            openBrowserButton.setOnClickListener(::onOpenResultClick)
            homeButton.setOnClickListener(::onCloseClick)
        }

        val shootingLayout = binding.cameraSearch
        val cameraSearchResultMotionLayout = resultViewBinding.cameraSearchResultMotionLayout

        setupResultWebView()

        val resultAdapter = ResultAdapter()

        resultViewBinding.resultRecyclerView.apply {
            // Animations are turned off because the list is fully refreshed with
            // notifyDataSetChanged on every state emission.
            itemAnimator = null
            adapter = resultAdapter
        }

        viewModel.run {
            // When the screen is opened from the browser with an image, the stored result URL is
            // loaded at once and no camera permission is requested; a null URL leaves the WebView
            // empty.
            if (uiState.value.isFromBrowserWithImage) {
                uiState.value.resultUrl?.let { resultViewBinding.cameraSearchResultWebView.loadUrl(it) }
            } else {
                requestPermission()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    resultAdapter.update(state)
                    // Runs on every uiState emission, even when only unrelated fields changed.
                    refreshResultList()
                    // A failed search shows the error dialog once (the error is then set back to
                    // Unknown); closing it returns to the shooting view.
                    if (state.errorMessage != null && state.errorMessage != CameraSearchError.Unknown) {
                        viewModel.clearErrorMessage()
                        // The close listener is registered for the view lifecycle, so closing the
                        // error dialog starts the transition back to the shooting view.
                        CameraSearchErrorDialogFragment.registerCloseListener(parentFragmentManager, viewLifecycleOwner) {
                            viewModel.emitTransitionToShootingViewEvent()
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collected only while RESUMED, so the button tint and the setCanCloth flag follow
            // each state change only while the screen is in front.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect {
                    updateFlashButtons()
                }
            }
        }

        val context = requireContext()

        viewLifecycleOwner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                // True when a photo exists but the result MotionLayout has not reached its end
                // (progress 1), in any display mode.
                private fun isResultTransitioning(): Boolean {
                    return when (viewModel.uiState.value.bitmap) {
                        null -> false
                        else -> resultViewBinding.cameraSearchResultMotionLayout.progress != 1f
                    }
                }

                // Narrower than isResultTransitioning: it also needs the mode to be TRANSITION.
                // Example: bitmap set, progress 0.5, mode TRANSITION gives true; the same with
                // mode SHOOTING gives false here but true in isResultTransitioning.
                private fun isResumeTransitioning(): Boolean {
                    return when (viewModel.uiState.value.bitmap) {
                        null -> false
                        else ->
                            resultViewBinding.cameraSearchResultMotionLayout.progress != 1f &&
                                viewModel.uiState.value.displayMode == CameraSearchDisplayMode.TRANSITION
                    }
                }

                override fun onPause(owner: LifecycleOwner) {
                    // Without camera permission there is no bound camera or modal to clear, so
                    // pause does nothing.
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    )
                        return

                    viewModel.clearModal()
                }

                override fun onResume(owner: LifecycleOwner) {
                    // The tint is refreshed before the permission check, so it is updated even
                    // when the camera stays off.
                    updateFlashButtons()
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    )
                        return

                    // The resume check comes before starting the camera: an interrupted
                    // shooting-to-result transition restores the result view without animation,
                    // and an interrupted transition in any other mode is sent on to the result
                    // view; in both cases the camera is not rebound.
                    if (isResumeTransitioning()) {
                        viewModel.restoreResultView(shouldTransition = false)
                        return
                    } else if (isResultTransitioning()) {
                        viewModel.transitionToResultView()
                        return
                    }

                    when (viewModel.uiState.value.isPermissionGranted) {
                        true -> {
                            // startCamera runs in the fragment's lifecycleScope and suspends while
                            // getting the provider.
                            lifecycleScope.launch { startCamera(buildPreviewUseCase(context)) }
                            // This may reach the control from an earlier binding, because the
                            // launch above may not have bound the camera yet; startCamera sets the
                            // torch itself once binding succeeds.
                            cameraControl?.enableTorch(viewModel.uiState.value.isTorchOn)
                        }

                        else ->
                            Unit // No-op
                    }
                }
            }
        )

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.events.collect {}
            }
        }

        // Events are handled only while STARTED, so camera binding, dialogs and WebView loads
        // never run while the screen is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // TakePhoto sends the preview's current bitmap to onBitmapSelected and does
                // nothing when the preview has rendered no frame; LoadHtml loads the HTML with
                // RESULT_BASE_URL as both base and history URL, so relative links resolve against
                // it; RebindCamera and CameraToggled rebind with a new preview-timeout use case;
                // events not listed are ignored.
                viewModel.events.collect { event ->
                    when (event) {
                        is CameraSearchEvent.TransitionToResult -> {
                            // The listener is set on the shooting layout, so RESULT mode is set
                            // only after that layout finishes its transition.
                            shootingLayout.setTransitionListener(
                                createTransitionListener {
                                    viewModel.setDisplayMode(CameraSearchDisplayMode.RESULT)
                                }
                            )

                            // The camera is unbound before the animation starts, so the preview
                            // stops while the result view slides in.
                            releaseCamera()
                            // In this layout the shooting view is at its end state, so moving to
                            // start hides it; transitionToShootingView does the opposite with
                            // transitionToEnd.
                            shootingLayout.transitionToStart()
                            cameraSearchResultMotionLayout.transitionToEnd()
                        }

                        is CameraSearchEvent.TransitionToShooting ->
                            transitionToShootingView(buildPreviewUseCase(context))

                        is CameraSearchEvent.MoveToShootingWithKeepingValues ->
                            showShootingView(buildPreviewUseCase(context))

                        // The shutter takes the picture the preview shows.
                        is CameraSearchEvent.TakePhoto ->
                            binding.previewView.bitmap?.let(viewModel::onBitmapSelected)

                        is CameraSearchEvent.LoadHtml ->
                            resultViewBinding.cameraSearchResultWebView.loadDataWithBaseURL(
                                RESULT_BASE_URL, event.html, "text/html", "utf-8", RESULT_BASE_URL
                            )

                        is CameraSearchEvent.RebindCamera, CameraSearchEvent.CameraToggled ->
                            lifecycleScope.launch { startCamera(buildPreviewUseCase(context)) }

                        is CameraSearchEvent.TorchToggled ->
                            cameraControl?.enableTorch(viewModel.uiState.value.isTorchOn)

                        is CameraSearchEvent.TorchUnavailable ->
                            TorchNotAvailableErrorDialogFragment().show(parentFragmentManager, null)

                        is CameraSearchEvent.FileSizeTooLarge ->
                            FileSizeTooLargeErrorDialogFragment().show(parentFragmentManager, null)

                        else ->
                            Unit // No-op
                    }
                }
            }
        }

        // The callback is always enabled and tied to the view lifecycle, so it takes every back
        // press while the view exists; in any mode other than SHOOTING or RESULT, such as
        // TRANSITION, the press is swallowed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    when (viewModel.uiState.value.displayMode) {
                        // A saved snapshot means the user left a result to shoot again while
                        // keeping it, so back restores that result with an animation instead of
                        // closing the screen.
                        CameraSearchDisplayMode.SHOOTING -> when (viewModel.uiState.value.snapshot) {
                            null -> finishActivity()

                            else -> {
                                viewModel.restoreResultSnapshot()
                                viewModel.restoreResultView(shouldTransition = true)
                            }
                        }

                        // A result opened from the browser has no shooting view to go back to, so
                        // back finishes the activity.
                        CameraSearchDisplayMode.RESULT -> when (viewModel.uiState.value.isFromBrowserWithImage) {
                            false -> viewModel.emitTransitionToShootingViewEvent()
                            else -> finishActivity()
                        }

                        else ->
                            Unit // No-op
                    }
                }
            }
        )
    }

    //endregion

    //region Shooting View Functions

    private fun buildPreviewUseCase(context: Context): UseCase {
        // The timeout callback is given the main thread's executor and forwards to the view model
        // through onPreviewTimeout; each call builds a new use case, and startCamera binds it next
        // to the preview.
        return PreviewTimeoutBuilder(ContextCompat.getMainExecutor(context))
            .build(::onPreviewTimeout)
    }

    private fun onPreviewTimeout() {
        viewModel.onPreviewTimeout()
    }

    private fun onBarcodeClick(view: View) {
        // The click is logged before the activity check, so it is recorded even when the fragment
        // is detached and nothing starts.
        eventTracker.logClick(eventTracker.screen.actions().barcode())

        val activity = activity ?: return

        when (viewModel.uiState.value.isPermissionGranted) {
            false -> BarcodeReaderActivity.start(activity)
            else -> lifecycleScope.launch {
                releaseCamera()
                BarcodeReaderActivity.start(activity)
            }
        }
    }

    private fun onBackButtonClick(view: View) {
        finishActivity()
    }

    private fun onRetakeClick(view: View) {
        viewModel.onClickToggleCameraButton()
    }

    /**
     * Each call reports which cameras and whether a flash feature exist to the view model, then
     * unbinds everything and binds a new Preview plus the given use case to this fragment's
     * lifecycle. forceSetBackCamera picks the back camera whatever the front camera flag says and
     * keeps the torch off. Example: isFrontCamera true and forceSetBackCamera false picks the
     * front camera, with the torch following isTorchOn.
     */
    suspend fun startCamera(useCase: UseCase, forceSetBackCamera: Boolean = false) {
        val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()
        this.cameraProvider = cameraProvider

        viewModel.updateCameraAvailability(
            hasBackCamera =
            cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA),
            hasFrontCamera =
            cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA),
            hasTorch =
            requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        )

        val preview = Preview.Builder().build()

        val cameraSelector =
            when {
                !viewModel.uiState.value.isFrontCamera || forceSetBackCamera ->
                    CameraSelector.DEFAULT_BACK_CAMERA
                else -> CameraSelector.DEFAULT_FRONT_CAMERA
            }

        preview.setSurfaceProvider(binding.previewView.surfaceProvider)

        // Unbinding first keeps earlier use cases, including an old timeout use case, from staying
        // bound next to the new ones.
        cameraProvider.unbindAll()

        try {
            // Bound to the fragment's own lifecycle, not the view's, so the camera stays bound
            // across view recreation until it is unbound.
            val camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, useCase)

            cameraControl =
                camera.cameraControl.apply {
                    enableTorch(viewModel.uiState.value.isTorchOn && !forceSetBackCamera)
                }
        } catch (e: IllegalArgumentException) {
            // When CameraX rejects the selector or the use case combination, the error is logged
            // and cameraControl keeps its previous value.
            ErrorLogger.log(e)
        }
    }

    private fun onFlashClick(view: View) {
        viewModel.onClickTorchButton()
    }

    private fun onGalleryClick(view: View) {
        viewModel.onClickTakePhotoButton()
    }

    private fun onSettingsClick(view: View) {
        viewModel.onCloseTutorial()
    }

    private fun onHistoryClick(view: View) {
        viewModel.onClickSelectImageButton()
    }

    private fun onHelpClick(view: View) {
        eventTracker.logClick(eventTracker.screen.actions().help())
        // Opens the camera search help page in the browser through openUrl.
        openUrl("https://topblog.example/info/camera_search.html")
    }

    private fun showShootingView(useCase: UseCase) {
        // Keeps the current result: the list is not cleared, and at the end of the transition a
        // snapshot is saved instead of blanking the WebView.
        transitionToShootingView(useCase, true)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshResultList() {
        resultViewBinding.resultRecyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Whatever its name, this sets the view model's setCanCloth flag and either applies the
     * kisekae settings to the whole view or gives three result buttons a fixed translucent white
     * tint.
     */
    private fun updateFlashButtons() {
        val kisekaeSettings = viewModelHolder.kisekaeSettings()
        val resultViewBinding = resultViewBinding
        val shouldEnable = kisekaeSettings.shouldApply()

        viewModel.setCanCloth(shouldEnable)

        if (shouldEnable) {
            // view can be null after the view is destroyed; then nothing is applied.
            view?.let { viewModelHolder.kisekaeSettings().applyTo(it) }
        } else {
            val color = ContextCompat.getColor(requireContext(), R.color.whiteOpacity50)
            val disabledTint =
                ColorTints.create(
                    color,
                    color,
                    ContextCompat.getColor(requireContext(), R.color.whiteOpacity20)
                )

            resultViewBinding.apply {
                backToCameraButton.imageTintList = disabledTint
                openBrowserButton.imageTintList = disabledTint
                homeButton.imageTintList = disabledTint
            }
        }
    }

    /**
     * The callback runs when the MotionLayout transition ends; it is used for both directions
     * between shooting and result.
     */
    private fun createTransitionListener(onTransitionEnded: () -> Unit) =
            TransitionEndCallback(onTransitionEnded)
    // endregion

    // region Result View Functions

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupResultWebView() {
        resultViewBinding.cameraSearchResultWebView.apply {
            settings.apply {
                // JavaScript is needed for the result HTML; mixed content is allowed in
                // compatibility mode, as set here.
                javaScriptEnabled = true
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            WebSettingsHelper.setup(settings, context)

            webViewClient =
                object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // Only http or https URLs are stored as the result URL and opened in the
                        // browser; other schemes are dropped.
                        request?.url?.toString()?.takeIf(URLUtil::isNetworkUrl)?.let {
                            viewModel.setResultUrl(it)
                            openUrl(it)
                        }

                        // Returning true for every request keeps the WebView on the loaded result,
                        // since it never navigates itself.
                        return true
                    }

                    override fun onReceivedHttpError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        errorResponse: WebResourceResponse?
                    ) {
                        super.onReceivedHttpError(view, request, errorResponse)
                        // Each error callback, HTTP, SSL or load, ends the loading indicator so it
                        // does not stay up on failure.
                        viewModel.hideLoading()
                    }

                    override fun onReceivedSslError(
                        view: WebView?,
                        handler: SslErrorHandler?,
                        error: SslError?
                    ) {
                        super.onReceivedSslError(view, handler, error)
                        viewModel.hideLoading()
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        super.onReceivedError(view, request, error)
                        viewModel.hideLoading()
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)

                        // The blank page loaded when the result is cleared must not be taken as a
                        // finished search, or the result would show again.
                        if (url == "about:blank") return

                        viewModel.run {
                            showResult()
                            hideLoading()
                        }
                    }
                }
        }
    }

    private fun openUrl(url: String) {
        // Does nothing when the fragment is not attached to a context.
        val context = context ?: return

        context.startActivity(BrowserIntents.createIntent(context, url))
    }

    private fun releaseCamera() {
        // Unbinding is done through the cached provider; clearing the modal happens even if no
        // camera was ever bound.
        cameraProvider?.unbindAll()
        viewModel.clearModal()
    }

    private fun finishActivity() {
        // Every path that closes the screen, back, the close button or the primary button from the
        // browser, logs the same finish action.
        eventTracker.logClick(eventTracker.screen.actions().finish())
        activity?.finish()
    }

    /**
     * Sets TRANSITION mode, starts the shooting layout animation, asks for permission again and
     * rebinds the camera with the given use case. When the animation ends, the result layout jumps
     * to process_start and the mode becomes SHOOTING. Without keepPrevious the results are cleared
     * now and the WebView is blanked at the end; with it a snapshot is saved for the back button.
     */
    fun transitionToShootingView(useCase: UseCase, keepPrevious: Boolean = false) {
        viewModel.setDisplayMode(CameraSearchDisplayMode.TRANSITION)

        binding.cameraSearch.apply {
            setTransitionListener(
                createTransitionListener {
                    resultViewBinding.cameraSearchResultMotionLayout.transitionToState(R.id.process_start)
                    viewModel.setDisplayMode(CameraSearchDisplayMode.SHOOTING)

                    when (keepPrevious) {
                        // Loads an empty page with zero height at the about:blank base so the old
                        // result disappears; onPageFinished ignores this URL.
                        false -> resultViewBinding.cameraSearchResultWebView.loadDataWithBaseURL(
                            "about:blank",
                            "<html style=\"height: 0;\"></html>",
                            "text/html",
                            "utf-8",
                            null
                        )

                        else -> viewModel.saveResultSnapshot()
                    }
                }
            )

            when (keepPrevious) {
                false -> viewModel.clearResults()
                else -> Unit
            }

            transitionToEnd()
        }

        viewModel.requestPermission()

        // The camera is rebound at the same time as the animation runs, not after it ends.
        lifecycleScope.launch { startCamera(useCase) }
    }

    private fun onOpenResultClick(view: View) {
        // Without a result URL the click is neither logged nor acted on.
        viewModel.uiState.value.resultUrl?.let {
            eventTracker.logClick(eventTracker.screen.actions().openResult())
            openUrl(it)
        }
    }

    private fun onPrimaryButtonClick(view: View) {
        eventTracker.logClick(eventTracker.screen.actions().primary())

        when (viewModel.uiState.value.isFromBrowserWithImage) {
            true -> finishActivity()
            else -> viewModel.emitTransitionToShootingViewEvent()
        }
    }

    private fun onSearchClick(view: View) {
        eventTracker.logClick(eventTracker.screen.actions().search())
        // Goes back to shooting while keeping the current result, so back can restore it.
        viewModel.moveToShootingWithKeepingValuesEvent()
    }

    private fun onModeSwitchClick(view: View) {
        viewModel.onClickReSelectImageButton()
    }

    private fun onCloseClick(view: View) {
        eventTracker.logClick(eventTracker.screen.actions().close())

        activity?.let {
            // Returns to the home activity, clearing the activities above it, and then finishes
            // this one.
            HomeActivity.startClearTop(it)
            it.finish()
        }
    }
    // endregion

    companion object {
        /**
         * Base and history URL for result HTML loaded from LoadHtml events.
         */
        private const val RESULT_BASE_URL = "https://search-app.example/camera-search"
    }
}
