package jp.co.weltalin.android.yjtopdesignsystem.token.color

import androidx.compose.ui.graphics.Color

/** The theme's palette for the light and the dark theme: its secondary colour is the main text's. */
object ThemeColors {

    class Palette(val secondary: Color)

    class Theme(val palette: Palette)

    val light = Theme(Palette(YJTopColors.light().textPrimary))

    val dark = Theme(Palette(YJTopColors.dark().textPrimary))
}
