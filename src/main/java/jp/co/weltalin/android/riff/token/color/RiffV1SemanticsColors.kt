/*
 * Exposes a static composition local that falls back to RiffV1Colors.defaultColors() when no value
 * is provided.
 */
package jp.co.weltalin.android.riff.token.color

import androidx.compose.runtime.staticCompositionLocalOf

val LocalRiffV1Colors = staticCompositionLocalOf { RiffV1Colors.defaultColors() }
