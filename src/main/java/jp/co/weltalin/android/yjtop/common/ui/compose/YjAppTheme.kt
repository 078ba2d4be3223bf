/*
 * Wraps content in MaterialTheme and publishes app values through composition locals.
 * YJTopAppTheme derives palettes, ripple, placeholder, text color and skin from one dark flag and
 * the application object. The deprecated YjAppTheme supplies only the ripple and the placeholder.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode

import jp.co.weltalin.android.riff.token.color.LocalRiffV1Colors
import jp.co.weltalin.android.riff.token.color.RiffV1Colors
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.YJAApplication
import jp.co.weltalin.android.yjtop.common.ui.LocalImagePlaceholder
import jp.co.weltalin.android.yjtop.common.ui.ImagePlaceholder
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.defaultSkin
import jp.co.weltalin.android.yjtop.kisekae.composable.localSkin
import jp.co.weltalin.android.yjtopdesignsystem.token.color.LocalYJTopColors
import jp.co.weltalin.android.yjtopdesignsystem.token.color.YJTopColors

/**
 * Reads the system dark setting directly and does not provide the color token, text color or skin
 * locals that YJTopAppTheme sets.
 */
@Deprecated(message = "use YJTopAppTheme instead.")
@Composable
fun YjAppTheme(
    content: @Composable () -> Unit
) {
    // Dark mode uses the light-gray thumbnail and light mode the dark-gray one, and YJTopAppTheme
    // keeps the same mapping.
    val imagePlaceholderResId = if (isSystemInDarkTheme()) {
        R.drawable.net_thumb_react_lightgray
    } else {
        R.drawable.net_thumb_react_darkgray
    }
    MaterialTheme {
        CompositionLocalProvider(
            LocalRippleTheme provides YjRippleTheme,
            LocalImagePlaceholder provides ImagePlaceholder(imagePlaceholderResId),
        ) {
            content()
        }
    }
}

/**
 * darkTheme alone selects the Riff and YJTop palettes and the placeholder, so passing it overrides
 * the system setting for all three.
 */
@Composable
fun YJTopAppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val riffColors = if (darkTheme) RiffV1Colors.dark() else RiffV1Colors.light()
    val yjTopColors = if (darkTheme) YJTopColors.dark() else YJTopColors.light()
    val imagePlaceholderResId = if (darkTheme) R.drawable.net_thumb_react_lightgray else R.drawable.net_thumb_react_darkgray

    val context = LocalContext.current.applicationContext
    // The safe cast gives null when the application context is not YJAApplication, and the skin
    // then falls back to defaultSkin.
    val am = context as? YJAApplication
    // The application's skin is not available in preview / inspection mode
    val skin: Skin? = am?.generateIocComponent()?.currentSkin()
        .takeIf { !LocalInspectionMode.current }
    // In inspection mode generateIocComponent().currentSkin() is still called, and takeIf only
    // discards its result, so defaultSkin is used.
    val currentSkin = skin ?: defaultSkin

    MaterialTheme {
        CompositionLocalProvider(
            LocalRiffV1Colors provides riffColors,
            LocalYJTopColors provides yjTopColors,
            LocalRippleTheme provides YJTopRippleTheme,
            LocalImagePlaceholder provides ImagePlaceholder(imagePlaceholderResId),
            LocalTextColor provides TextColor(),
            localSkin provides currentSkin,
            content = content
        )
    }
}
