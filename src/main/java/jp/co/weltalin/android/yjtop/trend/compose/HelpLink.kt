/*
 * Draws a centered, tappable icon-and-text link for the trend ranking help and reports its view
 * and click events through the trend service logger taken from composition. The logger and both
 * log entries are read on each composition. The view entry goes to LoggerEffect and to the row's
 * visibility callback. The click entry goes to the click handler.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.performOnVisibility
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger
import jp.co.weltalin.android.yjtop.trend.LoggerEffect

@Composable
fun HelpLink(onClickLink: () -> Unit) {
    // The logger is read from a CompositionLocal, so it depends on whichever
    // LocalTrendServiceLogger provider encloses this composable.
    val logger = LocalTrendServiceLogger.current
    val viewLog = logger.getModule().viewLogs.helpLink
    val clickLog = logger.getModule().clickLogs.helpLink
    LoggerEffect({ logger.logView(viewLog) })
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .clickable {
                    // The click is logged before onClickLink runs, so the entry is sent even if
                    // the callback navigates away or throws.
                    logger.logClick(clickLog)
                    onClickLink()
                }
                .performOnVisibility(-725364997, LocalLifecycleOwner.current, viewableAction = { logger.logView(viewLog) })
                .testTag("TrendRankingHelpLink"),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon and text share the textLink color so they read as one link. The Row's clickable
            // area covers both of them and the 4 dp gap between them.
            Icon(
                painter = painterResource(2131231225),
                contentDescription = "TrendRankingHelpIcon",
                modifier = Modifier.size(18.dp),
                tint = AppTheme.colors.textLink,
            )
            Text(
                text = "検索急上昇ランキングとは",
                color = AppTheme.colors.textLink,
                style = TextStyle(fontSize = 13.sp),
            )
        }
    }
}
