/*
 * Holds the Compose colour tokens and the composition local that hands them to screens, falling
 * back to the light set where no theme provides one. `light()` passes only the ten required
 * tokens, so its other seven come from the constructor defaults. `dark()` sets all seventeen
 * itself.
 */
package jp.co.weltalin.android.yjtopdesignsystem.token.color

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * A static local makes every composable under a provider recompose when the provided set changes,
 * not just the composables that read it.
 */
val LocalYJTopColors: ProvidableCompositionLocal<YJTopColors> =
    staticCompositionLocalOf { YJTopColors.defaultColors() }

/**
 * The app's colour tokens for Compose screens (read through `AppTheme.colors`), one set for the
 * light and one for the dark theme. Only the tokens the built screens read are here.
 */
@Immutable
class YJTopColors(
    val background: Color,
    val backgroundElevated: Color,
    val surface: Color,
    val textPrimary: Color,
    val primary: Color,
    val textSecondary: Color,
    val textOnColor: Color,
    val rankFirst: Color,
    val rankSecond: Color,
    val rankThird: Color,
    val backgroundTertiary: Color = Color(0xFFF7F7F7),
    val border: Color = Color(0xFFE0E0E0),
    val textLink: Color = Color(0xFF1A5FB4),
    val bubbleBackground: Color = Color(0xFFFFF4CC),
    val bubbleText: Color = Color(0xFF333333),
    val textDisabled: Color = Color(0xFFBBBBBB),
    val textTertiary: Color = Color(0xFF999999),
) {
    companion object {
        /**
         * Relies on the constructor defaults for the seven optional tokens, so those defaults are
         * in effect the light values.
         */
        fun light() = YJTopColors(
            background = Color(0xFFF0F0F0),
            backgroundElevated = Color.White,
            surface = Color.White,
            textPrimary = Color(0xFF333333),
            primary = Color(0xFFFF0033),
            textSecondary = Color(0xFF777777),
            textOnColor = Color.White,
            rankFirst = Color(0xFFC9A227),
            rankSecond = Color(0xFF8C8C8C),
            rankThird = Color(0xFFA0522D),
        )

        /**
         * Every defaulted token must be overridden here; one left out would show its light colour
         * in the dark theme. The rank colours are the same in both sets.
         */
        fun dark() = YJTopColors(
            background = Color(0xFF121212),
            backgroundElevated = Color(0xFF1E1E1E),
            surface = Color(0xFF1E1E1E),
            textPrimary = Color(0xFFE6E6E6),
            primary = Color(0xFFFF4D6A),
            textSecondary = Color(0xFFAAAAAA),
            textOnColor = Color.White,
            rankFirst = Color(0xFFC9A227),
            rankSecond = Color(0xFF8C8C8C),
            rankThird = Color(0xFFA0522D),
            backgroundTertiary = Color(0xFF2A2A2A),
            border = Color(0xFF3A3A3A),
            textLink = Color(0xFF7FB2FF),
            bubbleBackground = Color(0xFF4A4230),
            bubbleText = Color(0xFFE6E6E6),
            textDisabled = Color(0xFF666666),
            textTertiary = Color(0xFF888888),
        )

        /** Used where no theme provides the colours: the light set. */
        fun defaultColors() = light()
    }
}
