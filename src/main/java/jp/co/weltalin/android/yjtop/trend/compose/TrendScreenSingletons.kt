/*
 * Holds one shared composable that shows a trend announcement inside the app theme, with dark mode
 * forced on.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jp.co.weltalin.android.yjtop.common.ui.compose.YJTopAppTheme
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState

object TrendScreenSingletons {
    /**
     * Dark theme is fixed to true rather than read from the device, and the plain Modifier adds no
     * layout changes.
     */
    val lambda1: @Composable (TrendRankingUiState.TrendAnnounceUiState) -> Unit = { uiState ->
        YJTopAppTheme(
            isSystemInDarkTheme = true,
            content = {
                TrendAnnounce(uiState = uiState, modifier = Modifier)
            },
        )
    }
}
