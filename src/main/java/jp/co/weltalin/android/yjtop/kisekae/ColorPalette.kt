package jp.co.weltalin.android.yjtop.kisekae

import androidx.compose.ui.graphics.Color

/** A theme's colour palette for the Compose screens: the keys a1–a7, b1–b7 of its `color_palette`; unset is Unspecified. */
data class ColorPalette(
    val a1: Color = Color.Unspecified,
    val a2: Color = Color.Unspecified,
    val a3: Color = Color.Unspecified,
    val a4: Color = Color.Unspecified,
    val a5: Color = Color.Unspecified,
    val a6: Color = Color.Unspecified,
    val a7: Color = Color.Unspecified,
    val b1: Color = Color.Unspecified,
    val b2: Color = Color.Unspecified,
    val b3: Color = Color.Unspecified,
    val b4: Color = Color.Unspecified,
    val b5: Color = Color.Unspecified,
    val b6: Color = Color.Unspecified,
    val b7: Color = Color.Unspecified,
)
