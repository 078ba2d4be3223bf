/*
 * Renders the settings section that lists registered train-schedule timer entries: a count header,
 * then either one row per station entry or an unregistered placeholder, then a notice line.
 * MyTrainScheduleTimerSetting builds the layout and calls ShowScheduleCount and
 * ShowMyTrainSchedule. It passes the delete callback down to each row, where it is reachable only
 * through the delete icon shown in edit mode. Each row turns the entry's digit-string line colour
 * into an RGB colour bar, and test tags mark the elements that tests look up.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerItem

/** 登録済みの列車ダイヤ一覧と登録件数を表示する. */
@Composable
internal fun MyTrainScheduleTimerSetting(
    trainScheduleList: List<MyTrainScheduleTimerItem.StationTimerItem>,
    isEdit: Boolean,
    delete: (Long) -> Unit,
) {
    // Children stack in a fixed order: the count header, the list section on the tertiary
    // background, then the optional notice and spacer.
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The header shows the raw list size. Nothing here caps the list at two, so a longer list
        // shows its true count.
        ShowScheduleCount(trainScheduleList.size)

        // 列車一覧はセクション背景色で表示する
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.backgroundTertiary),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Entries stack from the top with 4dp between them, so each entry row and its
            // following divider are spaced apart.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
                horizontalAlignment = Alignment.Start
            ) {
                if (trainScheduleList.isNotEmpty()) {
                    // The tag "delete$index" uses the 0-based list position, while the delete
                    // callback receives the entry's own index field. The tag is applied only to
                    // the delete icon, so it exists only in edit mode.
                    trainScheduleList.forEachIndexed { index, schedule ->
                        ShowMyTrainSchedule(
                            trainSchedule = schedule,
                            isEdit = isEdit,
                            modifier = Modifier.testTag("delete$index"),
                            delete = delete
                        )
                    }
                } else {
                    // An empty list shows this placeholder instead of rows. This branch adds no
                    // delete icons and no notice text.
                    Text(
                        text = "未登録", style = TextStyle(
                            fontSize = 16.sp,
                            lineHeight = 22.sp,
                            fontWeight = FontWeight.Normal,
                            color = AppTheme.colors.textSecondary
                        ),
                        modifier = Modifier
                            .padding(start = 16.dp, top = 12.dp, end = 10.dp, bottom = 12.dp)
                            .testTag("train unregistered")
                    )
                    // A 1dp bar in the border colour. It stands in for the Divider that each entry
                    // row draws beneath itself.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(AppTheme.colors.border)
                            .testTag("train divider")
                    )
                }
            }
        }

        // The notice and trailing spacer appear only when at least one entry exists.
        if (trainScheduleList.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The text depends on both mode and count. In edit mode with a size of 2 or more,
                // it shows the prompt to delete a station first. In edit mode with a size of 1, or
                // outside edit mode at any size, it shows the registered-stations message.
                val text =
                    if (isEdit && trainScheduleList.size >= 2) "追加するには登録中の駅と方面を１つ以上削除してください。" else "Example Portalサービスで登録済みの駅を表示しています。"
                Text(
                    text = text,
                    modifier = Modifier.testTag("announce"),
                    style = TextStyle(
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                        fontWeight = FontWeight.Normal,
                        color = AppTheme.colors.textPrimary
                    )
                )
            }
            // The 16dp gap is added only outside edit mode, so the edit layout ends right after
            // the notice.
            if (!isEdit) Spacer(Modifier
                .height(16.dp)
                .testTag("train spacer")
            )
        }
    }
}

/**
 * Emits the entry row and then a full-width Divider as two siblings in the caller's Column. The
 * caller's 4dp spacing therefore also separates each row from its divider.
 */
@Composable
private fun ShowMyTrainSchedule(
    trainSchedule: MyTrainScheduleTimerItem.StationTimerItem,
    isEdit: Boolean,
    modifier: Modifier,
    delete: (Long) -> Unit,
) {
    // The row builds its own Modifier instead of using the passed one, which goes only onto the
    // delete icon.
    Row(
        modifier = Modifier
            .padding(start = 12.dp, top = 4.dp)
            .testTag("ShowMyTrainSchedule"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)
    ) {
        if (isEdit) {
            // In edit mode, a 24dp tappable icon comes before the text. Tapping it calls delete
            // with trainSchedule.index, and this composable does not remove the row itself.
            Icon(
                painter = painterResource(id = R.drawable.home_card_icon_delete),
                contentDescription = "delete icon",
                modifier = modifier
                    .size(24.dp)
                    .clickable(onClick = { delete(trainSchedule.index) }),
                tint = AppTheme.colors.primary
            )
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The station name is drawn in bold 16sp above the line and direction row.
            Text(
                text = trainSchedule.name, style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = AppTheme.colors.textPrimary
                )
            )
            // IntrinsicSize.Min sizes this row to its content, so the colour bar's fillMaxHeight
            // matches the height of the line-name text.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally)
            ) {
                // Show individual color bar - left side of line name
                // lineColor holds the RGB components as three 3-digit decimal numbers
                val lineColor = trainSchedule.lineColor.padStart(9, '0').let {
                    // lineColor is left-padded with zeros to nine digits and split into three
                    // 3-digit channels, e.g. "1002003" becomes "001002003", giving red 1, green 2,
                    // blue 3. Longer codes are not truncated, so only their first nine characters
                    // are read. toInt() throws NumberFormatException on non-digit characters.
                    val red = it.substring(0, 3).toInt()
                    val green = it.substring(3, 6).toInt()
                    val blue = it.substring(6, 9).toInt()
                    Color(red, green, blue)
                }
                // An empty Row serves as a 2dp-wide vertical bar in the line colour. The vertical
                // padding is applied before the background, so the bar is inset 2dp at the top and
                // bottom.
                Row(
                    modifier = Modifier
                        .width(2.dp)
                        .fillMaxHeight()
                        .padding(vertical = 2.dp)
                        .background(lineColor)
                ) {}
                // The line name and direction are joined by a space, and 方面 follows the direction.
                Text(
                    text = "${trainSchedule.lineName} ${trainSchedule.direction}方面", style = TextStyle(
                        fontSize = 11.sp,
                        lineHeight = 15.sp,
                        fontWeight = FontWeight.Normal,
                        color = AppTheme.colors.textPrimary
                    )
                )
            }
        }
    }
    // The divider is drawn after every entry, including the last, so the list always ends with a
    // border line.
    Divider(
        color = AppTheme.colors.border,
        thickness = 1.dp,
    )
}

/**
 * Renders the count and its fixed suffix as two texts pushed to the row's end by Alignment.End,
 * with 2dp between them.
 */
@Composable
private fun ShowScheduleCount(size: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.End),
        verticalAlignment = Alignment.Top
    ) {
        // The count is bold 16sp, so it stands out against the 12sp suffix.
        Text(
            text = size.toString(), style = TextStyle(
                fontSize = 16.sp,
                lineHeight = 22.sp,
                fontWeight = FontWeight.Bold,
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.Center
            )
        )
        // The maximum shown in this suffix is fixed text and is not derived from the list or the
        // edit-mode threshold.
        Text(
            text = "件登録中 / 最大2件", style = TextStyle(
                fontSize = 12.sp,
                lineHeight = 21.sp,
                fontWeight = FontWeight.Normal,
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.Center
            )
        )
    }
}
