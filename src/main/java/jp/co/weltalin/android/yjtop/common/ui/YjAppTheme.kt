/*
 * Wraps content in MaterialTheme and provides YjAppRippleTheme plus an image placeholder drawable
 * chosen from the system dark-theme setting.
 */
package jp.co.weltalin.android.yjtop.common.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import jp.co.weltalin.android.yjtop.R

@Composable
fun YjAppTheme(
    content: @Composable () -> Unit,
) {
    // In dark theme the light-gray placeholder drawable is used, and otherwise the dark-gray one,
    // so the placeholder contrasts with the background.
    val imagePlaceholder = when {
        isSystemInDarkTheme() -> ImagePlaceholder(R.drawable.net_thumb_react_lightgray)
        else -> ImagePlaceholder(R.drawable.net_thumb_react_darkgray)
    }
    MaterialTheme {
        CompositionLocalProvider(
            LocalRippleTheme provides YjAppRippleTheme,
            LocalImagePlaceholder provides imagePlaceholder,
            content = { content() },
        )
    }
}
