/*
 * Draws a tappable card: a 4dp rounded surface with two stacked translucent shadows and the theme
 * background colour. Inside it, a column stacks the header above the content, centred
 * horizontally. The caller's modifier is applied first, so caller sizing and placement wrap the
 * shadow, background and click handling. `onClick` fires on any tap inside the rounded bounds.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

@Composable
fun QuickInfoContainer(
    header: @Composable () -> Unit,
    content: @Composable () -> Unit,
    verticalSpacing: Dp,
    horizontalSpacing: Dp,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Shadows come before the clip, so they still draw outside the rounded shape. The clip comes
    // before `clickable`, so the press ripple stays inside the 4dp corners.
    Box(
        modifier = modifier
            .shadow(
                elevation = 2.dp,
                ambientColor = Color(0x14000000),
                spotColor = Color(0x14000000),
            )
            .shadow(
                elevation = 0.dp,
                ambientColor = Color(0x05000000),
                spotColor = Color(0x05000000),
            )
            .background(
                color = AppTheme.colors.background,
                shape = RoundedCornerShape(4.dp),
            )
            .clip(RoundedCornerShape(4.dp))
            .clickable(onClick = onClick)
            .focusable(enabled = true)
            .testTag(tag = "quickInfoContainer")
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(space = verticalSpacing, alignment = Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .widthIn(max = 208.dp + horizontalSpacing * 2)
                .align(Alignment.TopCenter)
                .padding(
                    start = horizontalSpacing,
                    top = 8.dp,
                    end = horizontalSpacing,
                    bottom = 8.dp,
                ),
        ) {
            // Header comes first, so it always sits at the top, with verticalSpacing between it
            // and the content.
            header()
            content()
        }
    }
}
