/*
 * Draws the trend ranking header, which puts the ranking title and an update control in one
 * full-width row. Fields of RankingUiState (last update text, remaining time text, update
 * availability and update click) go unchanged to RankingUpdateControl, with viewableInsets as its
 * padding, so the header keeps no state of its own. Because the row is a FlowRow, the control
 * moves to a second line when the width cannot fit both.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState.RankingUiState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * トレンドランキングのヘッダ
 *
 * @param uiState [RankingUiState]
 * @param modifier [Modifier]
 * @param viewableInsets [Rect]
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TrendRankingHeader(
    uiState: RankingUiState,
    modifier: Modifier = Modifier,
    viewableInsets: Rect = Rect.Zero,
) {
    // The caller's modifier is applied to this outer Column, so any size or padding set from
    // outside wraps the row's own 8dp/12dp padding instead of replacing it.
    Column(
        modifier = modifier,
    ) {
        // SpaceBetween puts the title at the start and the control at the end when both fit on one
        // line, and each child's CenterVertically keeps them aligned when their heights differ.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalArrangement = Arrangement.Top,
        ) {
            // タイトル
            Text(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                text = "検索急上昇ランキング",
                color = AppTheme.colors.textPrimary,
                style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
            )

            // 更新情報
            RankingUpdateControl(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                lastUpdateDisplayText = uiState.lastUpdateTimeText,
                remainingTimeDisplayText = uiState.remainingTimeDisplayText,
                updateAvailable = uiState.updateAvailable,
                updateClicked = uiState.updateClicked,
                padding = viewableInsets,
            )
        }
    }
}
