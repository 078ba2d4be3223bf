package palette

import androidx.compose.ui.graphics.Color
import jp.co.weltalin.android.yjtopdesignsystem.token.color.YJTopColors

/** The brand's colour roles for the light and the dark theme (the today-events widget's fixed scheme). */
object BrandPalette {

    class Roles(val primary: Color, val primaryContainer: Color, val onSecondary: Color)

    val light = Roles(primary = YJTopColors.light().primary, primaryContainer = Color(0xFFFFE5EA), onSecondary = Color.White)

    val dark = Roles(primary = YJTopColors.dark().primary, primaryContainer = Color(0xFF4A1F28), onSecondary = Color.Black)
}
