/*
 * Phases the pull-to-refresh indicator can be drawn in.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

enum class RefreshIndicatorState {
    Default,
    PullingDown,
    ReachedThreshold,
    Refreshing,
}
