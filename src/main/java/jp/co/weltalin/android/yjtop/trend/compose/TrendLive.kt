/*
 * Renders a trend live card: an optional image, then a surface-colored box with a badge, a title,
 * a Lottie chart built from JSON, and a pager of related infos. Each section appears only when its
 * field in the UI state is non-null. The caller owns the chart's progress: it passes the start
 * point in, gets the reached point back when the chart leaves composition, and is told when
 * playback hits the end. That end signal is expected to come back as
 * isTrendLiveChartAnimationEnded, which controls whether the related infos are shown.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trend.fontTypefaces
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState

@Composable
fun TrendLive(
    uiState: TrendRankingUiState.TrendLiveUiState,
    relatedInfosPagerState: PagerState,
    topBarMargin: Dp = 0.dp,
    chartProgress: Float = 0f,
    onChartProgressChanged: (Float) -> Unit = {},
    isTrendLiveChartAnimationEnded: Boolean = false,
    onChartAnimationEnd: (Boolean) -> Unit = {},
    shouldAnimateRelatedInfos: Boolean = false,
    onAnimationStateChanged: (Boolean) -> Unit = {},
    viewableInsets: Rect = Rect.Zero,
) {
    Column(
        modifier = Modifier
            .testTag("TrendLive"),
    ) {
        uiState.imageUrl?.let {
            TrendLiveImage(uiState)
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.surface)
                .padding(top = topBarMargin),
        ) {
            // The inner column is fixed at 450.dp and pinned to the bottom of the box, so the top
            // bar margin only adds space above it.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .size(450.dp)
                    .padding(top = 16.dp, bottom = 8.dp),
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 12.dp),
                ) {
                    Text(
                        text = "急上昇LIVE",
                        modifier = Modifier
                            .background(
                                color = AppTheme.colors.primary,
                                shape = RoundedCornerShape(100),
                            )
                            .padding(horizontal = 8.dp, vertical = 5.dp),
                        color = AppTheme.colors.textOnColor,
                        fontSize = dpToSp(12.dp),
                        fontWeight = FontWeight.Bold,
                        lineHeight = dpToSp(10.dp),
                    )
                    TrendLiveTitle(uiState)
                }

                // With no chart JSON, neither the spacer nor the animation is composed, and no
                // progress or end callbacks fire.
                uiState.chart?.let { chartJson ->
                    Spacer(modifier = Modifier.height(8.dp))
                    val composition by rememberLottieComposition(
                        LottieCompositionSpec.JsonString(chartJson),
                    )
                    // Playback is clipped to run from chartProgress to 1. With a stored progress
                    // of 0.4, the chart resumes at 0.4 instead of replaying from 0.
                    val progress by animateLottieCompositionAsState(
                        composition = composition,
                        clipSpec = LottieClipSpec.Progress(chartProgress, 1.0f),
                    )
                    // Reports the reached chart progress when the chart leaves the composition
                    DisposableEffect(uiState.chart) {
                        onDispose {
                            // The delegated progress is read inside the dispose lambda, so it
                            // reports the value at disposal time, not at the time the effect was
                            // set up.
                            onChartProgressChanged(progress.coerceAtMost(1f))
                        }
                    }
                    // This runs during composition, and progress changes every frame. Once
                    // playback reaches 1, the callback can fire again on later recompositions.
                    notifyChartAnimationEnd(progress, onChartAnimationEnd)
                    // fontMap supplies typefaces for any text layers inside the chart composition.
                    LottieAnimation(
                        composition = composition,
                        progress = { progress },
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .aspectRatio(3.5885167f)
                            .testTag("trend_live_chart"),
                        fontMap = fontTypefaces,
                    )
                }

                uiState.relatedInfos?.let {
                    Spacer(modifier = Modifier.height(12.dp))
                    // The related infos stay hidden until the caller reports that the chart
                    // finished. If there is no chart, that depends entirely on the flag the caller
                    // passes.
                    TrendLiveRelatedInfos(
                        relatedInfoList = it,
                        relatedInfosPagerState = relatedInfosPagerState,
                        modifier = Modifier.testTag("RelatedInfos"),
                        isVisible = isTrendLiveChartAnimationEnded,
                        isPageScrolling = shouldAnimateRelatedInfos,
                        onPlayButtonClick = onAnimationStateChanged,
                        visibleRect = viewableInsets,
                    )
                }
            }
        }
    }
}

fun notifyChartAnimationEnd(
    progress: Float,
    onChartAnimationEnd: (Boolean) -> Unit,
) {
    // Clamping makes any value of 1 or more count as finished. A value of 0.99 does nothing, and
    // the callback is only ever given true.
    if (progress.coerceAtMost(1f) == 1f) {
        onChartAnimationEnd(true)
    }
}

@Composable
fun dpToSp(
    dp: Dp,
): TextUnit {
    // Reading LocalDensity is why this conversion has to be a composable and cannot run outside
    // composition.
    val density = LocalDensity.current
    with(density) {
        return dp.toSp()
    }
}
