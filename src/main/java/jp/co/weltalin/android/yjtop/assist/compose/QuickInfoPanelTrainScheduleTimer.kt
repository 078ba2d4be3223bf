/*
 * Renders a quick-info panel that counts down to the next train from one of two stations, with a
 * header switch choosing between them. The public composable picks the slot to show from
 * shouldDisplayFirstItem. It shows an error view when either slot is a Failure, and otherwise
 * routes Data slots to a countdown view and NotSetting slots to a setup prompt. The countdown view
 * ticks once a second, and when the shown train leaves it asks the caller to refilter, which
 * promotes the next entry or falls through to the after-last-train view. The header switch and the
 * caller share the shouldDisplayFirstItem state: the switch reads it to place its thumb and writes
 * it back through the toggle callback.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.annotation.SuppressLint
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import jp.co.weltalin.android.yjtop.assist.QuickInfoItem
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import kotlinx.coroutines.delay
import jp.co.weltalin.android.weather.feature.common.ui.isDarkMode
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTextStyles
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Shows the countdown for primaryEntry, or the after-last-train view when it is null;
 * secondaryEntry only feeds the bottom line. onCountdownFinished runs once the departure time lies
 * in the past, and the caller here answers by supplying refiltered entries, which changes
 * departureTime and restarts the ticking effect.
 */
@SuppressLint("IfInCompose")
@Composable
private fun renderTimerContent(
    title: String,
    subtitle: String,
    lineColor: Int,
    primaryEntry: QuickInfoItem.Train.Slot.Data.TimeTable?,
    secondaryEntry: QuickInfoItem.Train.Slot.Data.TimeTable?,
    onCountdownFinished: () -> Unit,
    currentTimeMillis: () -> Long,
) {
    if (primaryEntry == null) {
        renderTimerAfterTheLastTrain(title, subtitle, lineColor)
        return
    }
    val currentOnCountdownFinished by rememberUpdatedState(onCountdownFinished)
    val departureTime = primaryEntry.departureTime
    // Seeded from the clock so the first frame shows a real value. The remember has no key, so
    // after departureTime changes, the old value is shown until the restarted effect's first
    // iteration overwrites it.
    var countdownTimer by remember { mutableLongStateOf(departureTime - currentTimeMillis()) }

    // The remaining milliseconds are formatted as a duration; hours are shown only while at least one is left
    val countdownFormatter = SimpleDateFormat(if (0L < countdownTimer / 3600000) "H:mm:ss" else "m:ss", Locale.JAPAN).apply {
        // GMT makes Date(countdownTimer) format the raw millisecond count as hours, minutes and
        // seconds, with no local zone offset added to the hour field. Example: 3,725,000 ms gives
        // 3725000/3600000 = 1, so H:mm:ss prints 1:02:05, while 3,599,000 ms gives 0 and m:ss
        // prints 59:59.
        timeZone = TimeZone.getTimeZone("GMT")
    }
    // Uses the device default zone, unlike the countdown formatter, because it prints clock times
    // of day rather than durations.
    val timeFormatter = SimpleDateFormat("H:mm", Locale.JAPAN)

    val lineWithUnit = "${primaryEntry.direction}行"
    val time1 = timeFormatter.format(Date(primaryEntry.departureTime))
    val line1 = primaryEntry.type
    val line2 = primaryEntry.homeNumber
    val countdown = countdownFormatter.format(Date(countdownTimer))
    val line3 = if (secondaryEntry == null) {
        "以降の電車はありません"
    } else {
        val next = timeFormatter.format(Date(secondaryEntry.departureTime))
        "次は $next ${secondaryEntry.direction}行"
    }

    // Argument order matters here. renderTimerDefault's line3 slot receives the countdown text and
    // its line4 slot receives the next-train text. So the countdown becomes the large text in
    // renderTimerCountdown, and line3 from this function ends up under the divider.
    renderTimerDefault(
        title, subtitle, lineColor, lineWithUnit, time1, line1, line2, countdown, line3
    )

    // Ticks once a second until the departure time has passed
    LaunchedEffect(departureTime) {
        while (true) {
            val new = departureTime - currentTimeMillis()
            // A value of exactly 0 still counts as not departed, matching the caller's <= filter.
            // The finished callback therefore only runs once a refilter would drop this entry.
            if (new < 0) {
                // Read through rememberUpdatedState, so the loop calls the latest lambda without
                // restarting when the caller recomposes with a new one.
                currentOnCountdownFinished()
                break
            } else {
                countdownTimer = new
            }
            // The loop ends on the break or when the effect is cancelled, which happens when
            // departureTime changes or the composable leaves the composition.
            delay(1000)
        }
    }
}

/**
 * Lays out the direction, departure time and two bordered labels in a row that wraps when width
 * runs out, above the large countdown text.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun renderTimerCountdown(
    lineWithUnit: String,
    time1: String,
    line1: String,
    line2: String,
    countdown: String,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start,
    ) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        ) {
            Text(
                text = lineWithUnit,
                modifier = Modifier.testTag("trainScheduleTimerDirection"),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                ),
            )
            Text(
                text = time1,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .testTag("trainScheduleTimerDepartureTime"),
                style = TextStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = 12.sp,
                ),
            )
            // IntrinsicSize.Max width makes the two labels a single FlowRow item sized to both, so
            // they wrap to the next line together rather than separately.
            Row(
                modifier = Modifier.width(IntrinsicSize.Max),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                renderTimerType(line1)
                renderTimerType(line2)
            }
        }
        Text(
            text = countdown,
            modifier = Modifier.testTag("trainScheduleTimerCountdown"),
            style = TextStyle(
                color = AppTheme.colors.primary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
                lineHeight = 28.sp,
            ),
        )
    }
}

/**
 * Stacks the station header, the countdown block and the divider line. line3 fills the countdown
 * block's countdown slot and line4 the bottom message.
 */
@Composable
private fun renderTimerDefault(
    title: String,
    subtitle: String,
    lineColor: Int,
    lineWithUnit: String,
    time1: String,
    line1: String,
    line2: String,
    line3: String,
    line4: String,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .testTag("trainScheduleTimerDefault")
    ) {
        renderTimerStationAndLine(title, subtitle, lineColor)
        renderTimerCountdown(lineWithUnit, time1, line1, line2, line3)
        renderTimerAfterNextTrain(line4)
    }
}

/**
 * Uses the fixed panel title and fills the trailing slot with the station switch only when
 * showSwitch is true. The caller passes false when either slot failed.
 */
@Composable
private fun renderTimerHeader(
    enabled: MutableState<Boolean>,
    showSwitch: Boolean,
    onToggleChanged: (Boolean) -> Unit,
) {
    QuickInfoPanelHeader(
        "時刻表タイマー",
        {
            if (showSwitch) {
                renderTimerSwitch(enabled = enabled, onToggleChanged = onToggleChanged)
            }
        },
    )
}

/**
 * message is loaded by Coil as the image model and also serves as the image's test tag; the
 * placeholder image shows while loading and on error. title1 sits above the image, and title2 and
 * anchor sit below it, all centered.
 */
@Composable
private fun renderTimerNoSetting(
    title1: String,
    title2: String,
    message: String,
    anchor: String,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.testTag("trainScheduleTimerNoSetting"),
    ) {
        Text(
            title1,
            modifier = Modifier.fillMaxWidth(),
            color = AppTheme.colors.primary,
            textAlign = TextAlign.Center,
            style = AppTextStyles.title,
        )
        AsyncImage(
            model = message,
            contentDescription = "image description",
            placeholder = painterResource(AppTheme.placeholderImage),
            error = painterResource(AppTheme.placeholderImage),
            modifier = Modifier
                .widthIn(max = 160.dp)
                .heightIn(max = 46.dp)
                .testTag(message),
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(top = 2.dp),
        ) {
            Text(
                title2,
                modifier = Modifier.fillMaxWidth(),
                color = AppTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                style = AppTextStyles.body,
            )
            Text(
                anchor,
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    color = AppTheme.colors.textLink,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                ),
            )
        }
    }
}

/**
 * Draws a 2dp bar in lineColor followed by the title, then the subtitle. The subtitle moves onto
 * its own line when the row is too narrow for both.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun renderTimerStationAndLine(
    title: String,
    subtitle: String,
    lineColor: Int,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // IntrinsicSize.Min height gives the row the title's height, so the bar's fillMaxHeight
        // matches the text instead of taking all available height.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .fillMaxHeight()
                    .background(Color(lineColor), RoundedCornerShape(40.dp)),
            )
            Text(
                title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                ),
            )
        }
        Text(
            subtitle,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = AppTheme.colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTextStyles.caption,
        )
    }
}

/**
 * Two-position switch. The track shows both labels, and a surface-colored thumb covers one of
 * them, sliding by the first label's width. enabled true means the first station is shown, so
 * enabledValue, its inverse, being true puts the thumb over the second label.
 */
@SuppressLint("IfInCompose")
@Composable
private fun renderTimerSwitch(
    enabled: MutableState<Boolean>,
    onToggleChanged: (Boolean) -> Unit,
) {
    // Stays false until the first tap, so the thumb jumps without animation until then and
    // animates over 200 ms afterwards.
    var isTop by remember { mutableStateOf(false) }
    // Recomputed from enabled on every recomposition. The click handler's write only shapes the
    // value passed to onToggleChanged; the thumb moves when the caller updates enabled, which the
    // toggle callback in this file does.
    var enabledValue = !enabled.value
    // Holds the first label's width in dp, written during placement. It is 0.dp until the first
    // layout pass.
    var height by remember { mutableStateOf(0.dp) }

    val topPadding = animateDpAsState(
        targetValue = if (enabledValue) height else 0.dp,
        animationSpec = if (isTop) tween(durationMillis = 200) else tween(durationMillis = 0),
        label = "SwitchAnimation"
    )
    val density = LocalDensity.current

    Box(contentAlignment = Alignment.CenterStart) {
        // Places both labels side by side and remembers the first label's width as the thumb offset
        val measurePolicy = remember(density) {
            // Expects exactly two children, the two labels. The track is as wide as both together
            // and as tall as the first.
            MeasurePolicy { measurables, constraints ->
                val first = measurables[0].measure(constraints)
                val second = measurables[1].measure(constraints)
                layout(first.width + second.width, first.height) {
                    first.place(0, 0)
                    second.place(first.width, 0)
                    height = with(density) { first.width.toDp() }
                }
            }
        }
        Layout(
            content = {
                renderTimerSwitchText("駅1")
                renderTimerSwitchText("駅2")
            },
            modifier = Modifier
                .background(AppTheme.colors.backgroundTertiary, RoundedCornerShape(11.dp))
                .clip(RoundedCornerShape(11.dp))
                .clickable {
                    isTop = true
                    enabledValue = !enabledValue
                    // Example: with enabled true (first station shown), enabledValue starts false
                    // and becomes true here. The caller then sets shouldDisplayFirstItem to false,
                    // so the next recomposition targets an offset of the first label's width, and
                    // the thumb reads 駅2.
                    onToggleChanged.invoke(enabledValue)
                }
                .testTag("trainScheduleTimerSwitch"),
            measurePolicy = measurePolicy,
        )
        // Declared after the track, so it draws on top of it and hides the label it covers.
        Box(
            modifier = Modifier
                .offset(x = topPadding.value)
                .background(AppTheme.colors.surface, RoundedCornerShape(12.dp))
        ) {
            Text(
                text = if (enabledValue) "駅2" else "駅1",
                modifier = Modifier
                    .padding(5.dp, 2.dp, 5.dp, 2.dp)
                    .testTag("trainScheduleTimerSwitchText"),
                style = TextStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = 10.sp,
                    lineHeight = 10.sp,
                ),
            )
        }
    }
}

@Composable
private fun renderTimerSwitchText(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(4.dp, 2.dp, 4.dp, 2.dp),
        style = TextStyle(
            color = AppTheme.colors.textPrimary,
            fontSize = 10.sp,
            lineHeight = 10.sp,
        ),
    )
}

/**
 * Single-line bordered chip, used for the train type and the home number.
 */
@Composable
private fun renderTimerType(text: String) {
    Box(modifier = Modifier
        .border(1.dp, AppTheme.colors.border, RoundedCornerShape(2.dp))
        .padding(4.dp, 1.dp, 4.dp, 1.dp)
    ) {
        Text(
            text,
            color = AppTheme.colors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTextStyles.caption,
        )
    }
}

/**
 * Divider and a spacer, then the message shown under the countdown block.
 */
@Composable
private fun renderTimerAfterNextTrain(message: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Divider(thickness = 1.dp, color = AppTheme.colors.border)
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = message,
            modifier = Modifier
                .padding(top = 1.dp)
                .testTag("trainScheduleTimerAfterNextTrain"),
            style = TextStyle(
                color = AppTheme.colors.textPrimary,
                fontSize = 12.sp,
            ),
        )
    }
}

/**
 * Shown when no upcoming entry remains. It keeps the station header and puts one fixed, centered
 * message in a row with fixed top and bottom padding.
 */
@Composable
private fun renderTimerAfterTheLastTrain(
    title: String,
    subtitle: String,
    lineColor: Int,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .testTag("trainScheduleTimerAfterTheLastTrain")
    ) {
        renderTimerStationAndLine(title, subtitle, lineColor)
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 31.dp, bottom = 36.dp),
        ) {
            Text(
                "本日の電車は終了しました",
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    color = AppTheme.colors.textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                ),
            )
        }
    }
}

/**
 * shouldDisplayFirstItem selects item.first or item.second and is shared with the header switch.
 * enabled picks the dark-mode image URL for NotSetting slots and defaults to the device dark-mode
 * check. currentTimeMillis can be injected, and both the filtering and the countdown read it.
 */
@SuppressLint("IfInCompose")
@Composable
fun QuickInfoPanelTrainScheduleTimer(
    item: QuickInfoItem.Train,
    shouldDisplayFirstItem: MutableState<Boolean>,
    modifier: Modifier,
    onClick: (QuickInfoItem.Train.Slot) -> Unit,
    currentTimeMillis: () -> Long = { System.currentTimeMillis() },
    enabled: Boolean = isDarkMode(LocalContext.current),
    onToggleChanged: (Boolean) -> Unit,
    onClearItemHeights: () -> Unit,
) {
    // Keyed on the toggle value and item. A change to either discards the refiltered copy stored
    // by the countdown callback and starts again from the chosen slot.
    var displayedItem by remember(shouldDisplayFirstItem.value, item) {
        mutableStateOf(if (shouldDisplayFirstItem.value) item.first else item.second)
    }

    // A failure in either slot replaces the whole content with the error view and hides the
    // switch, even when the other slot has data.
    val hasUnavailable = item.first is QuickInfoItem.Train.Slot.Failure ||
        item.second is QuickInfoItem.Train.Slot.Failure

    val header: @Composable () -> Unit = {
        renderTimerHeader(shouldDisplayFirstItem, !hasUnavailable) { isChecked ->
            shouldDisplayFirstItem.value = !isChecked
            onToggleChanged(shouldDisplayFirstItem.value)
        }
    }
    val content: @Composable () -> Unit = if (hasUnavailable) {
        { QuickInfoPanelError() }
    } else {
        {
            when (val station = displayedItem) {
                is QuickInfoItem.Train.Slot.Data -> {
                    // Entries whose departure time has not passed yet
                    val upcomingEntries = {
                        station.timeTables.filter { currentTimeMillis() <= it.departureTime }
                    }
                    // Example: departures at 10:00, 10:05 and 10:12 with the time at 10:03 give
                    // 10:05 as primary and 10:12 as secondary. Once 10:05 passes, the callback
                    // refilters to only 10:12 with no secondary. After 10:12 the list is empty and
                    // the after-last-train view appears.
                    val entries = upcomingEntries()
                    renderTimerContent(
                        station.station,
                        station.line,
                        station.color,
                        entries.getOrNull(0),
                        entries.getOrNull(1),
                        {
                            // Writing displayedItem recomposes with the shorter list, which
                            // changes the primary departureTime and so restarts the ticking
                            // effect. The copy persists until item or the toggle changes.
                            displayedItem = station.copy(timeTables = upcomingEntries())
                            onClearItemHeights()
                        },
                        currentTimeMillis,
                    )
                }
                is QuickInfoItem.Train.Slot.NotSetting -> {
                    renderTimerNoSetting(
                        station.mainText,
                        station.subText,
                        if (enabled) station.darkModeImageUrl else station.imageUrl,
                        station.linkText,
                    )
                }
                is QuickInfoItem.Train.Slot.Failure -> {
                    QuickInfoPanelError()
                }
            }
        }
    }

    // A container click reports displayedItem, which may be the refiltered copy rather than the
    // slot held in item.
    QuickInfoPanelContainer(header, content, modifier) { onClick(displayedItem) }
}
