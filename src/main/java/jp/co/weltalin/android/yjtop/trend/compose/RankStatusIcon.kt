/*
 * Draws the rank-change marker for a trend ranking entry: a row holding one up-arrow, two
 * up-arrows, a NEW image or nothing, chosen by status. startPadding sets the row's leading gap
 * from the same status, so the 8.dp gap appears only when an image is drawn.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking.TrendRanking.RankStatus

// ステータスアイコン。
//   SINGLE_ARROW -> 矢印1
//   DOUBLE_ARROW -> 矢印2
//   NEW          -> NEWアイコン
//   その他        -> 表示しない
// 矢印・NEW のときは左 padding 8.dp。
@Composable
internal fun RankStatusIcon(
    modifier: Modifier = Modifier,
    status: RankStatus,
) {
    // The caller's modifier comes first and padding is added after it, with only the start side
    // non-zero; spacedBy(2.dp) matters only for DOUBLE_ARROW, where two images sit side by side.
    Row(
        modifier = modifier.padding(start = startPadding(status), end = 0.dp, top = 0.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Any status not listed falls to else, leaving the row empty, and startPadding gives 0.dp
        // for it.
        when (status) {
            RankStatus.SINGLE_ARROW -> ArrowIcon()
            RankStatus.DOUBLE_ARROW -> {
                ArrowIcon()
                ArrowIcon()
            }
            RankStatus.NEW -> Image(
                painter = painterResource(R.drawable.ic_trend_new),
                contentDescription = "NewIcon",
            )
            else -> Unit
        }
    }
}

/**
 * Lists the same three statuses that draw an image above, so both branches must change together
 * when a status gains or loses an icon.
 */
internal fun startPadding(status: RankStatus): Dp = when (status) {
    RankStatus.SINGLE_ARROW,
    RankStatus.DOUBLE_ARROW,
    RankStatus.NEW -> 8.dp
    else -> 0.dp
}

/**
 * One image shared by SINGLE_ARROW (drawn once) and DOUBLE_ARROW (drawn twice).
 */
@Composable
private fun ArrowIcon() {
    Image(
        painter = painterResource(R.drawable.ic_trend_arrow_up),
        contentDescription = "ArrowIcon",
    )
}
