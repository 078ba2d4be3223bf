/*
 * Draws a pull-to-refresh indicator whose height and bar fill both follow the refresh state and
 * the pull progress, with optional caller content below the bars. The height chosen from the state
 * is applied to a Box whose size changes animate. Inside it, two half-width linear progress bars
 * get the same progress value. The left bar is mirrored, so the fill spreads outward from the
 * centre.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 引っ張り更新のインジケータを表示する。[content] を指定すれば見た目をカスタマイズ可能。
 *
 * @param indicatorState インジケータの状態。 [RefreshIndicatorState.Refreshing] の場合は [pullToRefreshProgress] に関わらず最大状態で固定
 * @param pullToRefreshProgress 引っ張り下げのプログレスの状態の値で 0-1。 [indicatorState] が [RefreshIndicatorState.Refreshing] フェーズの場合は無視される
 * @param maxHeight インジケータが完全に表示された状態の高さ (dp)。引っ張り下げ中の高さはこの値を超えない
 * @param indicatorColor インジケータの色
 * @param content インジケータの下に表示するコンテンツ
 */
@Composable
fun PullToRefreshIndicator(
    indicatorState: RefreshIndicatorState,
    pullToRefreshProgress: Float,
    maxHeight: Int = 100,
    indicatorColor: Color = ProgressIndicatorDefaults.linearColor,
    content: @Composable (RefreshIndicatorState) -> Unit = {},
) {
    // Refresh バーの高さ
    // Refreshing の場合はプログレス値の状態に関わらず最大値固定に変更するため pullToRefreshProgress は無視される
    val currentHeight =
        when (indicatorState) {
            // At rest the box collapses to zero height.
            RefreshIndicatorState.Default -> 0.dp
            RefreshIndicatorState.ReachedThreshold -> maxHeight.dp
            // The progress is scaled by a fixed 100, not by maxHeight, and then capped. For
            // example, progress 0.5 with maxHeight 100 gives 50.dp, while progress 0.8 with
            // maxHeight 40 gives 80, which is capped to 40.dp.
            RefreshIndicatorState.PullingDown ->
                min(
                    (100 * pullToRefreshProgress).roundToInt(),
                    maxHeight,
                ).dp
            RefreshIndicatorState.Refreshing -> maxHeight.dp
        }
    // animateContentSize comes before height, so a change in currentHeight is animated rather than
    // applied at once. An example is the drop from maxHeight back to 0 when refreshing ends.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
            .height(currentHeight),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The two bars get weight 1f each, so they split the width equally. Their tracks are
            // transparent, so only the filled part shows. While refreshing, both are forced to 1f
            // and fill completely.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                // 左側のバーは左右反転させ、中央から外側へ伸びるように表示する
                LinearProgressIndicator(
                    progress = if (indicatorState == RefreshIndicatorState.Refreshing) 1f else pullToRefreshProgress,
                    modifier = Modifier
                        .height(4.dp)
                        .weight(1f)
                        .graphicsLayer { scaleX = -1f },
                    color = indicatorColor,
                    trackColor = Color.Transparent,
                )
                LinearProgressIndicator(
                    progress = if (indicatorState == RefreshIndicatorState.Refreshing) 1f else pullToRefreshProgress,
                    modifier = Modifier
                        .height(4.dp)
                        .weight(1f),
                    color = indicatorColor,
                    trackColor = Color.Transparent,
                )
            }
            // The caller's content sits in the same height-constrained Box, below the bars, and
            // receives the current state so it can change with it.
            content(indicatorState)
        }
    }
}
