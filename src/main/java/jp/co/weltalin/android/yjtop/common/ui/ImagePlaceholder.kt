package jp.co.weltalin.android.yjtop.common.ui

import androidx.annotation.DrawableRes
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import jp.co.weltalin.android.yjtop.R

/**
 * Reads fall back to a default ImagePlaceholder when nothing above provides one.
 */
val LocalImagePlaceholder: ProvidableCompositionLocal<ImagePlaceholder> = compositionLocalOf { ImagePlaceholder() }

/**
 * The drawable shown where an image has not loaded: a plain grey rectangle in the shade that suits the
 * theme (the light theme's unless given).
 */
data class ImagePlaceholder(@DrawableRes val resId: Int = R.drawable.net_thumb_react_darkgray)
