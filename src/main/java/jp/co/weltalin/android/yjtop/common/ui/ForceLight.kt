/*
 * Wraps content so it gets ForceLightRippleTheme and an ImagePlaceholder built with no arguments,
 * without checking the system dark-theme setting.
 */
package jp.co.weltalin.android.yjtop.common.ui

import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun ForceLight(
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalRippleTheme provides ForceLightRippleTheme,
        LocalImagePlaceholder provides ImagePlaceholder(),
        content = content,
    )
}
