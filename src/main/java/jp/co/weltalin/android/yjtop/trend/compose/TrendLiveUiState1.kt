/*
 * Singleton `() -> Unit` callback that does nothing when invoked, returning immediately.
 */
package jp.co.weltalin.android.yjtop.trend.compose

internal object TrendLiveUiState1 : () -> Unit {
    override fun invoke() {
        // Do nothing.
    }
}
