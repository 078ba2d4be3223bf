/*
 * Holds the fixed ARGB colours, typography and corner shapes that the agreement UI draws with; the
 * colours come in light and dark variants.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Colours of the agreement UI.
 */
internal object SdkColors {
    val lightPrimary = Color(0xFFFF0033)
    val lightOnPrimary = Color.White
    val lightSecondary = Color(0xFF0B57D0)
    val lightSurface = Color.White
    val lightOnSurface = Color(0xFF232323)

    val darkPrimary = Color(0xFFFF4D70)
    val darkOnPrimary = Color.White
    val darkSecondary = Color(0xFF8AB4F8)
    val darkSurface = Color(0xFF1E1E1E)
    val darkOnSurface = Color(0xFFE8E8E8)

    /**
     * Alpha CC makes these colours about 80% opaque, so content behind the scroll hint stays
     * faintly visible.
     */
    val scrollSuggestionLight = Color(0xCCE0E0E0)
    val scrollSuggestionDark = Color(0xCC9E9E9E)

    /**
     * Chooses between the two colours with isDarkTheme during composition, so it must be called
     * from a composable.
     */
    @Composable
    fun textPrimary(): Color = if (isDarkTheme()) darkOnSurface else lightOnSurface
}

/**
 * Typography and shapes of the agreement UI, the same in light and dark.
 */
internal object SdkTheme {
    val typography = Typography()

    /**
     * Sizes that are not set here keep the Material 3 defaults.
     */
    val shapes = Shapes(
        small = RoundedCornerShape(8.dp),
        medium = RoundedCornerShape(12.dp),
        extraLarge = RoundedCornerShape(24.dp)
    )
}
