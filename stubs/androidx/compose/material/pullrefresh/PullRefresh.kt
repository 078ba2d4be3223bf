/*
 * Stand-in for Compose Material (M2) pull-to-refresh (androidx.compose.material.pullrefresh), which no
 * registry serves: the state of a pull (its distance, a refresh once released past the threshold) and
 * the modifier that feeds it from the nested scroll of the content below. Draws nothing itself.
 */
package androidx.compose.material.pullrefresh

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp

class PullRefreshState internal constructor(
    private val onRefreshState: State<() -> Unit>,
    private val refreshingState: State<Boolean>,
    private val threshold: Float,
) {
    /** How far the content is pulled down, in pixels (half the finger's distance). */
    var position by mutableFloatStateOf(0f)
        private set

    internal fun onPull(delta: Float): Float {
        if (refreshingState.value) return 0f
        val next = (position + delta / 2).coerceAtLeast(0f)
        val consumed = (next - position) * 2
        position = next
        return consumed
    }

    internal fun onRelease() {
        if (!refreshingState.value && position >= threshold) onRefreshState.value()
        position = 0f
    }
}

@Composable
fun rememberPullRefreshState(refreshing: Boolean, onRefresh: () -> Unit): PullRefreshState {
    val onRefreshState = rememberUpdatedState(onRefresh)
    val refreshingState = rememberUpdatedState(refreshing)
    val threshold = with(LocalDensity.current) { 80.dp.toPx() }
    return remember { PullRefreshState(onRefreshState, refreshingState, threshold) }
}

/** Pulls [state] while the content below is at its top and is dragged down; a fling or release ends the pull. */
fun Modifier.pullRefresh(state: PullRefreshState): Modifier = nestedScroll(object : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
        if (source == NestedScrollSource.Drag && available.y < 0 && state.position > 0) Offset(0f, state.onPull(available.y)) else Offset.Zero

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
        if (source == NestedScrollSource.Drag && available.y > 0) Offset(0f, state.onPull(available.y)) else Offset.Zero

    override suspend fun onPreFling(available: Velocity): Velocity {
        state.onRelease()
        return Velocity.Zero
    }
})
