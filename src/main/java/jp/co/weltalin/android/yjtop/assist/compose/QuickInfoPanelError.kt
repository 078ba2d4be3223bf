/*
 * Shows a fixed, centered failure message as a panel body, padded above and below by
 * verticalSpacing, which is 45dp unless the caller passes another value.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * クイック情報パネルのボディ(エラー)
 *
 * @param verticalSpacing 上下の余白
 */
@Composable
fun QuickInfoPanelError(
    verticalSpacing: Dp = 45.dp,
) {
    // Vertical padding applies to top and bottom each, so the default adds 90dp in total around
    // the single line of text.
    Row(
        modifier = Modifier
            .padding(vertical = verticalSpacing)
            .testTag("quickInfoPanelError"),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // lineHeight equals the 12sp font size, so the line box is no taller than the text, and
        // the secondary color sets it apart from the header title's primary color.
        Text(
            text = "表示できませんでした",
            style = TextStyle(
                color = AppTheme.colors.textSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 12.sp,
            ),
        )
    }
}
