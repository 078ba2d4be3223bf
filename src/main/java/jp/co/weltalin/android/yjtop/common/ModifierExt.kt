/*
 * Adds a modifier that draws a horizontal line along a composable's bottom edge, from a start
 * inset to the right edge, with Dp values turned into pixels at the current density.
 */
package jp.co.weltalin.android.yjtop.common

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

fun Modifier.bottomBorder(strokeWidth: Dp, color: Color, start: Dp) = composed {
    val density = LocalDensity.current
    val strokeWidthPx = density.run { strokeWidth.toPx() }
    val startPx = density.run { start.toPx() }
    Modifier.drawBehind {
        // Centres the stroke on the bottom edge minus half its width so it stays inside the
        // bounds; for example, height 48px and stroke 2px give y = 47.
        val y = size.height - strokeWidthPx / 2
        drawLine(
            color = color,
            start = Offset(x = startPx, y = y),
            end = Offset(x = size.width, y = y),
            strokeWidth = strokeWidthPx
        )
    }
}
