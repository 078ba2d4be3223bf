package jp.co.weltalin.android.yjtopdesignsystem.token.color

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Uses the default colors when no provider is present; because it is static, a changed value
 * recomposes the whole subtree.
 */
val LocalYJTopColors: ProvidableCompositionLocal<YJTopColors> =
    staticCompositionLocalOf { YJTopColors.defaultColors() }
