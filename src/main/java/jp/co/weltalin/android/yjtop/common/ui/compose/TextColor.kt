/*
 * Supplies TextColor down the tree, defaulting to TextColor() when unprovided.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.runtime.compositionLocalOf

val LocalTextColor = compositionLocalOf<TextColor> { TextColor() }
