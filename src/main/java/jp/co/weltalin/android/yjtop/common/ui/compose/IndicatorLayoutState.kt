package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * The pull-to-refresh indicator's phase and how far it is pulled: pulling down until [threshold]
 * pixels, then reached; refreshing while the screen's refresh runs.
 */
class IndicatorLayoutState(private val threshold: Float) {
    val state: MutableState<RefreshIndicatorState> = mutableStateOf(RefreshIndicatorState.Default)
    private val position = mutableFloatStateOf(0f)

    /** The pull's progress toward the threshold, 0 to 1. */
    val progress: Float
        get() = (position.floatValue / threshold).coerceIn(0f, 1f)

    fun setState(newState: RefreshIndicatorState) {
        state.value = newState
    }

    /** A pull moved to [newPosition]; a refresh under way keeps its phase. */
    fun updatePosition(newPosition: Float) {
        position.floatValue = newPosition
        if (state.value == RefreshIndicatorState.Refreshing) return
        state.value = when {
            newPosition <= 0f -> RefreshIndicatorState.Default
            newPosition < threshold -> RefreshIndicatorState.PullingDown
            else -> RefreshIndicatorState.ReachedThreshold
        }
    }
}

@Composable
fun rememberIndicatorLayoutState(threshold: Float = 200f): IndicatorLayoutState = remember { IndicatorLayoutState(threshold) }
