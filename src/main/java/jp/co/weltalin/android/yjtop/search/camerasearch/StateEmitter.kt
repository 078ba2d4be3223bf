/*
 * Reacts to each camera search state by handling its current error and then refreshing the event
 * tracker's title and URL. Some error branches show a dialog directly; others only register a
 * close listener on a dialog, whose action reloads or returns to the browser. Every handled error
 * branch calls clearError on the view model once its dialog work is done.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.CameraSearchErrorDialogFragment
import jp.co.weltalin.android.yjtop.search.camerasearch.dialog.FileCompressionErrorDialogFragment

import kotlinx.coroutines.flow.FlowCollector

/**
 * Update the logic and the UI according to the given [CameraSearchState].
 */
internal class StateEmitter(
    private val fragment: CameraSearchFragment,
) : FlowCollector<CameraSearchState> {

    override suspend fun emit(value: CameraSearchState) {
        // Only one error is handled per emission; a state whose error matches no branch falls to
        // the empty else branch.
        val currentError = value.currentError()
        when (currentError) {
            is CameraSearchError.ErrorDialog -> {
                // The dialog is shown with its canonical class name as the fragment tag.
                CameraSearchErrorDialogFragment().show(
                    fragment.parentFragmentManager,
                    CameraSearchErrorDialogFragment::class.java.canonicalName
                )
                fragment.getViewModelFromFragment().clearError()
            }
            is CameraSearchError.RetryError -> {
                val viewModel = fragment.getViewModelFromFragment()
                val state = viewModel.uiState().value
                // When a transition is allowed, handling waits for the MotionLayout transition to
                // end, and the listener then switches to results and arms the reload. Otherwise
                // the close listener is registered at once.
                if (state.isTransitionAllowed()) {
                    fragment.getBindingFromFragment()
                        .motionLayout
                        .setTransitionListener(fragment.createTransitionListener(
                            ErrorDialogResultAction(fragment)
                        ))
                } else {
                    // Closing the dialog triggers a reload.
                    CameraSearchErrorDialogFragment.registerCloseListener(
                        fragmentManager = fragment.parentFragmentManager,
                        lifecycleOwner = fragment.viewLifecycleOwner,
                        action = RetryAction(fragment)
                    )
                }
                fragment.getViewModelFromFragment().clearError()
            }
            is CameraSearchError.BrowserError -> {
                // Closing the error dialog starts the browser and finishes this activity.
                CameraSearchErrorDialogFragment.registerCloseListener(
                    fragmentManager = fragment.parentFragmentManager,
                    lifecycleOwner = fragment.viewLifecycleOwner,
                    action = ReturnToBrowserAction(fragment)
                )
                fragment.getViewModelFromFragment().clearError()
            }
            is CameraSearchError.CompressionError -> {
                // Same return to the browser, but attached to the file compression dialog.
                FileCompressionErrorDialogFragment.registerCloseListener(
                    fragmentManager = fragment.parentFragmentManager,
                    lifecycleOwner = fragment.viewLifecycleOwner,
                    action = ReturnToBrowserFallbackAction(fragment)
                )
                fragment.getViewModelFromFragment().clearError()
            }
            is CameraSearchError.CompressionDialog -> {
                FileCompressionErrorDialogFragment().show(
                    fragment.parentFragmentManager,
                    FileCompressionErrorDialogFragment::class.java.canonicalName
                )
                fragment.getViewModelFromFragment().clearError()
            }
            else -> {}
        }
        // Tracker updates run on every emission after error handling, whichever error branch ran.
        if (value.needsTitleUpdate()) {
            fragment.getEventTracker().setTitle(fragment.getEventTracker().state().params().title())
        }
        // If both the image and URL updates are needed, the built URL below is set last and
        // replaces this image URL.
        if (value.needsImageUpdate()) {
            fragment.getEventTracker().setUrl(fragment.getEventTracker().state().params().imageUrl())
        }
        if (value.needsUrlUpdate()) {
            // The URL is built from the paths of all captured images and the search option, read
            // from the view model's current state rather than from the emitted value.
            fragment.getEventTracker().setUrl(
                fragment.getEventTracker().state().params().buildUrl(
                    fragment.getViewModelFromFragment().uiState().value.capturedImages().map { it.path() },
                    fragment.getViewModelFromFragment().uiState().value.searchOption(),
                )
            )
        }
    }
}
