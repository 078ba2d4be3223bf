/*
 * Turns each ResultUiState event into side effects on the camera search fragment: sending
 * analytics beacons through its eventTracker, starting or restarting the camera preview with a
 * newly created preview use case, switching the view model's display mode, driving the two
 * MotionLayouts, showing error dialogs and blanking the result web view. Each branch acts on the
 * fragment's shared viewModel and bindings and returns without emitting anything further. Subtypes
 * that are not listed fall into the final else and are ignored.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.content.Context
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.CameraFeatureErrorDialogFragment
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.FileSizeTooLargeErrorDialogFragment
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.TorchNotAvailableErrorDialogFragment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * context is used only to build preview use cases; baseLayout and mainLayout are the layouts that
 * the transition events drive.
 */
internal class EventCollector(
    val cameraSearchFragment: CameraSearchFragment,
    val context: Context,
    val baseLayout: MotionLayout,
    val mainLayout: MotionLayout,
) : FlowCollector<ResultUiState>{
    override suspend fun emit(value: ResultUiState) {
        when (value) {
            is ResultUiState.CaptureImage -> {
                cameraSearchFragment.run {
                    // Search URL and zoom come from the view model's current uiState at capture
                    // time, and the beacon is sent even when no bitmap is available below.
                    eventTracker.track(
                        eventTracker.state.beaconFactory.searchBeacon(
                            searchUrl = viewModel.uiState.value.searchUrl,
                            zoom = viewModel.uiState.value.zoom
                        )
                    )
                    // A null bitmap is skipped, which leaves the view model without a captured
                    // image.
                    binding.u.bitmap?.let { viewModel.setCapturedBitmap(it) }
                }
            }
            is ResultUiState.ShowPreview -> {
                cameraSearchFragment.showPreviewFromBridge(
                    previewUseCase = cameraSearchFragment.createPreviewUseCase(context)
                )
            }
            is ResultUiState.ShowShootingView -> {
                cameraSearchFragment.showShootingViewFromBridge(cameraSearchFragment.createPreviewUseCase(context))
            }
            is ResultUiState.StartTransition -> {
                // The mode is set first. showResultTransition runs in its own coroutine, so emit
                // goes on without waiting for it. Only baseLayout gets a new listener, attached
                // before the H0 calls, and mainLayout keeps its existing one.
                cameraSearchFragment.viewModel.setDisplayMode(CameraSearchDisplayMode.TRANSITION)
                cameraSearchFragment.lifecycleScope.launch { cameraSearchFragment.showResultTransition() }
                baseLayout.setTransitionListener(cameraSearchFragment.createTransitionListener(CameraSearchFragment.ShowResultAction(cameraSearchFragment)))
                baseLayout.H0()
                mainLayout.H0()
            }
            is ResultUiState.ShowResultView -> {
                cameraSearchFragment.viewModel.setDisplayMode(CameraSearchDisplayMode.RESULT)
                cameraSearchFragment.lifecycleScope.launch { cameraSearchFragment.resetTransition() }

                // The medium duration is read once and handed to both listener actions, while each
                // layout's own duration is set to 0 before its H0 call. baseLayout gets
                // SetTransitionDurationAction and mainLayout gets the fallback variant.
                val transitionDuration = cameraSearchFragment.resources.getInteger(R.integer.motion_duration_medium)
                baseLayout.setTransitionDuration(0)
                baseLayout.setTransitionListener(cameraSearchFragment.createTransitionListener(
                    CameraSearchFragment.SetTransitionDurationAction(
                        baseLayout,
                        transitionDuration
                    )
                ))
                baseLayout.H0()
                mainLayout.setTransitionDuration(0)
                mainLayout.setTransitionListener(cameraSearchFragment.createTransitionListener(
                    CameraSearchFragment.SetTransitionDurationFallbackAction(
                        mainLayout,
                        transitionDuration
                    )
                ))
                mainLayout.H0()
            }
            is ResultUiState.ShowPageUrl -> {
                // Each of these two events only sends a beacon: cameraBeacon here and urlBeacon
                // for ShowPageTitle.
                cameraSearchFragment.eventTracker.track(cameraSearchFragment.eventTracker.state.beaconFactory.cameraBeacon())
            }
            is ResultUiState.ShowPageTitle -> {
                cameraSearchFragment.eventTracker.track(cameraSearchFragment.eventTracker.state.beaconFactory.urlBeacon())
            }
            is ResultUiState.RestartCamera -> {
                cameraSearchFragment.eventTracker.track(cameraSearchFragment.eventTracker.state.beaconFactory.tabBeacon())
                // The old camera is released before the restart, which then gets a newly created
                // preview use case.
                cameraSearchFragment.releaseCameraFromBridge()
                cameraSearchFragment.restartCameraFromBridge(
                    previewUseCase = cameraSearchFragment.createPreviewUseCase(context)
                )
            }
            is ResultUiState.ShowCameraFeatureError -> {
                CameraFeatureErrorDialogFragment.show(cameraSearchFragment.parentFragmentManager)
            }
            is ResultUiState.ShowFileSizeError -> {
                // This dialog and the torch dialog are tagged with their class's canonical name,
                // while the camera feature dialog uses its own show helper.
                FileSizeTooLargeErrorDialogFragment().show(
                    cameraSearchFragment.parentFragmentManager,
                    FileSizeTooLargeErrorDialogFragment::class.java.canonicalName
                )
            }
            is ResultUiState.ShowBeacon -> {
                // When isPrimary is true the image beacon is sent; otherwise the gallery beacon is
                // sent.
                val event = if (value.isPrimary) {
                    cameraSearchFragment.eventTracker.state.beaconFactory.imageBeacon()
                } else {
                    cameraSearchFragment.eventTracker.state.beaconFactory.galleryBeacon()
                }
                cameraSearchFragment.eventTracker.track(event)
            }
            is ResultUiState.EnterShooting -> {
                cameraSearchFragment.viewModel.setDisplayMode(CameraSearchDisplayMode.SHOOTING)
                // Results are cleared after the mode switch. Then w0 is called on f and on
                // binding.b with fixed constraint set IDs, and the web view loads an empty
                // zero-height page.
                cameraSearchFragment.viewModel.clearResults()
                with(cameraSearchFragment.resultViewBinding) {
                    f.w0(R.id.scene_constraintset_camera_main_shooting)
                    cameraSearchFragment.binding.b.w0(R.id.layout_base_constraintset_result_main)
                    cameraSearchFragment.resultViewBinding.h.loadDataWithBaseURL(
                        "about:blank",
                        "<html style=\"height: 0;\"></html>",
                        "text/html",
                        "utf-8", null
                    )
                }
            }
            is ResultUiState.RetryPreview -> {
                // Unlike RestartCamera, this sends no beacon and releases nothing, and it does
                // nothing unless isRestartRequired is true at that moment.
                if (cameraSearchFragment.viewModel.uiState.value.isRestartRequired) {
                    cameraSearchFragment.restartCameraFromBridge(
                        previewUseCase = cameraSearchFragment.createPreviewUseCase(context)
                    )
                }
            }
            is ResultUiState.ClearWebView -> {
                // Loads the same empty zero-height document as EnterShooting, with about:blank as
                // the base URL and no history URL.
                cameraSearchFragment.resultViewBinding.h.loadDataWithBaseURL(
                    "about:blank",
                    "<html style=\"height: 0;\"></html>",
                    "text/html",
                    "utf-8",
                    null
                )
            }
            is ResultUiState.ShowUrlItem -> {
                cameraSearchFragment.run {
                    // isPrimary is passed into itemBeacon itself, rather than choosing between two
                    // factory methods.
                    eventTracker.track(
                        eventTracker.state.beaconFactory.itemBeacon(value.isPrimary)
                    )
                }
            }
            is ResultUiState.RefreshResults -> cameraSearchFragment.refreshResultListFromBridge()
            is ResultUiState.ShowTorchError -> {
                TorchNotAvailableErrorDialogFragment()
                    .show(cameraSearchFragment.parentFragmentManager, TorchNotAvailableErrorDialogFragment::class.java.canonicalName)
            }
            else -> { /* no-op */ }
        }
    }

}
