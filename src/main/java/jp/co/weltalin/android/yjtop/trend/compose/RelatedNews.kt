/*
 * Shows one related news item under a ranking element as a rounded, clickable column with the
 * title and cpName. A view log and a click log are built from the ranking element's rank and the
 * item's serviceId, contentId and cpName, using the module of the logger from
 * LocalTrendServiceLogger. The view log is sent through LoggerEffect and again whenever
 * performOnVisibility reports the row as visible within viewableInsets. A tap sends the click log,
 * then calls openNews with contentId, serviceId and the RANKING origin.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.performOnVisibility
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState
import jp.co.weltalin.android.yjtop.trend.TrendUiEvent

/**
 * ランキング要素の関連ニュース行。
 */
@Composable
internal fun RelatedNews(
    relatedElementRank: Int,
    newsResult: TrendRankingUiState.RankingUiState.NewsResult,
    viewableInsets: Rect = Rect.Zero,
) {
    // Read from a composition local, so an ancestor must supply the trend logger for this row.
    val logger = LocalTrendServiceLogger.current
    // Both log objects are rebuilt on each recomposition from the same four values, so the view
    // and click entries always describe the same item.
    val newsViewLog = logger.getModule().viewLogs.relatedNews(
        relatedElementRank,
        newsResult.serviceId,
        newsResult.contentId,
        newsResult.cpName,
    )
    val newsItemClickLog = logger.getModule().clickLogs.relatedNews(
        relatedElementRank,
        newsResult.serviceId,
        newsResult.contentId,
        newsResult.cpName,
    )

    // The lambda only sends the view log; when and how often it runs is decided by LoggerEffect.
    LoggerEffect({
        logger.logView(newsViewLog)
    })

    val theme = AppTheme
    val onClick = {
        // click ログを送ってから記事詳細へ遷移する
        logger.logClick(newsItemClickLog)
        newsResult.openNews.invoke(
            newsResult.contentId,
            newsResult.serviceId,
            TrendUiEvent.NavigateToShannonArticleDetail.From.RANKING,
        )
    }

    // Clip comes before background, so the background is rounded. Clickable comes before padding,
    // so the 8.dp inset is part of the tap area. The visibility key combines rank and serviceId,
    // for example "3_news".
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .background(theme.colors.background)
            .clickable(onClick = onClick)
            .padding(8.dp)
            .performOnVisibility(
                "${relatedElementRank}_${newsResult.serviceId}",
                LocalLifecycleOwner.current,
                clipEdgeInsets = viewableInsets,
                viewableAction = { logger.logView(newsViewLog) },
            )
            .testTag("relatedNews"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The title is limited to two lines and ends with an ellipsis when longer.
        Text(
            text = newsResult.title,
            color = theme.colors.textPrimary,
            fontSize = 13.sp,
            lineHeight = 16.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The same cpName shown here is also passed into both logs.
        Text(
            text = newsResult.cpName,
            color = theme.colors.textSecondary,
            fontSize = 11.sp,
        )
    }
}
