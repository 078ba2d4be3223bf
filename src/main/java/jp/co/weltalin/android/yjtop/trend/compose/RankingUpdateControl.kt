/*
 * Shows the time of the last ranking update followed either by a countdown to the next update or,
 * once an update is allowed, a tappable reload control. The caller passes lambdas that this code
 * polls. Their results are read into state on first composition, and a coroutine reads them again
 * once per second while no update is available. The reload control records view logs through the
 * trend service logger. On each tap it logs a click and then calls the caller's update callback.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import android.text.format.DateUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.R
import androidx.compose.ui.geometry.Rect
import jp.co.weltalin.android.yjtop.common.ui.performOnVisibility
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import kotlinx.coroutines.delay

@Composable
public fun RankingUpdateControl(
    modifier: Modifier = Modifier,
    lastUpdateDisplayText: String,
    updateAvailable: () -> Boolean,
    remainingTimeDisplayText: () -> String,
    updateClicked: () -> Unit,
    padding: Rect = Rect.Zero,
) {
    // The remember calls have no keys, so each lambda is read here only on first composition.
    // Later recompositions keep the stored values and rely on the polling loop below to change
    // them.
    var isUpdateAvailable by remember { mutableStateOf(updateAvailable()) }
    var remainingTime by remember { mutableStateOf(remainingTimeDisplayText()) }

    // Refresh the countdown every second until an update becomes available
    LaunchedEffect(isUpdateAvailable) {
        // If an update is available from the start, the loop never runs and the countdown is never
        // refreshed. After the flag turns true, the relaunched effect also exits at once, because
        // nothing here sets it back to false.
        while (!isUpdateAvailable) {
            // The delay comes before the first refresh, so the initial text from the remember call
            // stays on screen for the first second.
            delay(DateUtils.SECOND_IN_MILLIS)
            remainingTime = remainingTimeDisplayText()
            // The countdown text is refreshed before the flag, so the last text is set in the same
            // pass that ends the loop.
            isUpdateAvailable = updateAvailable()
        }
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = lastUpdateDisplayText,
            fontSize = 11.sp,
            color = AppTheme.colors.textPrimary
        )
        Text(text = "-", fontSize = 11.sp, color = AppTheme.colors.textPrimary)
        when (isUpdateAvailable) {
            // The caller's padding is passed on as clip insets for the reload control's visibility
            // check.
            true -> ReloadButton(updateClicked = updateClicked, padding = padding)
            false -> {
                Text(text = "次の更新まで", fontSize = 11.sp, color = AppTheme.colors.textPrimary)
                Text(
                    modifier = Modifier.testTag("remainingTime"),
                    text = remainingTime,
                    style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp),
                    color = AppTheme.colors.textPrimary
                )
            }
        }
    }
}

@Composable
private fun ReloadButton(updateClicked: () -> Unit, padding: Rect = Rect.Zero) {
    val serviceLogger = LocalTrendServiceLogger.current
    val itemLog = serviceLogger.getModule().viewLogs.updateButton
    val beacon = serviceLogger.getModule().clickLogs.updateButton

    // The same view log is also passed to performOnVisibility below, so both paths can record it.
    LoggerEffect({ serviceLogger.logView(itemLog) })

    Row(
        modifier = Modifier
            .clickable(onClick = {
                serviceLogger.logClick(beacon)
                updateClicked()
            })
            .performOnVisibility(
                189895243,
                LocalLifecycleOwner.current,
                clipEdgeInsets = padding,
                viewableAction = { serviceLogger.logView(itemLog) },
            )
            .testTag("updateClickableArea"),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "更新する",
            style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 14.sp),
            color = AppTheme.colors.primary
        )
        Image(
            modifier = Modifier.size(18.dp),
            painter = painterResource(id = R.drawable.ic_reload),
            contentDescription = "更新ボタン",
            colorFilter = ColorFilter.tint(AppTheme.colors.primary)
        )
    }
}
