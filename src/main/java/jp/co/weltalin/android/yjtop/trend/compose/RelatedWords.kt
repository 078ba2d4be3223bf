/*
 * Renders a label followed by tappable, dashed-underlined related words for one trend ranking
 * entry. RelatedWords draws an icon, a label and a colon, then lays out one RelatedWordText per
 * result in a wrapping FlowRow, passing down the entry rank, the list position and the shared
 * insets. Each word sends a view log and a click log from LocalTrendServiceLogger, and on tap
 * invokes the result's own callback with its URL.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import androidx.compose.ui.platform.LocalLifecycleOwner
import jp.co.weltalin.android.yjtop.common.ui.performOnVisibility
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState

/**
 * relatedElementRank is the ranking entry's rank and index is the word's zero-based position in
 * the list; both feed the log objects.
 */
@Composable
fun RelatedWordText(
    modifier: Modifier = Modifier,
    relatedElementRank: Int,
    realTimeResult: TrendRankingUiState.RankingUiState.RealTimeResult,
    index: Int,
    viewableInsets: Rect = Rect.Zero,
) {
    // Converts the zero-based position to a one-based rank, so index 0 is logged as rank 1.
    val rank = index + 1
    val color = AppTheme.colors.textSecondary
    val logger = LocalTrendServiceLogger.current
    // The view log and the click log are built from the same rank, position and text, so both
    // events for a word carry matching fields.
    val unitLog = logger.getModule().viewLogs
        .relatedWordText(relatedElementRank, rank, realTimeResult.text)
    val clickLog = logger.getModule().clickLogs
        .relatedWordText(relatedElementRank, rank, realTimeResult.text)
    // The same unit log is also sent from the visibility callback below, so it is sent both from
    // this effect and when the word is reported viewable.
    LoggerEffect({ logger.logView(unitLog) })

    // The visibility key joins the entry rank and the word text, so rank 3 with text "abc" gives
    // "3_abc". viewableInsets is handed on unchanged as clipEdgeInsets.
    Box(
        modifier = modifier
            .padding(2.dp)
            .clickable {
                // The click is logged before the result's callback runs; the callback, not this
                // composable, decides how the URL is opened.
                logger.logClick(clickLog)
                realTimeResult.openRealTimeSearch.invoke(realTimeResult.url)
            }
            .performOnVisibility(
                "${relatedElementRank}_${realTimeResult.text}",
                LocalLifecycleOwner.current,
                clipEdgeInsets = viewableInsets,
                viewableAction = { logger.logView(unitLog) },
            )
            .testTag("relatedWordText"),
    ) {
        // displayText is what is shown, while text goes into the logs and the key. Because
        // drawBehind comes after the 2dp bottom padding, size covers only the text, so the line at
        // size.height plus 2dp lands on the lower edge of that padding. The line is 0.5dp thick,
        // with 6px dashes and 6px gaps.
        Text(
            text = realTimeResult.displayText,
            modifier = Modifier
                .padding(bottom = 2.dp)
                .drawBehind {
                    // dashed underline just below the text
                    drawLine(
                        color = color,
                        start = Offset(0f, size.height + 2.dp.toPx()),
                        end = Offset(size.width, size.height + 2.dp.toPx()),
                        strokeWidth = 0.5.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f), 0f)
                    )
                },
            color = AppTheme.colors.textPrimary,
            style = TextStyle(
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 16.sp,
            ),
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RelatedWords(
    relatedElementRank: Int,
    realTimeResults: List<TrendRankingUiState.RankingUiState.RealTimeResult>,
    viewableInsets: Rect = Rect.Zero,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Groups the icon, label and colon into one unit, so the FlowRow beside it wraps only the
        // words.
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ico_ranking_soushoku),
                contentDescription = "TrendIcon",
                modifier = Modifier.width(18.dp).height(18.dp),
                colorFilter = ColorFilter.tint(AppTheme.colors.textPrimary),
            )
            Text(
                text = "話題",
                style = TextStyle(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 16.sp,
                ),
                color = AppTheme.colors.textPrimary,
            )
            Text(
                text = ":",
                style = TextStyle(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 16.sp,
                ),
                color = AppTheme.colors.textPrimary,
            )
        }

        // Words move to further lines when the remaining width runs out, and each is aligned to
        // the bottom of its line. An empty list leaves only the label.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            realTimeResults.forEachIndexed { index, realTimeResult ->
                RelatedWordText(
                    modifier = Modifier.align(Alignment.Bottom),
                    relatedElementRank = relatedElementRank,
                    realTimeResult = realTimeResult,
                    index = index,
                    viewableInsets = viewableInsets,
                )
            }
        }
    }
}
