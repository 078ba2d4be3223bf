/*
 * Draws an "add" row for registering a new station and direction, followed by a thin divider and a
 * short note below it. The single flag isClickable drives the whole layout. It turns the tap
 * handler on or off, switches the icon and label between the link color and the secondary color,
 * and picks which of two note texts is shown. The caller's onAdd runs only while isClickable is
 * true. Test tags on the outer column and on the tappable row let UI tests find them.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * When isClickable is false, the row ignores taps, its icon and label turn grey, and the note
 * switches to its alternate wording.
 */
@Composable
internal fun AddMyTrainScheduleTimer(
    isClickable: Boolean,
    onAdd: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .testTag("AddMyTrainScheduleTimer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Background comes before clickable, so the press indication draws on top of the fill.
        // Padding comes after clickable, so the padded margin is also part of the touch target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.backgroundTertiary)
                .clickable(enabled = isClickable, onClick = onAdd)
                .padding(start = 16.dp, top = 10.dp, end = 10.dp, bottom = 10.dp)
                .testTag("add"),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This inner row fills the width and uses spacedBy with CenterHorizontally, so the
            // icon and label stay centered together with a 2dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The image is cropped into a 24dp box with 1dp padding, which takes 26dp in all.
                // Its tint follows the same isClickable test as the label, so the two always grey
                // out together.
                Image(
                    painter = painterResource(id = R.drawable.yjt_trainschedule_timer_add_36),
                    contentDescription = "add button",
                    contentScale = ContentScale.Crop,
                    colorFilter = if (isClickable) ColorFilter.tint(AppTheme.colors.textLink) else ColorFilter.tint(
                        AppTheme.colors.textSecondary
                    ),
                    modifier = Modifier.padding(1.dp)
                        .width(24.dp)
                        .height(24.dp),
                )
                Text(
                    text = "駅と方面を新規で登録する",
                    style = TextStyle(
                        color = if (isClickable) AppTheme.colors.textLink else AppTheme.colors.textSecondary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 21.sp,
                    )
                )
            }
        }
        // A 0.5dp rule separates the tappable row from the note.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = AppTheme.colors.border
        )
        Row(
            modifier = Modifier
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The note stays in the secondary color in both states; only its wording depends on
            // isClickable.
            Text(
                text = if (isClickable) "他のExample Portalサービスにも登録されます。なおバス停は登録することができません。"
                else "新規登録するには、編集画面でクイックinfoあるいはマイ時刻表の登録駅を1つ以上削除してください。",
                style = TextStyle(
                    color = AppTheme.colors.textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 16.sp,
                )
            )
        }
    }
}
