package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import jp.co.weltalin.android.yjtop.common.ui.ForceLightRippleTheme
import jp.co.weltalin.android.yjtop.common.ui.YjAppRippleTheme
import jp.co.weltalin.android.yjtopdesignsystem.token.color.LocalYJTopColors
import jp.co.weltalin.android.yjtopdesignsystem.token.color.YJTopColors

/**
 * A screen's Compose content on the app's surface: the app's colours ([AppTheme.colors]; the dark set
 * when [darkThemeEnabled] and the system is in dark mode), its ripple, and its text colour.
 */
@Composable
fun AppSurface(
    darkThemeEnabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val colors = if (darkThemeEnabled && isSystemInDarkTheme()) YJTopColors.dark() else YJTopColors.light()
    MaterialTheme {
        CompositionLocalProvider(
            LocalYJTopColors provides colors,
            LocalRippleTheme provides if (darkThemeEnabled) YjAppRippleTheme else ForceLightRippleTheme,
        ) {
            Surface(color = colors.surface) {
                CompositionLocalProvider(LocalContentColor provides colors.textPrimary, content = content)
            }
        }
    }
}
