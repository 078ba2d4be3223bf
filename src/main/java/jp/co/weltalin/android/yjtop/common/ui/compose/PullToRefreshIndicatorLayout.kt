/*
 * Lays out content below a pull-to-refresh indicator and keeps the two in step. An external
 * boolean flow decides whether the indicator shows the refreshing phase or the default one, and
 * that phase is also fed back into the pull gesture state. Drag positions from the gesture go into
 * the layout state, which supplies the progress the indicator draws.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@Composable
fun PullToRefreshIndicatorLayout(
    modifier: Modifier = Modifier,
    pullRefreshingState: Flow<Boolean>,
    onRefresh: () -> Unit,
    indicatorOffset: Int = 100,
    indicatorColor: Color = ProgressIndicatorDefaults.circularColor,
    content: @Composable () -> Unit,
) {
    val indicatorLayoutState = rememberIndicatorLayoutState()
    val indicatorState = indicatorLayoutState.state
    val lifecycleOwner = LocalLifecycleOwner.current
    // Mirrors the external refreshing flag into the indicator state while the owner is resumed
    LaunchedEffect(lifecycleOwner, pullRefreshingState) {
        // Collection runs only while the owner is at least resumed and restarts on each resume, so
        // flag changes made while paused are picked up by the new collection.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            pullRefreshingState.collect {
                indicatorLayoutState.setState(
                    if (it) {
                        RefreshIndicatorState.Refreshing
                    } else {
                        RefreshIndicatorState.Default
                    }
                )
            }
        }
    }
    // Pull state and indicator phase share one source, so a false from the flow ends the gesture's
    // refreshing state.
    val isRefreshing = indicatorState.value == RefreshIndicatorState.Refreshing

    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = onRefresh,
    )

    // Keyed on position, so this reruns on each drag change; without it the indicator progress
    // would not follow the finger.
    LaunchedEffect(pullRefreshState.position) {
        indicatorLayoutState.updatePosition(pullRefreshState.position)
    }

    Column(
        modifier = modifier
            .pullRefresh(pullRefreshState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PullToRefreshIndicator(
            indicatorState = indicatorState.value,
            pullToRefreshProgress = indicatorLayoutState.progress,
            maxHeight = indicatorOffset,
            indicatorColor = indicatorColor,
        )

        // weight(1f) hands the content all height the indicator leaves unused.
        Box(
            modifier = Modifier
                .weight(1f),
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false,
        ) {
            content()
        }
    }
}
