/*
 * Stateless singleton that can be passed wherever a `() -> Unit` is expected; calling it has no
 * effect.
 */
package jp.co.weltalin.android.yjtop.trend.compose

internal object TrendLiveUiState2 : () -> Unit {
    override fun invoke() {
        // Do nothing.
    }
}
