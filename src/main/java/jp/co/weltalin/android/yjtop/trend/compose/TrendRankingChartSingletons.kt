/*
 * Holds one shared composable that renders nothing.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.runtime.Composable

object TrendRankingChartSingletons {
    /**
     * Emits no UI, so any slot given it stays empty.
     */
    val lambda1: @Composable () -> Unit = {}
}
