/*
 * Draws a quick-info card with a timetable-timer header that shows one of two schedule items,
 * picked with a switch in that header. QuickInfoPanelScheduleTimer keeps the switch result and
 * reads the status of the picked item. It then hands QuickInfoContainer a body chosen by that
 * status: a setup prompt for NoSetting, a one-line notice for MissedLastTrain, or a countdown
 * layout for NextTrain. Each of the three bodies is wrapped by contents, which puts a station row
 * above it inside a 99dp-high column. Every font size and line height goes through dpToSp, so text
 * keeps the same pixel size whatever the user's font scale. The station, line, times and countdown
 * digits are string literals in this code, not values read from the items.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistSchedule

/**
 * The switch starts off, so firstItem shows first. Turning it on makes the header callback write
 * true into showSecond, which recomposes this function and switches displayItem to secondItem.
 */
@Composable
fun QuickInfoPanelScheduleTimer(
    firstItem: AssistSchedule.ScheduleItem,
    secondItem: AssistSchedule.ScheduleItem,
) {
    // Only the switch position is remembered. The item is picked from the current arguments on
    // every composition, so new arguments show up at once.
    var showSecond by remember { mutableStateOf(false) }
    // displayItem is read inside the contents lambda below, so that lambda always branches on the
    // item that matches the current switch position.
    val displayItem = if (showSecond) secondItem else firstItem
    QuickInfoContainer(
        headerContents = {
            header { isChecked ->
                showSecond = isChecked
            }
        },
        contents = {
            val schedule = displayItem.status
            when (schedule) {
                is AssistSchedule.ScheduleStatus.NoSetting -> {
                    contents { noSetting() }
                }

                is AssistSchedule.ScheduleStatus.MissedLastTrain -> {
                    contents { missedLastTrain() }
                }

                is AssistSchedule.ScheduleStatus.NextTrain -> {
                    contents { countDown() }
                }

                else -> {}
            }
        },
        onClick = {},
    )
}

/**
 * Lays out the title on the left and the switch on the right of a 20dp-high row. It reports each
 * toggle to onChanged and leaves the meaning of the toggle to the caller.
 */
@Composable
private fun header(onChanged: (Boolean) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(20.dp)
            .padding(start = 4.dp),
    ) {
        // The switch keeps its own checked state apart from the caller's showSecond. Both start
        // false and are set from the same toggle, so they stay in step.
        var isSecondChecked by remember { mutableStateOf(false) }
        // dpToSp turns dp into sp using the current density and font scale. With density 2.0 and
        // font scale 1.3, 11dp becomes 22px, then about 16.9sp, which still draws at 22px, so the
        // font scale cancels out.
        Text(
            text = "時刻表タイマー",
            style = TextStyle(
                fontSize = 11.dp.dpToSp(),
                lineHeight = 15.dp.dpToSp(),
                fontWeight = FontWeight(700),
                color = colorResource(id = R.color.utility_text_primary),
            ),
        )
        // scale shrinks only how the switch is drawn; its measured layout size stays full size.
        // The local state is set before onChanged runs, so the thumb moves even if the caller
        // ignores the callback.
        Switch(
            checked = isSecondChecked,
            onCheckedChange = {
                isSecondChecked = it
                onChanged(it)
            },
            modifier = Modifier.scale(0.5f),
        )
    }
}

/**
 * Body for a schedule that has not been set up. It shows a heading, an image beside a dashed
 * sample of the countdown card, and a prompt to register a departure station and route.
 */
@Composable
private fun noSetting() {
    // fillMaxSize takes the height left under the station row in contents. SpaceBetween pins the
    // heading to the top and the prompt to the bottom, and centres the sample row between them.
    Column(
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxSize(),
    ) {
        Text(
            text = "次の電車までの時間がすぐわかる",
            style = TextStyle(
                fontSize = 9.dp.dpToSp(),
                lineHeight = 12.dp.dpToSp(),
                fontWeight = FontWeight(700),
                color = colorResource(id = R.color.utility_text_heading),
                textAlign = TextAlign.Center,
            ),
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, end = 12.dp)
        ) {
            // ContentScale.Fit scales the drawable to fit inside the 17 by 50dp box and keeps its
            // aspect ratio, so part of the box may stay empty.
            Image(
                painter = painterResource(id = R.drawable.quick_info_schedule),
                contentDescription = "image description",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .width(17.dp)
                    .height(50.dp)
            )

            Spacer(
                modifier = Modifier.width(8.dp)
            )

            // The sample card uses fillMaxWidth, so inside this Row it takes whatever width is
            // left after the 12dp padding, the 17dp image and the 8dp spacer.
            noSettingNextTrain()
        }

        Column {
            Text(
                text = "タイマー表示には登録が必要です",
                style = TextStyle(
                    fontSize = 9.dp.dpToSp(),
                    lineHeight = 12.dp.dpToSp(),
                    fontWeight = FontWeight(400),
                    color = colorResource(id = R.color.utility_text_secondary),
                    textAlign = TextAlign.Center,
                ),
            )

            Text(
                text = "出発駅と経路を登録する",
                style = TextStyle(
                    fontSize = 12.dp.dpToSp(),
                    fontWeight = FontWeight(700),
                    color = colorResource(id = R.color.utility_text_link),
                    textAlign = TextAlign.Center,
                ),
            )
        }
    }
}

/**
 * Body for a missed last train: one centred line that ends in an ellipsis if the panel is too
 * narrow for it.
 */
@Composable
private fun missedLastTrain() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "今日の終電は終了しました",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(
                fontSize = 11.dp.dpToSp(),
                lineHeight = 15.dp.dpToSp(),
                fontWeight = FontWeight(700),
                color = colorResource(R.color.utility_text_secondary),
                textAlign = TextAlign.Center,
            ),
        )
    }
}

/**
 * Draws the first line of the countdown body: destination, departure time, then two outlined
 * badges for train type and platform.
 */
@Composable
private fun nextTrain() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "久喜行",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(
                fontSize = 11.dp.dpToSp(),
                lineHeight = 15.dp.dpToSp(),
                fontWeight = FontWeight(700),
                color = colorResource(id = R.color.utility_text_primary),
            ),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "11:34",
            style = TextStyle(
                fontSize = 11.dp.dpToSp(),
                lineHeight = 15.dp.dpToSp(),
                fontWeight = FontWeight(400),
                color = colorResource(id = R.color.utility_text_primary),
            ),
        )
        Spacer(modifier = Modifier.width(4.dp))
        // border comes before padding in the chain, so the outline encloses the 4dp side and 2dp
        // top and bottom inset around the badge text.
        Box(
            modifier = Modifier
                .border(
                    1.dp,
                    color = colorResource(id = R.color.utility_stroke_badge_divider),
                    shape = RoundedCornerShape(2.dp)
                )
                .padding(start = 4.dp, top = 2.dp, end = 4.dp, bottom = 2.dp),
        ) {
            Text(
                text = "普通",
                style = TextStyle(
                    fontSize = 9.dp.dpToSp(),
                    lineHeight = 9.dp.dpToSp(),
                    fontWeight = FontWeight(400),
                    color = colorResource(id = R.color.utility_text_primary),
                ),
            )
        }
        Spacer(modifier = Modifier.width(4.dp))
        Box(
            modifier = Modifier
                .border(
                    1.dp,
                    color = colorResource(id = R.color.utility_stroke_badge_divider),
                    shape = RoundedCornerShape(2.dp)
                )
                .padding(start = 4.dp, top = 2.dp, end = 4.dp, bottom = 2.dp),
        ) {
            Text(
                text = "4番線",
                style = TextStyle(
                    fontSize = 9.dp.dpToSp(),
                    lineHeight = 9.dp.dpToSp(),
                    fontWeight = FontWeight(400),
                    color = colorResource(id = R.color.utility_text_primary),
                ),
            )
        }
    }
}

/**
 * Body for the NextTrain status. It stacks the next-train line, the large minutes-and-seconds
 * timer, a 1dp divider and the following train.
 */
@Composable
private fun countDown() {
    // SpaceEvenly shares the spare height of the filled area equally around all children, the
    // fixed 6dp spacers included, so the gaps grow or shrink with the panel height.
    Column(
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxSize(),
    ) {
        nextTrain()
        Spacer(modifier = Modifier.height(6.dp))
        countDownTimer()
        Spacer(modifier = Modifier.height(6.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(colorResource(id = R.color.utility_stroke_divider)),
        )
        afterNextTrain()
    }
}

/**
 * Draws minutes and seconds as large 32sp digits, each followed by a small unit label, all in one
 * row.
 */
@Composable
private fun countDownTimer() {
    // The row is fixed at 27dp, less than the 32sp digits, and Alignment.Bottom lines up the
    // bottoms of every text so the small unit labels sit level with the base of the digits.
    Row(
        verticalAlignment = Alignment.Bottom,
        modifier = Modifier
            .height(27.dp),
    ) {
        // With lineHeight equal to fontSize, Alignment.Center splits any extra line spacing evenly
        // above and below the glyphs, and Trim.None keeps it on both the first and last line.
        Text(
            text = "12",
            style = TextStyle(
                fontSize = 32.dp.dpToSp(),
                lineHeight = 32.dp.dpToSp(),
                fontWeight = FontWeight(700),
                color = colorResource(R.color.utility_text_heading),
                letterSpacing = 0.5.dp.dpToSp(),
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.None,
                ),
            ),
        )
        Text(
            text = "分",
            style = TextStyle(
                fontSize = 11.dp.dpToSp(),
                lineHeight = 15.dp.dpToSp(),
                fontWeight = FontWeight(400),
                color = colorResource(R.color.utility_text_primary),
            ),
        )
        Text(
            text = "34",
            style = TextStyle(
                fontSize = 32.dp.dpToSp(),
                lineHeight = 32.dp.dpToSp(),
                fontWeight = FontWeight(700),
                color = colorResource(R.color.utility_text_heading),
                letterSpacing = 0.5.dp.dpToSp(),
            ),
        )
        Text(
            text = "秒後",
            style = TextStyle(
                fontSize = 11.dp.dpToSp(),
                lineHeight = 15.dp.dpToSp(),
                fontWeight = FontWeight(400),
                color = colorResource(R.color.utility_text_primary),
            ),
        )
    }
}

/**
 * Draws the line below the divider that names the departure after the next one, with its time and
 * destination.
 */
@Composable
private fun afterNextTrain() {
    Row {
        Text(
            text = "次は",
            style = TextStyle(
                fontSize = 11.dp.dpToSp(),
                lineHeight = 15.dp.dpToSp(),
                fontWeight = FontWeight(400),
                color = colorResource(R.color.utility_text_primary),
                letterSpacing = 0.5.dp.dpToSp(),
            ),
        )
        Spacer(
            modifier = Modifier.width(4.dp)
        )
        Text(
            text = "11:40 押上行",
            style = TextStyle(
                fontSize = 11.dp.dpToSp(),
                lineHeight = 15.dp.dpToSp(),
                fontWeight = FontWeight(400),
                color = colorResource(R.color.utility_text_primary),
                letterSpacing = 0.5.dp.dpToSp(),
            ),
        )
    }
}

/**
 * Shared frame for every status body. It draws a coloured bar, the station name and the line name
 * in one row, then a 6dp gap, then inView.
 */
@Composable
private fun contents(inView: @Composable () -> Unit) {
    // The column is fixed at 99dp. With the 15dp station row and the 6dp spacer, inView gets about
    // 78dp, and the fillMaxSize bodies fill that height.
    Column(
        modifier = Modifier.height(99.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 2 by 15dp bar with 40dp corner rounding, so both short ends become fully round
            // caps. Its colour is a fixed ARGB literal, not a resource colour.
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .height(15.dp)
                    .background(color = Color(0xFF6F4B92), shape = RoundedCornerShape(40.dp))
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = "永田町",
                style = TextStyle(
                    fontSize = 11.dp.dpToSp(),
                    lineHeight = 15.dp.dpToSp(),
                    fontWeight = FontWeight(700),
                    color = colorResource(R.color.utility_text_primary),
                ),
            )
            Spacer(
                modifier = Modifier.width(4.dp)
            )
            // The line name is the last item in the row and the one allowed to ellipsize, so a
            // long name is cut before it can push the row past the panel width.
            Text(
                text = "東京メトロ半蔵門線",
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(
                    fontSize = 10.dp.dpToSp(),
                    lineHeight = 14.dp.dpToSp(),
                    fontWeight = FontWeight(400),
                    color = colorResource(R.color.utility_text_secondary),
                ),
            )
        }
        Spacer(
            modifier = Modifier.height(6.dp)
        )
        // inView is composed after the station row and gap, so every status body sits below the
        // same header line.
        inView()
    }
}

/**
 * Draws a 46dp-high outlined sample card with dashes where the station, line, destination, time,
 * platform and countdown would go.
 */
@Composable
private fun noSettingNextTrain() {
    // The modifier order matters. The border is drawn at the outer 46dp bounds, then padding
    // insets the content 6dp at the sides and 4dp at the top and bottom. SpaceEvenly spreads the
    // three rows over what remains.
    Column(
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .border(
                width = 1.dp,
                color = colorResource(id = R.color.utility_text_tertiary),
                shape = RoundedCornerShape(2.dp)
            )
            .height(46.dp)
            .padding(start = 6.dp, top = 4.dp, end = 6.dp, bottom = 4.dp)
            .fillMaxWidth(),
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A smaller 2 by 10dp version of the station bar in contents, using the badge-divider
            // resource colour in place of the fixed colour.
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .height(10.dp)
                    .background(
                        color = colorResource(id = R.color.utility_stroke_badge_divider),
                        shape = RoundedCornerShape(40.dp)
                    )
            )
            Spacer(
                modifier = Modifier
                    .width(2.dp))
            Text(
                text = "--- 駅",
                style = TextStyle(
                    fontSize = 8.dp.dpToSp(),
                    lineHeight = 8.dp.dpToSp(),
                    fontWeight = FontWeight(700),
                    color = colorResource(id = R.color.utility_text_primary),
                ),
            )
            Spacer(
                modifier = Modifier
                    .width(4.dp)
            )
            Text(
                text = "--- 線",
                style = TextStyle(
                    fontSize = 7.dp.dpToSp(),
                    lineHeight = 8.dp.dpToSp(),
                    fontWeight = FontWeight(400),
                    color = colorResource(id = R.color.utility_text_secondary),
                ),
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "-- 行",
                style = TextStyle(
                    fontSize = 8.dp.dpToSp(),
                    lineHeight = 9.dp.dpToSp(),
                    fontWeight = FontWeight(700),
                    color = colorResource(id = R.color.utility_text_primary),
                ),
            )
            Spacer(
                modifier = Modifier
                    .width(4.dp)
            )
            Text(
                text = "--:--",
                style = TextStyle(
                    fontSize = 8.dp.dpToSp(),
                    lineHeight = 9.dp.dpToSp(),
                    fontWeight = FontWeight(400),
                    color = colorResource(id = R.color.utility_text_primary),
                ),
            )
            Spacer(
                modifier = Modifier
                    .width(4.dp)
            )
            // This badge has no top padding and only 1dp at the bottom, so it stays within the
            // short 9sp line height of this row.
            Box(
                modifier = Modifier
                    .border(
                        width = 1.dp,
                        color = colorResource(id = R.color.utility_stroke_badge_divider),
                        shape = RoundedCornerShape(1.dp)
                    )
                    .padding(start = 4.dp, end = 4.dp, bottom = 1.dp),
            ) {
                Text(
                    text = "-- 番線",
                    style = TextStyle(
                        fontSize = 7.dp.dpToSp(),
                        lineHeight = 9.dp.dpToSp(),
                        fontWeight = FontWeight(400),
                        color = colorResource(id = R.color.utility_text_primary),
                    ),
                )
            }
        }
        // The countdown text uses the heading colour and the widest letter spacing in the card,
        // which sets it apart from the rows above it.
        Text(
            text = "あと--分--秒後",
            style = TextStyle(
                fontSize = 10.dp.dpToSp(),
                lineHeight = 10.dp.dpToSp(),
                fontWeight = FontWeight(700),
                color = colorResource(R.color.utility_text_heading),
                letterSpacing = 0.5.dp.dpToSp(),
            ),
        )
    }
}

// 端末の密度に応じて dp を sp に変換する
@Composable
private fun Dp.dpToSp(): TextUnit = with(LocalDensity.current) { this@dpToSp.toSp() }
