/*
 * Plays a Lottie chart animation, parsed from a JSON string, once over a vertical purple gradient,
 * with optional content placed above it. Playback starts at chartProgress and runs to the end of
 * the clip. When the effect keyed on chart is disposed, the progress reached is passed back
 * through onChartProgressChanged, so the caller can supply it again as chartProgress to resume.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trend.fontTypefaces

@Composable
fun TrendRankingChart(
    modifier: Modifier = Modifier,
    chart: String,
    topBarMargin: Dp = 0.dp,
    topContent: @Composable () -> Unit = {},
    chartProgress: Float = 0.0f,
    onChartProgressChanged: (Float) -> Unit = {},
) {
    // The composition is parsed from the raw JSON string passed in as chart.
    val composition by rememberLottieComposition(LottieCompositionSpec.JsonString(chart))
    // The clip spec limits playback to the range left to play. For example, a chartProgress of 0.4
    // plays from 40% to the end, one time only.
    val progress by animateLottieCompositionAsState(
        composition = composition,
        speed = 1.0f,
        iterations = 1,
        clipSpec = LottieClipSpec.Progress(chartProgress, 1.0f),
    )

    // Report the reached progress when leaving, so the animation can resume from there
    DisposableEffect(chart) {
        // This runs when chart changes or the composable leaves composition. It reads the latest
        // delegated progress at that moment and caps it at 1.0.
        onDispose {
            onChartProgressChanged(progress.coerceAtMost(1.0f))
        }
    }

    // With endY set to infinity, the gradient stretches over the column's full height.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        Color(0xFF3D3260),
                        Color(0xFF282140),
                    ),
                    startY = 0.0f,
                    endY = Float.POSITIVE_INFINITY,
                ),
            )
            .padding(top = topBarMargin, bottom = 10.dp)
            .testTag("TrendRankingChart"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        topContent()
        // heightIn caps the height at 450.dp, and aspectRatio fixes width to height at about 2.24.
        // At the 450.dp cap, the width is about 1007.dp.
        LottieAnimation(
            modifier = Modifier
                .heightIn(max = 450.dp)
                .aspectRatio(ratio = 2.238806f),
            composition = composition,
            progress = { progress },
            fontMap = fontTypefaces,
        )
    }
}
