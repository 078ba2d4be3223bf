package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The text styles of the Compose screens: titles, labels, body text, captions and the units beside values (their colours come from [AppTheme]). */
object AppTextStyles {
    val title = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold, lineHeight = 20.sp)
    val label = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 16.sp)
    val body = TextStyle(fontSize = 12.sp, lineHeight = 18.sp)
    val caption = TextStyle(fontSize = 10.sp, lineHeight = 14.sp)
    val unitLabel = TextStyle(fontSize = 10.sp, lineHeight = 12.sp)
}
