/*
 * Shows a horizontal pager of live related-info cards, each either text or an image, with a row of
 * page indicators beneath it when there is more than one card. The current page's indicator is a
 * progress bar driven by one Animatable that both the bar and the auto-play logic share. While
 * playing, animateIndicatorProgress fills the bar and returns a changed completion counter. An
 * effect keyed on that counter calls advanceTo, which scrolls to the next page and wraps to the
 * first. A page change snaps the bar back to zero, and each card logs views and clicks through the
 * trend screen logger.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package jp.co.weltalin.android.yjtop.trend.compose

import android.annotation.SuppressLint
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationEndReason
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.performOnVisibility
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.trend.TrendScreenModule
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState.TrendLiveUiState.LiveItem as TrendLiveRelatedInfo

/**
 * Pager of related-info cards plus, for two or more items, a progress bar and dots with a
 * play/pause button. Playback is derived only from isVisible and isPageScrolling, so the button
 * just reports the toggled value upward through onPlayButtonClick and logging.
 */
@SuppressLint("IfInCompose")
@Composable
fun TrendLiveRelatedInfos(
    modifier: Modifier = Modifier,
    relatedInfoList: List<TrendLiveRelatedInfo>,
    relatedInfosPagerState: PagerState,
    isVisible: Boolean = false,
    isPageScrolling: Boolean = false,
    onPlayButtonClick: (isPlaying: Boolean) -> Unit = {},
    visibleRect: Rect = Rect.Zero
) {
    Column(modifier = modifier) {
        // The page count comes from relatedInfosPagerState, and each page indexes relatedInfoList
        // directly, so the list needs an entry for every page the state reports.
        HorizontalPager(
            state = relatedInfosPagerState,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 21.dp),
            pageSpacing = 8.dp
        ) { page ->
            RelatedInfo(page, relatedInfoList[page], visibleRect)
        }

        // 複数ページがある場合
        if (relatedInfoList.size > 1) {
            Spacer(Modifier.height(8.dp))
            // Keyed on both inputs, so it is rebuilt whenever either changes; nothing in this
            // function writes it, which makes playing true only while the caller passes both flags
            // as true.
            val isPlaying by remember(isVisible, isPageScrolling) { mutableStateOf(isVisible && isPageScrolling) }
            // Holds the current page's fill fraction from 0 to 1; the bar reads it and the
            // playback effect animates it.
            val progress = remember { Animatable(0f) }
            var progressFinishedCount by remember { mutableIntStateOf(-1) }
            val isScrolling = relatedInfosPagerState.isScrollInProgress
            val currentPage = relatedInfosPagerState.currentPage

            // ページが切り替わったら進捗をリセットする
            LaunchedEffect(currentPage) { progress.snapTo(0f) }
            // Each new counter value relaunches this effect and moves the pager forward by exactly
            // one page.
            LaunchedEffect(progressFinishedCount) { advanceTo(progressFinishedCount, relatedInfosPagerState) }
            // When playing turns false this effect leaves composition and its coroutine is
            // cancelled, so the bar stops where it is and resumes from that value later.
            if (isPlaying) {
                // Keyed on isScrolling, so a swipe, or the scroll started by advanceTo, restarts
                // the animation once scrolling ends. That restart is what chains one page's
                // completion into the next page's fill.
                LaunchedEffect(isScrolling) {
                    progressFinishedCount = animateIndicatorProgress(isScrolling, progress, progressFinishedCount)
                }
            }
            Row(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (index in 0 until relatedInfoList.size) {
                        // Only the current page's slot gets the 37dp progress bar; every other
                        // slot is a 4dp dot.
                        if (relatedInfosPagerState.currentPage == index) {
                            LinearProgressIndicator(
                                progress = progress.value,
                                modifier = Modifier
                                    .width(37.dp)
                                    .height(4.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .testTag("RelatedInfoProgressIndicator"),
                                color = AppTheme.colors.primary,
                                trackColor = AppTheme.colors.textSecondary
                            )
                        } else {
                            val circleColor = AppTheme.colors.textSecondary
                            Canvas(modifier = Modifier.size(4.dp).testTag("RelatedInfoCircleIndicator")) {
                                drawCircle(circleColor)
                            }
                        }
                    }
                }
                // The icon and its description follow isPlaying. Clicks are enabled only while
                // isVisible, and the tint switches to a translucent white when not visible.
                Image(
                    painter = painterResource(
                        id = if (isPlaying) {
                            R.drawable.pdg_button_related_pause
                        } else {
                            R.drawable.pdg_button_related_play
                        }
                    ),
                    contentDescription = if (isPlaying) {
                        "RelatedInfoIndicatorStopButton"
                    } else {
                        "RelatedInfoIndicatorPlayButton"
                    },
                    modifier = Modifier
                        .size(15.dp)
                        .clip(CircleShape)
                        .clickable(enabled = isVisible) {
                            // Logs the new state (the inverse of the current one) before the
                            // caller is notified.
                            ServiceLogger2.log(TrendScreenModule.EventLogs.relatedInfosPlayStatusChanged(!isPlaying))
                            onPlayButtonClick(!isPlaying)
                        },
                    colorFilter = ColorFilter.tint(
                        if (isVisible) AppTheme.colors.textSecondary else Color(0x57FFFFFF)
                    )
                )
            }
        }
    }
}

// 進捗を最後まで進め、完了したら完了回数を加算する（5 回で一周）
suspend fun animateIndicatorProgress(
    isScrolling: Boolean,
    progress: Animatable<Float, AnimationVector1D>,
    progressFinishedCount: Int
): Int {
    // During a scroll the counter is returned unchanged, so no page advance is triggered; the
    // effect runs again once scrolling stops.
    if (isScrolling) {
        return progressFinishedCount
    }
    // The duration scales with the remaining fraction, so a resumed fill keeps the five-second
    // pace. For example, progress 0.4 gives 5000 × 0.6 = 3000 ms.
    val result = progress.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = (5000 * (1f - progress.value)).toInt(),
            easing = LinearEasing
        )
    )
    // Finished means the target of 1 was reached. If the coroutine is cancelled, animateTo throws
    // instead of returning, so neither return below runs.
    if (result.endReason == AnimationEndReason.Finished) {
        // Wraps to stay within 0 to 4, for example 4 → 0, which still differs from the previous
        // value and so re-keys the advance effect.
        return (progressFinishedCount + 1) % 5
    }
    return progressFinishedCount
}

// 次のページへ送る（最後のページの次は先頭）
suspend fun advanceTo(progressFinishedCount: Int, pagerState: PagerState) {
    // Only the initial -1 is negative; this skips the scroll when the effect first enters
    // composition.
    if (progressFinishedCount < 0) {
        return
    }
    val nextPage = pagerState.currentPage + 1
    // With 3 pages and current page 2, nextPage is 3, which is at least pageCount, so the pager
    // scrolls back to page 0.
    pagerState.animateScrollToPage(if (nextPage >= pagerState.pageCount) 0 else nextPage)
}

/**
 * Builds the shared card frame (full width, 79dp high, rounded 12dp, surface background) and picks
 * the layout from the item's subtype.
 */
@Composable
private fun RelatedInfo(page: Int, relatedInfo: TrendLiveRelatedInfo, visibleRect: Rect = Rect.Zero) {
    val modifier = Modifier
        .fillMaxWidth()
        .height(79.dp)
        .clip(RoundedCornerShape(12.dp))
        .background(AppTheme.colors.surface)
    when (relatedInfo) {
        is TrendLiveRelatedInfo.Text -> RelatedInfoText(modifier, page, relatedInfo, visibleRect)
        is TrendLiveRelatedInfo.Image -> RelatedInfoImage(modifier, page, relatedInfo, visibleRect)
    }
}

/**
 * Text card that builds view and click logs with a 1-based page number, the provider name and the
 * id. The view log is handed both to LoggerEffect and to the visibility callback, and a click is
 * logged before the item's event is opened.
 */
@Composable
private fun RelatedInfoText(
    modifier: Modifier,
    page: Int,
    relatedInfo: TrendLiveRelatedInfo.Text,
    visibleRect: Rect = Rect.Zero
) {
    val logger = LocalTrendServiceLogger.current
    // Page 0 becomes 1; the same number feeds both logs and the visibility key.
    val pageNumber = page + 1
    val viewLog = logger.getModule().viewLogs.liveRelatedInfo(pageNumber, relatedInfo.cpName, relatedInfo.aId)
    val clickLog = logger.getModule().clickLogs.liveRelatedInfo(pageNumber, relatedInfo.cpName, relatedInfo.aId)
    LoggerEffect({ logger.logView(viewLog) })
    Column(
        modifier = modifier
            .clickable {
                logger.logClick(clickLog)
                // The click is logged first, then the item's own event is passed back to its open
                // handler.
                relatedInfo.openRelatedInfo(relatedInfo.event)
            }
            .padding(12.dp)
            .performOnVisibility(
                "${pageNumber}_RelatedInfoText",
                LocalLifecycleOwner.current,
                clipEdgeInsets = visibleRect,
                viewableAction = { logger.logView(viewLog) },
            )
            .testTag("trendLiveRelatedInfoText")
    ) {
        // Title and provider name are shown only when present; the body's line cap comes from
        // displayType.
        relatedInfo.title?.let { Title(title = it) }
        Body(body = relatedInfo.text, maxLines = relatedInfo.displayType)
        relatedInfo.cpName?.let { CpName(cpName = it) }
    }
}

/**
 * Image card with the same logging and visibility tracking as the text card, loaded from imageUrl,
 * with the theme placeholder shown if loading fails.
 */
@Composable
private fun RelatedInfoImage(
    modifier: Modifier,
    page: Int,
    relatedInfo: TrendLiveRelatedInfo.Image,
    visibleRect: Rect = Rect.Zero
) {
    val logger = LocalTrendServiceLogger.current
    val pageNumber = page + 1
    val viewLog = logger.getModule().viewLogs.liveRelatedInfo(pageNumber, relatedInfo.cpName, relatedInfo.aId)
    val clickLog = logger.getModule().clickLogs.liveRelatedInfo(pageNumber, relatedInfo.cpName, relatedInfo.aId)
    LoggerEffect({ logger.logView(viewLog) })
    AsyncImage(
        model = relatedInfo.imageUrl,
        contentDescription = "RelatedInfoImage",
        modifier = modifier
            .clickable {
                logger.logClick(clickLog)
                relatedInfo.openRelatedInfo(relatedInfo.event)
            }
            .performOnVisibility(
                "${pageNumber}_RelatedInfoImage",
                LocalLifecycleOwner.current,
                clipEdgeInsets = visibleRect,
                viewableAction = { logger.logView(viewLog) },
            )
            .testTag("trendLiveRelatedInfoImage"),
        error = painterResource(id = AppTheme.placeholderImage)
    )
}

/**
 * Bold single-line title in a fixed 16dp height, ellipsized when too long.
 */
@Composable
private fun Title(title: String) {
    Text(
        modifier = Modifier
            .padding(bottom = 3.dp)
            .height(16.dp)
            .testTag("RelatedInfoTitle"),
        text = title,
        color = AppTheme.colors.textPrimary,
        fontSize = dpToSp(13.dp),
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * Body text with a 16 sp-converted line height and ellipsis once the caller's maxLines limit is
 * hit.
 */
@Composable
private fun Body(body: String, maxLines: Int) {
    Text(
        modifier = Modifier.testTag("RelatedInfoBody"),
        text = body,
        color = AppTheme.colors.textPrimary,
        fontSize = dpToSp(13.dp),
        fontWeight = FontWeight.Normal,
        lineHeight = dpToSp(16.dp),
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines
    )
}

/**
 * Provider name in the secondary colour, smaller text, fixed 15dp height below the body.
 */
@Composable
private fun CpName(cpName: String) {
    Text(
        modifier = Modifier
            .padding(top = 3.dp)
            .height(15.dp)
            .testTag("RelatedInfoCpName"),
        text = cpName,
        color = AppTheme.colors.textSecondary,
        fontSize = dpToSp(11.dp),
        fontWeight = FontWeight.Normal
    )
}
