/*
 * Renders the header bar of the trend bottom sheet from a StateFlow of TrendWordUiState and
 * recomposes on each new state. When isFromTrendLive is set, only the title is shown, centered.
 * Otherwise previous and next arrows surround a rank label and the title, and each arrow is
 * disabled while the web view is loading or when there is no neighbour in that direction. Every
 * click handler first logs an event through ServiceLogger2 and then calls the matching callback on
 * uiState.header. A close button pinned to the right end overlays the centered row inside the same
 * Box.
 */
package jp.co.weltalin.android.yjtop.trend.bottomsheet.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.servicelogger.screen.trend.TrendScreenModule
import jp.co.weltalin.android.yjtop.trend.TrendWordUiState
import jp.co.weltalin.android.yjtop.trend.compose.RankLabel
import kotlinx.coroutines.flow.StateFlow
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

@Composable
fun TrendBottomSheetHeader(trendInfoUiState: StateFlow<TrendWordUiState>) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED and keeps
    // the last value in between, so the header never reads the flow directly.
    val uiState by trendInfoUiState.collectAsStateWithLifecycle()

    AppSurface(false) {
        // The Box lets the close button and the centered Row share one line. For example, on a
        // 400dp width the Row gets 260dp, leaving 70dp on each side, which fits the 22dp button
        // plus its 12dp end padding.
        Box(
            modifier = Modifier.fillMaxWidth()
        ){
            Row(
                modifier = Modifier
                    .padding(top = 4.dp, bottom = 4.dp)
                    .fillMaxWidth(0.65f)
                    .align(Alignment.Center),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (uiState.isFromTrendLive) {
                    Spacer(modifier = Modifier)
                    Text(
                        text = uiState.header.title,
                        color = AppTheme.colors.textPrimary,
                        style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(modifier = Modifier)

                } else {

                    // A single loading check gates both arrows, so the user cannot move to another
                    // word while a page is still loading.
                    val isLoading =
                        uiState.webViewUiState is TrendWordUiState.WebViewUiState.Loading
                    val isLeftArrowEnabled = uiState.header.hasPrev && !isLoading
                    TrendBottomSheetArrowIcon(
                        iconId = R.drawable.bs_back,
                        contentDescription = "left",
                        enabled = isLeftArrowEnabled,
                    ) {
                        ServiceLogger2.log(TrendScreenModule.EventLogs
                            .onClickGoLeftWordButtonListener())
                        // The current rank is passed so the callback can pick the word before the
                        // one shown.
                        uiState.header.clickRankPrevButton(uiState.header.rank)
                    }

                    // weight(1f, fill = false) caps this Row at the space left after the two
                    // arrows without stretching it. The arrows stay next to the label, and a long
                    // title is cut with an ellipsis instead of pushing the arrows out.
                    Row(
                        modifier = Modifier
                            .padding(start = 4.dp, end = 4.dp)
                            .weight(1f, fill = false),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RankLabel(
                            rank = uiState.header.rank,
                            modifier = Modifier.testTag("rank")
                        )

                        Text(
                            text = uiState.header.title,
                            color = AppTheme.colors.textPrimary,
                            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }


                    val isRightArrowEnabled = uiState.header.hasNext && !isLoading
                    TrendBottomSheetArrowIcon(
                        iconId = R.drawable.bs_forward,
                        contentDescription = "right",
                        enabled = isRightArrowEnabled,
                    ) {

                        ServiceLogger2.log(TrendScreenModule.EventLogs
                            .onClickGoRightWordButtonListener())
                        // The callback works the same way as the left arrow's, starting from the
                        // rank on screen to pick the next word.
                        uiState.header.clickRankNextButton(uiState.header.rank)

                    }

                }
            }
            // isFromTrendLive is included in the close log so the event records which header mode
            // was shown. The log is written before clickCloseButton runs.
            IconButton(
                onClick = {
                    ServiceLogger2.log(TrendScreenModule.EventLogs
                        .onTapTrendCloseLogListener(uiState.isFromTrendLive))
                    uiState.header.clickCloseButton()
                },
                modifier = Modifier
                    .padding(top = 5.dp, end = 12.dp, bottom = 5.dp)
                    .align(Alignment.CenterEnd)
                    .size(22.dp)
                    .testTag("closeButton")
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "close",
                    tint = AppTheme.colors.textPrimary
                )
            }
        }
    }
}
