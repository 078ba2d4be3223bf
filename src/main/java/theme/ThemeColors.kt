package theme

import androidx.compose.ui.graphics.Color
import jp.co.weltalin.android.yjtopdesignsystem.token.color.YJTopColors

/** The theme's palette for the light and the dark theme: its secondary colour is the main text's. */
object ThemeColors {

    class Palette(val secondary: Color)

    class Theme(val palette: Palette)

    val light = Theme(Palette(YJTopColors.light().textPrimary))

    val dark = Theme(Palette(YJTopColors.dark().textPrimary))
}
