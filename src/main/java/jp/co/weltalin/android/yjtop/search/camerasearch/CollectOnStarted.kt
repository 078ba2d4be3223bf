/*
 * Launches a coroutine in the owner's lifecycleScope that, while the lifecycle is at least the
 * given state, collects CameraSearchState values and writes each one into the header adapter, the
 * camera control and the view bindings. Some views take their values from the emitted state and
 * others from the view model's current uiState, so the latter only refresh when this flow emits.
 * The returned Job lets a caller cancel collection.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import adapter.ResultAdapter
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun collectOnStarted(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<CameraSearchState>,
    headerAdapter: ResultAdapter,
    cameraSearchFragment: CameraSearchFragment
) = lifecycleOwner.lifecycleScope.launch {
    lifecycleOwner.repeatOnLifecycle(state) {
        // Inside this lambda, state is the emitted CameraSearchState, which shadows the
        // Lifecycle.State parameter of the same name.
        flow.collect { state ->
            // Update header
            headerAdapter.updateHeader(state.header)
            // Skipped when cameraControl is null; otherwise it receives the current zoom.
            cameraSearchFragment.cameraControl?.run {
                d(cameraSearchFragment.viewModel.uiState.value.zoom)
            }

            cameraSearchFragment.binding.k.run {
                isSelected = cameraSearchFragment.viewModel.uiState.value.isShutterSelected
                isClickable = cameraSearchFragment.viewModel.uiState.value.isShutterClickable
            }
            // One flag sets the clickability of all three controls together.
            cameraSearchFragment.viewModel.uiState.value.isCameraControlsEnabled.run {
                cameraSearchFragment.binding.r.isClickable = this
                cameraSearchFragment.binding.t.isClickable = this
                cameraSearchFragment.binding.q.isClickable = this
            }
            // Update messages
            cameraSearchFragment.binding.f.isVisible = state.isMessageAlertVisible
            cameraSearchFragment.binding.h.text = state.message

            // Update tutorial
            state.isTutorialVisible.also { isTutorialVisible ->
                cameraSearchFragment.binding.n.isVisible = isTutorialVisible
                cameraSearchFragment.binding.l.isVisible = isTutorialVisible
                cameraSearchFragment.binding.m.isVisible = isTutorialVisible
            }

            with(cameraSearchFragment.resultViewBinding) {
                o.setImageBitmap(state.previewBitmap)

                i.isVisible = state.isTabsVisible
                r.isVisible = state.isSearchByImageVisible
                q.isVisible = state.isSearchByImageVisible
                // isInvisible keeps l's layout space while it is hidden, so l shows only while
                // loading.
                l.isInvisible = state.isLoading.not()
                c.alpha = state.buttonAlpha
                c.isEnabled = state.isButtonEnabled
            }
        }
    }
}
