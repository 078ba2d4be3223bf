/*
 * Draws a tappable inline link made of a small icon and a short label, both tinted with the
 * theme's link color. Taps go to the caller through onClick, and the composable keeps no state of
 * its own.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

@Composable
fun SettingsAppeal(onClick: () -> Unit) {
    // clickable comes before padding in the modifier chain, so the padded margin around the icon
    // and label also reacts to taps. This makes the touch target larger than the visible content.
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .padding(start = 8.dp, top = 2.dp, end = 8.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // FillBounds stretches the drawable to exactly the 18 by 18 dp box, ignoring its aspect
        // ratio. The tint recolors it with the same link color as the label.
        Image(
            modifier = Modifier
                .size(18.dp)
                .width(18.dp),
            painter = painterResource(id = R.drawable.yjtop_illust_mymenucalendar_amico),
            contentDescription = "setting icon",
            colorFilter = ColorFilter.tint(color = AppTheme.colors.textLink),
            contentScale = ContentScale.FillBounds
        )
        // The 15 sp line height, larger than the 11 sp font, sets the text's vertical space next
        // to the 18 dp icon, which the row centers vertically.
        Text(
            text = "設定変更",
            style = TextStyle(
                color = AppTheme.colors.textLink,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 15.sp
            ),
        )
    }
}
