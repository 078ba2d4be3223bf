/*
 * Tracks whether a Compose node is at least half visible inside a clip area and reports view-in
 * and view-out through the item log's tracker. The state moves from VIEW_OUT to VIEW_IN when a
 * layout pass finds the node half visible. That also starts a job that, after one second spent in
 * the RESUMED state, logs viewable and sets VIEWABLE. Going out of view, detaching, a key change
 * or isViewable set to false all log view-out if the node was VIEWABLE, and so does a pause. The
 * lifecycle observer is added on attach, removed on detach, and moved when update brings a new
 * owner.
 */
package jp.co.weltalin.android.yjtop.common.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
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
import timing.LogTiming
import viewlog.ItemLog

class ViewableNode constructor(
    private var key: Any,
    private var viewLog: ItemLog,
    private var lifecycleOwner: LifecycleOwner,
    private var clipRect: Rect?,
    private var clipEdgeInsets: Rect,
    private var isViewable: Boolean?,
) : Modifier.Node(), GlobalPositionAwareModifierNode {
    /**
     * A pause drops VIEWABLE to VIEW_IN, not VIEW_OUT, so later layouts while still visible do not
     * start a new check; only leaving view resets it.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_PAUSE && state == ViewableState.VIEWABLE) {
            logViewOut(viewLog)
            state = ViewableState.VIEW_IN
        }
    }
    /**
     * The pending one-second check; it is cancelled on detach, loss of visibility, a key change or
     * disabling.
     */
    private var viewableJob: Job? = null
    var state = ViewableState.VIEW_OUT

    override fun onAttach() {
        super.onAttach()
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    override fun onDetach() {
        super.onDetach()
        if (state == ViewableState.VIEWABLE) {
            logViewOut(viewLog)
        }
        state = ViewableState.VIEW_OUT
        viewableJob?.cancel()
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        // Only an explicit false skips measuring; null behaves like true.
        if (isViewable == false) return
        val rect = coordinates.boundsInWindow()
        // Without a given clip, the root layout's bounds in the window serve as the clip area.
        val clipRect =
            clipRect ?: coordinates
                .findRootCoordinates()
                .boundsInWindow()
        // Insets shrink the clip inward; root bounds 0,0,1080,1920 with top 200 and bottom 100
        // become 0,200,1080,1820.
        val adjustClipRect =
            Rect(
                left = clipRect.left + clipEdgeInsets.left,
                top = clipRect.top + clipEdgeInsets.top,
                right = clipRect.right - clipEdgeInsets.right,
                bottom = clipRect.bottom - clipEdgeInsets.bottom
            )
        // クリップ領域が空の場合は判定しない
        if (adjustClipRect.isEmpty) return
        val visibleRect = rect.intersect(adjustClipRect)
        // 見えている面積が要素の面積の半分以上なら見えているとみなす
        val isVisible = coordinates.size.width * coordinates.size.height > 0 && visibleRect.width.coerceAtLeast(0f) * visibleRect.height.coerceAtLeast(0f) >= coordinates.size.width * coordinates.size.height * 0.5f

        // 前のレイアウト処理の結果は半分より多く見える位置におり、今回は全く見えないかもしれない，
        // あるいはViewableチェック中、View Outになるか
        if (isVisible && state == ViewableState.VIEW_OUT) {
            state = ViewableState.VIEW_IN
            viewableJob = startViewableCheck()
        } else if (!isVisible) {
            if (state == ViewableState.VIEWABLE) {
                // viewable状態から見えなくなった場合はview outをロギングする
                logViewOut(viewLog)
            }
            state = ViewableState.VIEW_OUT
            viewableJob?.cancel()
        }
    }

    private fun logViewOut(viewLog: ItemLog) {
        viewLog.tracker().viewOut(viewLog.item())
        LogTiming
        viewLog.item().sec
        viewLog.item().slk
        viewLog.item().pos
        System.currentTimeMillis()
    }

    fun startViewableCheck(): Job {
        // Uses the node's own coroutine scope, which Compose cancels when the node is detached.
        return checkViewable(node.coroutineScope)
    }

    // RESUMED状態で1秒経過したらviewableとしてロギングする
    fun checkViewable(coroutineScope: CoroutineScope): Job {
        // flowWithLifecycle runs the flow only while RESUMED and restarts it on each resume, so
        // the one-second wait begins again after a pause.
        return coroutineScope.launch {
            flow {
                delay(1000)
                emit(Unit)
            }
                .flowWithLifecycle(
                    lifecycleOwner.lifecycle,
                    Lifecycle.State.RESUMED
                )
                .collect {
                    logViewable(viewLog)
                    state = ViewableState.VIEWABLE
                }
        }
    }

    private fun logViewable(viewLog: ItemLog) {
        viewLog.tracker().viewIn(viewLog.item())
        LogTiming
        viewLog.item().sec
        viewLog.item().slk
        viewLog.item().pos
        System.currentTimeMillis()
    }

    fun update(
        key: Any,
        viewLog: ItemLog,
        lifecycleOwner: LifecycleOwner,
        clipRect: Rect?,
        clipEdgeInsets: Rect,
        isViewable: Boolean?,
    ) {
        this.clipRect = clipRect
        this.clipEdgeInsets = clipEdgeInsets
        this.isViewable = isViewable

        // View-out is logged with the old viewLog here, before it is replaced below.
        if (this.key != key || isViewable == false) {
            viewableJob?.cancel()
            if (state == ViewableState.VIEWABLE) {
                logViewOut(this.viewLog)
            }
            state = ViewableState.VIEW_OUT
        }
        this.key = key
        this.viewLog = viewLog
        // The observer moves to the new owner so pause events come from the current lifecycle
        // only.
        if (this.lifecycleOwner != lifecycleOwner) {
            this.lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            this.lifecycleOwner = lifecycleOwner
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        }
    }

    companion object
}
