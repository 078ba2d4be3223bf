/*
 * Renders a tappable row with a magnifier icon, the current search word, a fixed suffix and a link
 * icon. Its data comes from a StateFlow of TrendWordUiState. The flow is collected with lifecycle
 * awareness, so the row recomposes on each new state while the lifecycle is active. A tap first
 * sends a click log event and then hands the state's web search URL to the state's own click
 * callback.
 */
package jp.co.weltalin.android.yjtop.trend.bottomsheet.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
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
import kotlinx.coroutines.flow.StateFlow
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/**
 * 「{keyword}の検索結果」と表示されるブラウザ遷移リンク
 */
@Composable
fun TrendBottomSheetBrowserLink(trendInfoUiState: StateFlow<TrendWordUiState>) {

    // Collection pauses below STARTED, and uiState holds the latest value, so the click handler
    // reads the state that is current at tap time.
    val uiState by trendInfoUiState.collectAsStateWithLifecycle()

    AppSurface(false) {
        Row(
            modifier = Modifier
                .clickable {
                    // The event records whether the word came from trend live and the word's
                    // title. It uses the same state snapshot as the URL below.
                    val event = TrendScreenModule.EventLogs.clickBrowserLink(
                        uiState.isFromTrendLive,
                        uiState.searchWord.title,
                    )
                    ServiceLogger2.log(event)
                    // Logging comes first. The URL is then passed to the click lambda stored in
                    // the search word instead of being opened here.
                    uiState.searchWord.click.invoke(uiState.searchWord.webSearchLinkUrl)
                }
                .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 8.dp)
                .testTag("browserLinkRow"),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.trend_icon_magnifiing_glass),
                contentDescription = "検索",
                modifier = Modifier.size(18.dp),
                colorFilter = ColorFilter.tint(AppTheme.colors.textPrimary)
            )
            // weight(1F, false) lets the title shrink into the space left by its fixed-size
            // siblings without forcing it to fill the row. A long title therefore ellipsizes on
            // one line while the suffix and link icon stay visible.
            Text(
                text = uiState.searchWord.title,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .weight(1F, false),
                color = AppTheme.colors.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = "の検索結果",
                modifier = Modifier
                    .padding(start = 6.dp, top = 2.dp),
                color = AppTheme.colors.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
            )
            Image(
                painter = painterResource(id = R.drawable.trend_homepop_link),
                contentDescription = "検索",
                colorFilter = ColorFilter.tint(AppTheme.colors.textPrimary),
                modifier = Modifier
                    .padding(start = 4.dp, top = 4.dp)
                    .size(14.dp)
            )
        }
    }
}
