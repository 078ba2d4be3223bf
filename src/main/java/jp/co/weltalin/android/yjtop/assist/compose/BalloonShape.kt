package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * The remind notice's frame: a rounded box with a 1dp [borderColor] border, with a tail on its top
 * edge that points up at the header when [isBalloon] (the box then starts below the tail).
 */
class BalloonShape(private val isBalloon: Boolean, private val borderColor: Color) : Shape {

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Generic(path(size, density))

    private fun path(size: Size, density: Density): Path = with(density) {
        val tail = if (isBalloon) TAIL.toPx() else 0f
        val corner = CORNER.toPx()
        Path().apply {
            addRoundRect(RoundRect(0f, tail, size.width, size.height, CornerRadius(corner)))
            if (isBalloon) {
                val x = size.width - TAIL_END.toPx()
                moveTo(x - tail, tail)
                lineTo(x, 0f)
                lineTo(x + tail, tail)
                close()
            }
        }
    }

    fun drawBalloon(scope: DrawScope) = scope.drawPath(path(scope.size, scope), borderColor, style = Stroke(1.dp.value * scope.density))

    fun drawNoBalloon(scope: DrawScope) = drawBalloon(scope)

    private companion object {
        val TAIL = 6.dp
        val CORNER = 8.dp
        val TAIL_END = 28.dp
    }
}
