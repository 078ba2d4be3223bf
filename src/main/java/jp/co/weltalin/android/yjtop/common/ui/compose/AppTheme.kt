package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import jp.co.weltalin.android.yjtopdesignsystem.token.color.LocalYJTopColors
import jp.co.weltalin.android.yjtopdesignsystem.token.color.YJTopColors

/** The current theme's values for Compose screens: its colours are those the theme provides (light by default). */
object AppTheme {
    val colors: YJTopColors
        @Composable
        @ReadOnlyComposable
        get() = LocalYJTopColors.current
}
