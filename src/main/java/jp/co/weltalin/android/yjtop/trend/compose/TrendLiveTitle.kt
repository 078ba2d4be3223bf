/*
 * Renders a tappable title block for a live trend: the trend word in corner brackets with an
 * inline search icon, and an optional subtitle beneath it. View and click log payloads are built
 * through the logger's module from the same four fields of the UI state. The view payload is
 * handed to LoggerEffect. The click payload is logged on tap, just before the search result is
 * opened.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Icon
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger

@Composable
fun TrendLiveTitle(uiState: TrendRankingUiState.TrendLiveUiState) {
    // The logger comes from a composition local, so LocalTrendServiceLogger must be provided
    // somewhere above this composable.
    val logger = LocalTrendServiceLogger.current
    val module = logger.getModule()
    // Both payloads are rebuilt on every recomposition from identical arguments, so the view and
    // click records always carry the same word, ids and search URL.
    val view = module.viewLogs.liveTitle(
        uiState.wordAId,
        uiState.titleAId,
        uiState.searchUrl,
        uiState.word,
    )
    val click = module.clickLogs.liveTitle(
        uiState.wordAId,
        uiState.titleAId,
        uiState.searchUrl,
        uiState.word,
    )
    // The view log goes through LoggerEffect instead of being sent directly during composition.
    LoggerEffect({
        logger.logView(view)
    })

    // The whole column is the tap target, so tapping the optional subtitle also works. A tap logs
    // the click first, then calls openSearchResult with true and null.
    Column(
        modifier = Modifier
            .clickable(
                onClick = {
                    logger.logClick(click)
                    uiState.openSearchResult(true, null)
                },
            )
            .testTag("trendLiveTitle"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = buildAnnotatedString {
                    // The icon placeholder is appended after the bracketed word, so it sits at the
                    // end of the text and wraps along with it within the two-line limit.
                    append("「${uiState.word}」")
                    // This id must match the key in inlineContent below, or the icon is not drawn.
                    appendInlineContent("searchIconId")
                },
                inlineContent = mapOf(
                    "searchIconId" to InlineTextContent(
                        Placeholder(
                            width = dpToSp(16.dp),
                            height = dpToSp(16.dp),
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
                        ),
                    ) {
                        // The icon is drawn at 16.dp to fill a placeholder whose size went through
                        // dpToSp. Color.Unspecified keeps the drawable's own colours instead of
                        // tinting it.
                        Icon(
                            modifier = Modifier.size(16.dp),
                            painter = painterResource(id = R.drawable.ic_search_20),
                            contentDescription = null,
                            tint = Color.Unspecified,
                        )
                    },
                ),
                color = AppTheme.colors.textPrimary,
                fontSize = dpToSp(24.dp),
                fontWeight = FontWeight.Bold,
                lineHeight = dpToSp(24.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        // The subtitle is shown only when title is non-null. Unlike the word line, it sets no
        // ellipsis overflow.
        uiState.title?.let {
            Text(
                modifier = Modifier.testTag("trend_live_title"),
                text = it,
                color = AppTheme.colors.textPrimary,
                fontSize = dpToSp(20.dp),
                fontWeight = FontWeight.Bold,
                lineHeight = dpToSp(20.dp),
                maxLines = 2,
            )
        }
    }
}
