/*
 * Renders a fixed error message for quick info inside a rounded card. An outer column adds 8dp
 * side margins, a full-width box draws the 4dp-rounded tertiary background under two stacked
 * shadows, and an inner column pads the text.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

@Composable
fun QuickInfoError() {
    // Side padding sits here, outside the card, so the card spans the available width less 8dp on
    // each side.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(start = 8.dp, end = 8.dp)
            .testTag("quickInfoError")
    ) {
        // clip and background use the same 4dp RoundedCornerShape, so the fill follows the clipped
        // corners. Keep the two in step if the radius changes.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(4.dp))
                .shadow(elevation = 2.dp, spotColor = Color(0x14000000), ambientColor = Color(0x14000000))
                .shadow(elevation = 0.dp, spotColor = Color(0x05000000), ambientColor = Color(0x05000000))
                .background(AppTheme.colors.backgroundTertiary, RoundedCornerShape(4.dp))
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp)
            ) {
                // Unlike MyScheduleError, this message is fixed here rather than passed in. It
                // says quick info could not be shown and asks the user to try again after a while.
                Text(
                    text = "クイックinfoを表示できませんでした。しばらく時間をおいてから、再度お試しください。",
                    color = AppTheme.colors.textSecondary,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.Normal,
                )
            }
        }
    }
}
