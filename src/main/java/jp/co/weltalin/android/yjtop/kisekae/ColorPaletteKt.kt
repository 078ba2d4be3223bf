/*
 * Maps a theme palette read from JSON into a Compose ColorPalette, converting each of the fourteen
 * slots, a1 to a7 and b1 to b7, on its own.
 */
package jp.co.weltalin.android.yjtop.kisekae

import androidx.compose.ui.graphics.Color
import jp.co.weltalin.android.yjtop.domain.api.json.KisekaeThemeJson

fun toColorPalette(json: KisekaeThemeJson.ColorPaletteJson) = ColorPalette(
    a1 = json.toComposeColor { a1() },
    a2 = json.toComposeColor { a2() },
    a3 = json.toComposeColor { a3() },
    a4 = json.toComposeColor { a4() },
    a5 = json.toComposeColor { a5() },
    a6 = json.toComposeColor { a6() },
    a7 = json.toComposeColor { a7() },
    b1 = json.toComposeColor { b1() },
    b2 = json.toComposeColor { b2() },
    b3 = json.toComposeColor { b3() },
    b4 = json.toComposeColor { b4() },
    b5 = json.toComposeColor { b5() },
    b6 = json.toComposeColor { b6() },
    b7 = json.toComposeColor { b7() },
)

/**
 * The lambda picks one slot's nullable ARGB int. A present value is wrapped by the Color(Int)
 * constructor, so 0xFF000000 gives opaque black, while null yields Color.Unspecified rather than a
 * default color.
 */
private fun KisekaeThemeJson.ColorPaletteJson.toComposeColor(getArgb: KisekaeThemeJson.ColorPaletteJson.() -> Int?): Color {
    return getArgb()?.let(::Color) ?: Color.Unspecified
}
