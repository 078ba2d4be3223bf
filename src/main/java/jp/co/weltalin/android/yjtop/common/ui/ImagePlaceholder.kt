package jp.co.weltalin.android.yjtop.common.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Reads fall back to a default ImagePlaceholder when nothing above provides one.
 */
val LocalImagePlaceholder: ProvidableCompositionLocal<ImagePlaceholder> = compositionLocalOf { ImagePlaceholder() }
