/*
 * Tracks whether a composable counts as viewed and sends logs through FollowLinkLogs.logger. On
 * each position change, the node's area is compared with the clip rect shrunk by clipEdgeInsets.
 * At half or more, state moves from VIEW_OUT to VIEW_IN and a timer coroutine starts; after 1000
 * ms while the lifecycle is RESUMED it sends the viewable log and sets VIEWABLE. Leaving view, a
 * key change, disabled tracking, detach or ON_PAUSE sends the view-out log if the state was
 * VIEWABLE.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.LayoutCoordinatesKt
import androidx.compose.ui.layout.findRootCoordinates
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
import viewlog.FollowLinkLogs

class ViewableNode(
    private var key: Any,
    private var viewLog: FollowLinkLogs,
    private var lifecycleOwner: LifecycleOwner,
    private var coroutineScope: CoroutineScope,
    private var clipBounds: Rect?,
    private var clipEdgeInsets: Rect,
    private var trackingEnabled: Boolean?,
) : GlobalPositionAwareModifierNode, Modifier.Node() {

    var state = ViewableState.VIEW_OUT

    /**
     * Pausing sets VIEW_IN rather than VIEW_OUT because flowWithLifecycle restarts the timer flow
     * on resume, which sends viewable again 1000 ms later.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_PAUSE && state == ViewableState.VIEWABLE) {
            sendViewOutLog(viewLog)
            state = ViewableState.VIEW_IN
        }
    }

    private var viewJob: Job? = null

    override fun onAttach() {
        super.onAttach()
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Closes an open viewable period before the node leaves the tree, and stops the timer and the
     * observer.
     */
    override fun onDetach() {
        super.onDetach()
        if (state == ViewableState.VIEWABLE) {
            sendViewOutLog(viewLog)
        }
        state = ViewableState.VIEW_OUT
        viewJob?.cancel()
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

    fun updateElement(
        key: Any,
        viewLog: FollowLinkLogs,
        lifecycleOwner: LifecycleOwner,
        coroutineScope: CoroutineScope,
        clipBounds: Rect?,
        clipEdgeInsets: Rect,
        trackingEnabled: Boolean?,
    ) {
        this.coroutineScope = coroutineScope
        this.clipBounds = clipBounds
        this.clipEdgeInsets = clipEdgeInsets
        this.trackingEnabled = trackingEnabled
        // trackingEnabled has already been updated here, so this checks the new value. The
        // view-out log goes to the old viewLog because viewLog is replaced only afterwards.
        if (this.key != key || this.trackingEnabled == false) {
            viewJob?.cancel()
            if (state == ViewableState.VIEWABLE) {
                sendViewOutLog(this.viewLog)
            }
            state = ViewableState.VIEW_OUT
        }
        this.key = key
        this.viewLog = viewLog
        // Moves the pause observer to the new owner so that ON_PAUSE is not heard twice or missed.
        if (this.lifecycleOwner != lifecycleOwner) {
            this.lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            this.lifecycleOwner = lifecycleOwner
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        }
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        if (trackingEnabled == false) {
            return
        }
        val nodeBounds = LayoutCoordinatesKt.c(coordinates)
        // Without an explicit clipBounds, the root coordinates supply the clip.
        val clip = clipBounds ?: LayoutCoordinatesKt.c(coordinates.findRootCoordinates())
        // Insets shrink the clip inward. For example, a clip of (0,0,1080,1920) with a top inset
        // of 100 and a bottom inset of 200 becomes (0,100,1080,1720).
        val clipBounds = Rect(
            left = clip.left + clipEdgeInsets.left,
            right = clip.right - clipEdgeInsets.right,
            top = clip.top + clipEdgeInsets.top,
            bottom = clip.bottom - clipEdgeInsets.bottom,
        )
        // When the insets leave no area, the state is left unchanged.
        if (clipBounds.isEmpty) {
            return
        }
        val intersect = nodeBounds.intersect(clipBounds)
        // For example, a 100x200 node with a 100x100 overlap gives 10000 against 20000 * 0.5,
        // which counts as in view.
        val intersectSize = if (intersect.isEmpty) 0f else intersect.width * intersect.height
        val nodeSize = coordinates.size.width * coordinates.size.height
        // In view when at least half of the node lies inside the clip bounds
        if (nodeSize > 0 && intersectSize >= nodeSize * 0.5f) {
            // Only the VIEW_OUT transition starts the timer, so repeated layout passes do not
            // restart the 1000 ms wait.
            if (state == ViewableState.VIEW_OUT) {
                state = ViewableState.VIEW_IN
                viewJob = checkViewable()
            }
        } else {
            if (state == ViewableState.VIEWABLE) {
                sendViewOutLog(viewLog)
            }
            state = ViewableState.VIEW_OUT
            viewJob?.cancel()
        }
    }

    // Becomes viewable once the node has stayed in view for the delay while the lifecycle is resumed
    private fun checkViewable() = coroutineScope.launch {
        // The cold flow emits once after the delay. Each return to RESUMED recollects it, so the
        // delay starts over.
        flow {
            delay(VIEWABLE_DELAY_MILLIS)
            emit(Unit)
        }.flowWithLifecycle(
            lifecycle = lifecycleOwner.lifecycle,
            minActiveState = Lifecycle.State.RESUMED,
        ).collect {
            sendViewableLog(viewLog)
            state = ViewableState.VIEWABLE
        }
    }

    private fun sendViewableLog(viewLog: FollowLinkLogs) {
        viewLog.logger.sendViewable(viewLog.content)
    }

    private fun sendViewOutLog(viewLog: FollowLinkLogs) {
        viewLog.logger.sendViewOut(viewLog.content)
    }

    companion object {
        private const val VIEWABLE_DELAY_MILLIS = 1000L
    }
}
