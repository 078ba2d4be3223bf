/*
 * Renders the trend screen's live image as a tappable banner: an image loaded from imageUrl, a
 * gradient over its upper part and an optional photo credit pill in the bottom-right corner. The
 * logger comes from LocalTrendServiceLogger. A view log is passed to LoggerEffect, and a click log
 * is sent just before uiState.openImageLink receives the link URL. Children of the inner Box are
 * drawn in declaration order, so the gradient and the credit sit on top of the image.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.trend.TrendScreenModule
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState

@Composable
internal fun TrendLiveImage(
    uiState: TrendRankingUiState.TrendLiveUiState,
) {
    // Read from the composition local, so this composable must run under a provider of
    // LocalTrendServiceLogger.
    val screenLogger: ServiceLogger<TrendScreenModule> = LocalTrendServiceLogger.current
    // Both the view and click entries are keyed by imageLinkUrl, so a null or blank link still
    // yields log objects even though taps are disabled.
    val viewLog = screenLogger.getModule()
        .viewLogs
        .liveImage(uiState.imageLinkUrl)
    val clickLog = screenLogger.getModule()
        .clickLogs
        .liveImage(uiState.imageLinkUrl)
    // Sending is deferred to a lambda, so the view log is sent whenever LoggerEffect calls it
    // rather than on every recomposition.
    LoggerEffect(
        sendViewLog = { screenLogger.logView(viewLog) }
    )

    // The outer Box fills the width with the theme background, so the side margins left by the
    // 450dp cap match the screen.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = AppTheme.colors.background)
    ) {
        // Sized at 450dp wide, shrinking to the parent's width on narrower screens, with a
        // 2.0833333 ratio, so the full-width image is 216dp tall. Taps are enabled only when
        // imageLinkUrl is neither null nor blank, so the web page is never opened without a
        // link.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .width(450.dp)
                .aspectRatio(ratio = 2.0833333f)
                .clickable(enabled = uiState.imageLinkUrl.isNullOrBlank().not()) {
                    // The click is logged first, so it is recorded even if opening the link leaves
                    // the screen.
                    screenLogger.logClick(clickLog)
                    // orEmpty only satisfies the non-null parameter, because the clickable is
                    // disabled whenever the URL is null or blank.
                    uiState.openImageLink.invoke(uiState.imageLinkUrl.orEmpty())
                }
                .testTag("trendLiveImage")
        ) {
            // If loading fails, the placeholder is shown instead.
            AsyncImage(
                model = uiState.imageUrl,
                contentDescription = "TrendLiveImage",
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.Center),
                error = painterResource(AppTheme.placeholderImage),
            )
            // Darkens the top of the image so the overlaid ranking stays readable
            val gradient = Brush.verticalGradient(
                colors = listOf(
                    Color(0x4D000000),
                    Color.Transparent
                ),
                startY = 0f,
                endY = Float.POSITIVE_INFINITY,
            )
            // At full size this canvas is 450 / 3.6363635 ≈ 123.75dp tall against the image's
            // 216dp, so only the upper part of the image is shaded.
            Canvas(
                modifier = Modifier
                    .width(450.dp)
                    .aspectRatio(3.6363635f)
            ) {
                // With endY at infinity, the gradient runs over the canvas's own height, from the
                // tinted colour at the top to transparent at the bottom.
                drawRect(brush = gradient)
            }
            // No credit pill is drawn when imageCredit is null. The offset pulls the pill 4dp in
            // from the bottom-right corner, and a corner size of 100 percent gives it fully
            // rounded ends.
            uiState.imageCredit?.let { trendingWord ->
                Row(
                    modifier = Modifier
                        .offset(x = (-4).dp, y = (-4).dp)
                        .background(
                            color = Color(0x99000000),
                            shape = RoundedCornerShape(100)
                        )
                        .padding(horizontal = 4.dp)
                        .align(Alignment.BottomEnd)
                ) {
                    // This label has no weight, so it is measured first and keeps its full width.
                    Text(
                        text = "写真：",
                        color = AppTheme.colors.textOnColor,
                        fontSize = dpToSp(8.dp),
                        fontWeight = FontWeight.Normal,
                        lineHeight = dpToSp(12.dp),
                    )
                    // weight with fill = false gives the credit only the width left after the
                    // label, so a long credit shrinks instead of pushing the label out.
                    Text(
                        text = trendingWord,
                        modifier = Modifier
                            .weight(1f, fill = false),
                        color = AppTheme.colors.textOnColor,
                        fontSize = dpToSp(8.dp),
                        fontWeight = FontWeight.Bold,
                        lineHeight = dpToSp(12.dp),
                    )
                }
            }
        }
    }
}
