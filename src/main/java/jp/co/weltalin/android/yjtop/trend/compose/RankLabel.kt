/*
 * Renders a rank number on a rounded square whose colors depend on the rank. Ranks 1 to 3 each get
 * their own highlight background with on-color text, and any other value gets the plain background
 * with primary text. RankLabel takes the color pair from rankLabelColor, then a custom layout
 * squares the box around the measured text.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

import kotlin.math.max

@Composable
fun RankLabel(modifier: Modifier = Modifier, rank: Int) {
    val (backgroundColor, textColor) = rankLabelColor(rank)
    Box(
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(4.dp))
            .layout { measurable, constraints ->
                // Makes the label square, sized to the larger side of its content
                val placeable = measurable.measure(constraints)
                val size = max(placeable.width, placeable.height)
                layout(size, size) {
                    // Example: text measured at 10×22 px gives size 22, so it is placed at
                    // x=(22-10)/2=6 and y=0, which centers it horizontally.
                    placeable.place((size - placeable.width) / 2, (size - placeable.height) / 2)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = rank.toString(),
            color = textColor,
            style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            ),
        )
    }
}

@Composable
fun rankLabelColor(rank: Int): Pair<Color, Color> {
    // Any Int other than 1, 2 or 3, including zero and negatives, falls to the else branch.
    return when (rank) {
        1 -> Pair(AppTheme.colors.rankFirst, AppTheme.colors.textOnColor)
        2 -> Pair(AppTheme.colors.rankSecond, AppTheme.colors.textOnColor)
        3 -> Pair(AppTheme.colors.rankThird, AppTheme.colors.textOnColor)
        else -> Pair(AppTheme.colors.background, AppTheme.colors.textPrimary)
    }
}
