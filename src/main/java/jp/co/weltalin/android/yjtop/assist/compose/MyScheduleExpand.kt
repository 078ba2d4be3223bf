/*
 * Two composables draw a text label followed by a small arrow icon, and each hands taps to the
 * caller's onClick. The first is a full-width row in the secondary text colour with a down arrow.
 * The second is a link-coloured row with a right arrow, placed at the start of a padded column. In
 * each, the icon is tinted with the same theme colour as its text, so the two always match. Test
 * tags join a fixed prefix with the optional suffix, so several instances can be told apart.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * MyScheduleの「もっとみる」ボタン
 */
@Composable
fun MyScheduleExpandList(
    onClick: () -> Unit,
    testTagPostFix: String = ""
) {
    // clickable comes before padding, so the tap area covers the full width and also the 12dp top
    // and 16dp bottom padding. The tag is "expandList" plus the suffix, so a suffix of "A" gives
    // "expandListA".
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .fillMaxWidth()
            .padding(top = 12.dp, bottom = 16.dp)
            .testTag("expandList$testTagPostFix"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally)
    ) {
        Text(
            text = "もっとみる",
            fontSize = 12.sp,
            fontWeight = FontWeight(400),
            color = AppTheme.colors.textSecondary,
            lineHeight = 14.sp
        )
        // Padding is applied outside the size, so the 14dp icon takes up 16dp.
        Image(
            modifier = Modifier
                .padding(1.dp)
                .size(14.dp),
            painter = painterResource(id = R.drawable.ic_arrow_down),
            contentDescription = "more",
            colorFilter = ColorFilter.tint(AppTheme.colors.textSecondary)
        )
    }
}

/**
 * カレンダーで予定を確認するボタン
 */
@Composable
fun MyScheduleToCalendar(
    modifier: Modifier = Modifier,
    text: String = "カレンダーで予定を確認する",
    onClick: () -> Unit,
    testTagPostFix: String = ""
) {
    // The caller's modifier comes first, and full width and 8dp bottom padding are added after it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start
    ) {
        // Here padding comes before clickable, so the 8dp margin is not tappable.
        Row(
            modifier = Modifier
                .padding(8.dp)
                .clickable { onClick() }
                .testTag("toCalendar$testTagPostFix"),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = text,
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                color = AppTheme.colors.textLink,
                textAlign = TextAlign.Center,
                lineHeight = 14.sp
            )
            // This row has no spacedBy, so the spacer sets the gap.
            Spacer(modifier = Modifier.width(2.dp))
            Image(
                modifier = Modifier
                    .padding(1.dp)
                    .size(14.dp),
                painter = painterResource(id = R.drawable.ic_arrow_right),
                contentDescription = "Next",
                colorFilter = ColorFilter.tint(AppTheme.colors.textLink)
            )
        }
    }
}
