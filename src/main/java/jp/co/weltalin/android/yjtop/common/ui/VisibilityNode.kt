/*
 * Decides whether a composable is in view by checking that at least half its area lies inside a
 * clip rectangle, and moves through three states. It goes VIEW_OUT → VIEW_IN when it enters view
 * and calls viewInAction. After a 1000ms check that only runs while the lifecycle is RESUMED, it
 * becomes VIEWABLE and calls viewableAction. viewOutAction is only called when leaving VIEWABLE,
 * whether by scrolling out, pausing, detaching or a key change in update. The lifecycle observer
 * is added on attach, moved when update gets a new owner, and removed on detach.
 */
package jp.co.weltalin.android.yjtop.common.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class VisibilityNode(
    private var key: Any,
    private var lifecycleOwner: LifecycleOwner,
    private var clipRect: Rect?,
    private var clipEdgeInsets: Rect,
    private var viewInAction: () -> Unit,
    private var viewOutAction: () -> Unit,
    private var viewableAction: () -> Unit
) : Modifier.Node(), GlobalPositionAwareModifierNode {

    companion object

    var viewableState: ViewableState = ViewableState.VIEW_OUT
    /**
     * Held so that leaving view, detaching or a key change can stop a pending VIEWABLE transition.
     */
    private var viewableJob: Job? = null

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_PAUSE) {
            // On pause it drops back to VIEW_IN rather than VIEW_OUT, so onGloballyPositioned does
            // not call viewInAction again; the running check job resumes the VIEWABLE transition
            // on the next resume.
            when (viewableState) {
                ViewableState.VIEWABLE -> {
                    viewOutAction()
                    viewableState = ViewableState.VIEW_IN
                }
                else -> {}
            }
        }
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        // With no explicit clip, the whole root layout bounds are used.
        val clip = clipRect ?: coordinates.findRootCoordinates().boundsInRoot()
        val safeClip = Rect(
            clip.left + clipEdgeInsets.left,
            clip.top + clipEdgeInsets.top,
            clip.right - clipEdgeInsets.right,
            clip.bottom - clipEdgeInsets.bottom
        )

        // An empty clip leaves state untouched rather than treating the node as out of view.
        if (safeClip.isEmpty) {
            return
        }

        val clipped = coordinates.boundsInRoot().intersect(safeClip)

        // Counted as in view when at least half of the node's area lies inside the clip
        val alpha = if (clipped.isEmpty) 0f else clipped.width * clipped.height
        // For example, a 200x100 node gives a threshold of 10000, so a visible 200x60 slice
        // (12000) counts as in view. The threshold > 0 check keeps a zero-size node from passing
        // with 0 >= 0.
        val threshold = coordinates.size.width * coordinates.size.height * 0.5f

        if (threshold > 0 && alpha >= threshold) {
            // Only the VIEW_OUT state reacts here, so repeated layout passes while in view neither
            // call viewInAction again nor start another check.
            if (viewableState == ViewableState.VIEW_OUT) {
                viewInAction()
                viewableState = ViewableState.VIEW_IN

                // 1000ms View Area 内かつ onResumeでViewable判定
                viewableJob = launchViewableCheck()
            }
        } else {
            when (viewableState) {
                ViewableState.VIEWABLE -> viewOutAction()
                else -> {}
            }
            viewableState = ViewableState.VIEW_OUT
            viewableJob?.cancel()
        }
    }

    override fun onAttach() {
        super.onAttach()

        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    override fun onDetach() {
        super.onDetach()

        when (viewableState) {
            ViewableState.VIEWABLE -> viewOutAction()
            else -> {}
        }
        viewableState = ViewableState.VIEW_OUT
        viewableJob?.cancel()

        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

    /**
     * Uses the node's own coroutine scope, which is cancelled when the node is detached.
     */
    fun launchViewableCheck() = checkViewable(node.coroutineScope)

    fun checkViewable(coroutineScope: CoroutineScope) = coroutineScope.launch {
        // flowWithLifecycle restarts this block each time the lifecycle re-enters RESUMED. A pause
        // before 1000ms therefore restarts the wait, and while the job lives viewableAction fires
        // again after each resume.
        flow<Unit> {
            delay(1000)
            emit(Unit)
        }.flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.RESUMED)
            .collect {
                viewableAction()
                viewableState = ViewableState.VIEWABLE
            }
    }

    fun update(
        key: Any,
        lifecycleOwner: LifecycleOwner,
        clipRect: Rect?,
        clipEdgeInsets: Rect,
        viewInAction: () -> Unit,
        viewOutAction: () -> Unit,
        viewableAction: () -> Unit
    ) {
        this.clipRect = clipRect
        this.clipEdgeInsets = clipEdgeInsets

        // A new key is handled as a new item: the state is reset to VIEW_OUT so the next position
        // callback calls viewInAction afresh.
        if (this.key != key) {
            viewableJob?.cancel()

            when (viewableState) {
                // This calls the stored viewOutAction, not the newly passed one.
                ViewableState.VIEWABLE -> this.viewOutAction()
                else -> {}
            }
            viewableState = ViewableState.VIEW_OUT
        }

        this.key = key
        this.viewInAction = viewInAction
        this.viewOutAction = viewOutAction
        this.viewableAction = viewableAction

        // Moves the pause observer to the new owner so pauses of the old one are no longer
        // tracked.
        if (this.lifecycleOwner != lifecycleOwner) {
            this.lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)

            this.lifecycleOwner = lifecycleOwner
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        }
    }
}
