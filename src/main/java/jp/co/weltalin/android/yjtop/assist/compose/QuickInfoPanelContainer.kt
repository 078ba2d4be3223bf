/*
 * Draws a rounded, shadowed, clickable card that stacks a caller-supplied header above a
 * caller-supplied body, and a header row with a one-line bold title followed by optional trailing
 * UI. The container owns the card look, click and focus handling, and the content width cap, then
 * calls the header lambda before the body lambda inside one spaced column. QuickInfoPanelHeader
 * fits the header slot, with its title shrinking to leave room for any trailing UI.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * クイック情報パネルのコンテナ
 * ヘッダーとボディを縦に並べて表示する
 *
 * @param header ヘッダー
 * @param content ボディ
 * @param onClick パネルクリック時のリスナー
 */
@Composable
fun QuickInfoPanelContainer(
    header: @Composable () -> Unit,
    content: @Composable () -> Unit,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Modifiers apply in chain order: the caller's modifier comes first, so its size and placement
    // wrap all the styling below. Two shadow layers are stacked, each with its own faint color,
    // and clickable follows background so its press indication draws over the surface color.
    val containerModifier = modifier
        .clip(RoundedCornerShape(4.dp))
        .shadow(
            elevation = 2.dp,
            ambientColor = Color(0x14000000),
            spotColor = Color(0x14000000)
        )
        .shadow(
            elevation = 0.dp,
            ambientColor = Color(0x05000000),
            spotColor = Color(0x05000000)
        )
        .background(
            color = AppTheme.colors.surface,
            shape = RoundedCornerShape(4.dp)
        )
        .clickable(onClick = onClick)
        .focusable(enabled = true)
        .testTag("quickInfoContainer")
    // The Box takes the caller's size, while the Column is pinned to the top center, so on a wide
    // card the content stops at maxContentWidth and stays centered.
    Box(containerModifier) {
        // Padding is applied after the width cap, so it eats into the capped width; spacedBy puts
        // 6dp only between header and body, not above or below them.
        Column(
            Modifier
                .widthIn(max = QuickInfoPanelSize.maxContentWidth)
                .align(Alignment.TopCenter)
                .padding(
                    horizontal = 6.dp,
                    vertical = 8.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(
                6.dp,
                Alignment.Top,
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header is emitted before content, so it always sits above the body.
            header()
            content()
        }
    }
}

/**
 * クイック情報パネルのヘッダー
 *
 * @param title タイトル
 * @param additionalContent タイトルの後ろに表示される追加UI
 * @param testTag title に設定される TestTag
 */
@Composable
fun QuickInfoPanelHeader(
    title: String,
    additionalContent: @Composable () -> Unit = {},
    testTag: String = "",
) {
    // With SpaceBetween and a weighted title, the title takes the leftover width and the trailing
    // UI is pushed to the right edge.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) lets the trailing UI be measured first and gives the title what remains, so a
        // long title is cut with an ellipsis instead of pushing the trailing UI out.
        val titleModifier = Modifier
            .height(IntrinsicSize.Max)
            .padding(start = 4.dp)
            .weight(1f)
            .testTag(testTag)
        Text(
            text = title,
            style = TextStyle(
                color = AppTheme.colors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp,
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = titleModifier,
        )
        // The default empty lambda draws nothing here, leaving the title alone in the row.
        additionalContent()
    }
}
