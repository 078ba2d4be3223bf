/*
 * Renders a vertical stack of trend announcements, drawing each item either as a plain text card
 * or as a tappable link card. The top-level composable walks the announce list and passes each
 * item's zero-based position and the shared cId to the composable for that kind. Each card reads
 * the logger from the composition local, builds a view log from a one-based position and sends it
 * through LoggerEffect. The link card also prepares a click log, which it sends on tap just before
 * opening the item's URL.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState.TrendAnnounceUiState

@Composable
fun TrendAnnounce(
    uiState: TrendAnnounceUiState,
    modifier: Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The index is the item's position in the whole list, counting both kinds, so text and
        // link items share one position sequence.
        uiState.announces.forEachIndexed { index, announce ->
            when (announce) {
                is TrendAnnounceUiState.Announce.Text -> {
                    TrendAnnounceText(announce, uiState.cId, index)
                }

                is TrendAnnounceUiState.Announce.Link -> {
                    // Only link cards get an 8dp horizontal inset. Text cards span the full column
                    // width.
                    TrendAnnounceLink(
                        announce = announce,
                        cId = uiState.cId,
                        index = index,
                        modifier = Modifier.padding(horizontal = 8.dp),
                    )
                }
            }
        }
    }
}

@Composable
fun TrendAnnounceText(
    announce: TrendAnnounceUiState.Announce.Text,
    cId: Int,
    index: Int,
) {
    val trendServiceLogger = LocalTrendServiceLogger.current
    // index.inc() makes the logged position one-based, so the first announce (index 0) is logged
    // as 1. Text items carry no URL, so none is passed.
    val viewLog = trendServiceLogger.getModule().viewLogs.announce(
        index = index.inc(),
        cid = cId,
    )

    // The view log is sent from inside LoggerEffect, not from the composable body, which Compose
    // can rerun on any recomposition.
    LoggerEffect({
        trendServiceLogger.logView(viewLog)
    })

    // Modifier order matters here: the two shadows come first, then the surface background, then
    // the padding. Because padding follows background, the padded area is painted with the surface
    // color too.
    Text(
        text = announce.title,
        modifier = Modifier
            .shadow(
                elevation = 2.dp,
                spotColor = Color(0x14000000),
                ambientColor = Color(0x14000000),
            )
            .shadow(
                elevation = 0.dp,
                spotColor = Color(0x05000000),
                ambientColor = Color(0x05000000),
            )
            .fillMaxWidth()
            .background(color = AppTheme.colors.surface)
            .padding(horizontal = 8.dp, vertical = 12.dp),
        color = AppTheme.colors.textPrimary,
        style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Bold),
        textAlign = TextAlign.Center,
    )
}

@Composable
fun TrendAnnounceLink(
    announce: TrendAnnounceUiState.Announce.Link,
    cId: Int,
    index: Int,
    modifier: Modifier,
) {
    val trendServiceLogger = LocalTrendServiceLogger.current
    val viewLog = trendServiceLogger.getModule().viewLogs.announce(
        index = index.inc(),
        cid = cId,
        url = announce.url,
    )
    // The click log uses the same position and URL as the view log. It is built on each
    // composition but sent only when the card is tapped.
    val clickLog = trendServiceLogger.getModule().clickLogs.announce(
        index = index.inc(),
        cid = cId,
        url = announce.url,
    )

    LoggerEffect({
        trendServiceLogger.logView(viewLog)
    })

    // widthIn(max = 576.dp) before fillMaxWidth lets the card fill the width up to 576dp, and the
    // parent column centres it beyond that. clickable comes after clip, so the touch area and its
    // indication follow the rounded 4dp shape.
    Box(
        modifier = modifier
            .shadow(
                elevation = 2.dp,
                spotColor = Color(0x14000000),
                ambientColor = Color(0x14000000),
            )
            .shadow(
                elevation = 0.dp,
                spotColor = Color(0x05000000),
                ambientColor = Color(0x05000000),
            )
            .widthIn(max = 576.dp)
            .fillMaxWidth()
            .clip(shape = RoundedCornerShape(4.dp))
            .clickable {
                // The click is logged before openLink is called with the item's own URL.
                trendServiceLogger.logClick(clickLog)
                announce.openLink(announce.url)
            }
            .testTag("trendAnnounceLink"),
    ) {
        // Unlike text cards, which wrap, link titles are cut to one line and end in an ellipsis
        // when too long.
        Text(
            text = announce.title,
            modifier = Modifier
                .fillMaxWidth()
                .background(color = AppTheme.colors.surface)
                .padding(horizontal = 8.dp, vertical = 12.dp),
            color = AppTheme.colors.textPrimary,
            style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
