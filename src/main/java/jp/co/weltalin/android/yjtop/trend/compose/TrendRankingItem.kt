/*
 * Renders one trend-ranking row: a rank label, the trend word with its status icon, and a trailing
 * 14dp icon, with optional related words and news below. The word row's position is captured in
 * remembered state, and a custom layout reads it to indent the related section so it starts under
 * the word. A view log is passed to LoggerEffect and is also sent when the row becomes visible
 * within viewableInsets. A tap logs a click, then opens the search result. RenderIfValueExists
 * gates the two optional related sections on null.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import android.annotation.SuppressLint

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import androidx.compose.ui.platform.LocalLifecycleOwner
import jp.co.weltalin.android.yjtop.common.ui.performOnVisibility
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger

import kotlin.math.roundToInt

/**
 * Emits nothing when value is null; otherwise it calls content with the value smart-cast to
 * non-null T.
 */
@Composable
internal fun <T> RenderIfValueExists(
    value: T?,
    content: @Composable (T) -> Unit
) {
    if (value != null) {
        content(value)
    }
}

@SuppressLint("IfInCompose")
@Composable
internal fun TrendRankingItem(
    itemData: TrendRankingUiState.RankingUiState.SearchWord,
    viewableInsets: Rect = Rect.Zero
) {
    // Pixel offset of the word row within its parent row. It starts at zero, so related info is
    // placed at x = 0 until onGloballyPositioned stores the real offset. The layout block below
    // reads this state, so a change causes that block to run again.
    val trendWordOffset = remember { mutableStateOf(IntOffset.Zero) }
    val logger = LocalTrendServiceLogger.current
    // View and click logs are both keyed by rank and word, so each row logs its own item.
    val viewLog =
        logger.getModule().viewLogs
            .rankingItem(itemData.rank, itemData.word)
    val clickLog =
        logger.getModule().clickLogs
            .rankingItem(itemData.rank, itemData.word)

    // The same viewLog is also logged by performOnVisibility below.
    LoggerEffect({ logger.logView(viewLog) })

    Box(modifier = Modifier
        .fillMaxWidth()
        .clickable {
            // The click is logged before navigation starts, so the log call runs even if opening
            // the result moves the screen away.
            logger.logClick(clickLog)
            // The rank is passed along with the search request.
            itemData.openSearchResult.invoke(false, itemData.rank)
        }
        .performOnVisibility(
            "${itemData.rank}_${itemData.word}",
            LocalLifecycleOwner.current,
            clipEdgeInsets = viewableInsets,
            viewableAction = { logger.logView(viewLog) },
        )
        .padding(8.dp, 8.dp, 8.dp, 7.dp)
        .testTag("trendRankingItem")
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight with fill = false lets this group shrink when space is short instead of
                // being stretched, which keeps room for the trailing icon. Its end padding of 8dp
                // separates it from that icon.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = 2.dp,
                            bottom = 2.dp,
                            end = 8.dp
                        )
                        .weight(1f, fill = false),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A minimum width of 22dp gives one- and two-digit ranks the same minimum
                    // width, so the word's start position changes less from row to row.
                    RankLabel(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .requiredWidthIn(min = 22.dp),
                        rank = itemData.rank
                    )

                    Row(
                        modifier = Modifier
                            .onGloballyPositioned {
                                // The position is relative to the enclosing row, so x is the label
                                // width plus the 8dp spacing. For example, a 22dp label at density
                                // 2 gives 44 + 16 = 60px.
                                val position = it.positionInParent()
                                trendWordOffset.value =
                                    IntOffset(position.x.roundToInt(), position.y.roundToInt())
                            }
                    ) {
                        // The non-filling weight lets a long word be cut with an ellipsis on one
                        // line, while RankStatusIcon still gets its own width.
                        Text(
                            text = itemData.word,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier
                                .weight(1f, fill = false),
                            style = TextStyle(
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 23.sp
                            ),
                            color = AppTheme.colors.textPrimary
                        )
                        RankStatusIcon(
                            modifier = Modifier
                                .align(Alignment.CenterVertically),
                            status = itemData.rankStatus
                        )
                    }
                }

                Icon(
                    modifier = Modifier
                        .size(14.dp),
                    painter = painterResource(R.drawable.ico_ranking_rankup),
                    contentDescription = "ランキング遷移アイコン",
                    tint = AppTheme.colors.textSecondary
                )
            }

            // The whole related section, including its layout and test tag, is left out when
            // relatedInfo reports no content.
            if (itemData.relatedInfo.hasContent()) {
                // The end padding comes before layout, so the constraints seen inside are already
                // 24dp narrower.
                Column(
                    modifier = Modifier
                        .padding(
                            top = 0.dp,
                            bottom = 0.dp,
                            start = 0.dp,
                            end = 24.dp
                        )
                        .layout { measurable, constraints ->
                            // 関連情報をトレンドワードの表示位置に揃える
                            val placeable = measurable.measure(
                                constraints.copy(
                                    maxWidth = (constraints.maxWidth - trendWordOffset.value.x)
                                )
                            )

                            // Reports the full available width but shifts the child right by the
                            // word offset. With maxWidth 1000px and x = 60, the child is measured
                            // at most 940px wide and placed at 60.
                            layout(constraints.maxWidth, placeable.height) {
                                placeable.place(
                                    x = trendWordOffset.value.x,
                                    y = 0
                                )
                            }
                        }
                        .testTag("trendRankingRelatedInfo"),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Related real-time words are drawn above news, and each is drawn only when
                    // present.
                    RenderIfValueExists(itemData.relatedInfo.realTimeResults) { realTimeResults ->
                        RelatedWords(
                            relatedElementRank = itemData.rank,
                            realTimeResults = realTimeResults,
                            viewableInsets = viewableInsets
                        )
                    }
                    // News is passed the row's rank and the same viewableInsets, like the related
                    // words above.
                    RenderIfValueExists(itemData.relatedInfo.newsResult) { newsResult ->
                        RelatedNews(
                            relatedElementRank = itemData.rank,
                            newsResult = newsResult,
                            viewableInsets = viewableInsets
                        )
                    }
                }
            }
        }
    }
}
