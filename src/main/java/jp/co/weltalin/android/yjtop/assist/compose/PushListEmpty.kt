/*
 * Shows a fixed, centred empty-state message for the push list in a single column, with no inputs
 * or state.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

@Composable
fun PushListEmpty() {
    // The column fills the width and insets its content by 12dp on each side and 24dp above and
    // below. The test tag gives UI tests a handle on this node.
    Column(
        verticalArrangement = Arrangement.spacedBy(0.dp, alignment = Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 12.dp,
                top = 24.dp,
                end = 12.dp,
                bottom = 24.dp,
            )
            .testTag("pushListEmpty")
    ) {
        // The message is a hard-coded string rather than a resource. Its colour comes from
        // AppTheme, so it follows the active theme, while size, weight, alignment and line height
        // are fixed.
        Text(
            text = "お知らせ・通知はありません",
            style = TextStyle(
                color = AppTheme.colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            ),
        )
    }
}
