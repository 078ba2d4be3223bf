/*
 * Shows an error message as a rounded card that holds one line of styled text. The outer Column
 * adds 8 dp of horizontal inset and the "assistError" test tag, which UI tests can use to find it.
 * Inside, a Box draws the card and an inner Column pads and centers the Text. The card and text
 * colors come from AppTheme, so they follow the active theme.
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
fun AssistError(
    text: String
) {
    Column(
        modifier = Modifier
            .padding(start = 8.dp, end = 8.dp)
            .testTag("assistError"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Modifiers apply in order: clip to 4 dp corners, a 2 dp shadow and a 0 dp shadow with
        // faint colors, then a background with the same 4 dp shape. The bottom padding comes last,
        // so the background also covers the extra 6 dp under the text.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(4.dp))
                .shadow(elevation = 2.dp, spotColor = Color(0x14000000), ambientColor = Color(0x14000000))
                .shadow(elevation = 0.dp, spotColor = Color(0x05000000), ambientColor = Color(0x05000000))
                .background(color = AppTheme.colors.bgContents, shape = RoundedCornerShape(4.dp))
                .padding(bottom = 6.dp)
        ) {
            // The fixed padding leaves 16 dp of space at each side and 12 dp above and below the
            // text, inside the card.
            Column(
                modifier = Modifier
                    .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                content = {
                    Text(
                        text = text,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        fontWeight = FontWeight.Normal,
                        color = AppTheme.colors.txtStandard
                    )
                }
            )
        }
    }
}
