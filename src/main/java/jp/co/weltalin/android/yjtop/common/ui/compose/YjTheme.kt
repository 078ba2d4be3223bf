package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** The button colours of the Compose rows (the follow button): primary for the active state, secondary for the other, from the theme's colours. */
object YjTheme {
    val colors: YjButtonColors
        @Composable
        @ReadOnlyComposable
        get() = AppTheme.colors.let {
            YjButtonColors(
                borderPrimaryColorButton = it.primary,
                borderSecondaryColorButton = it.textSecondary,
                foregroundColorButtonPrimary = it.primary,
                foregroundColorButtonSecondary = it.textSecondary,
                yjInteractiveColorPrimary = it.primary,
            )
        }
}

class YjButtonColors(
    val borderPrimaryColorButton: Color,
    val borderSecondaryColorButton: Color,
    val foregroundColorButtonPrimary: Color,
    val foregroundColorButtonSecondary: Color,
    val yjInteractiveColorPrimary: Color,
)
