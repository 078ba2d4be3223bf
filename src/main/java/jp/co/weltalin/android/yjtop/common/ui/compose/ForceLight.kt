/*
 * Provides a fixed ripple theme and a new ImagePlaceholder to its content, overriding any values
 * provided higher in the tree.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import jp.co.weltalin.android.yjtop.common.ui.ForceLightRippleTheme
import jp.co.weltalin.android.yjtop.common.ui.ImagePlaceholder
import jp.co.weltalin.android.yjtop.common.ui.LocalImagePlaceholder

@Deprecated("use YJTopAppForceLight instead.")
@Composable
fun ForceLight(content: @Composable () -> Unit) {
    // ImagePlaceholder() is not remembered, so every recomposition of ForceLight creates a new
    // instance.
    CompositionLocalProvider(
        LocalRippleTheme provides ForceLightRippleTheme,
        LocalImagePlaceholder provides ImagePlaceholder(),
        content = content,
    )
}
