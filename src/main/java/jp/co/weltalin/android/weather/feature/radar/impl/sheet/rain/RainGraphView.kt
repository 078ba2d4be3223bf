/*
 * Draws a horizontally scrollable bar chart of per-point rain amounts from a PointRadar, with one
 * bar per point spaced barWidth apart and points before currentIndex painted in altFillColor.
 * Callers pass data through setRadarData and the sheet's pull-open progress through
 * setActionSheetMotionOffset; each one only stores its value and invalidates. onDraw then chooses
 * a drawing path from motionOffset. At 0, every rainy point becomes an equal-height strip in which
 * touching bars merge; any other offset grows bars toward heights scaled against scaleMaxFor of
 * the largest amount and widens them.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.rain

import jp.co.weltalin.android.weather.core.radar.map.point.PointRadar
import jp.co.weltalin.android.weather.feature.common.ui.ThemeUtils
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import jp.co.weltalin.android.weather.feature.common.R.attr
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.common.ui.interpolate
import kotlin.math.ceil
import kotlin.math.floor

class RainGraphView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    companion object {
        // Upper bound of the graph scale for the largest precipitation shown
        fun scaleMaxFor(precipitation: Double): Int {
            // Bounds are exclusive, so 10 maps to 20 and 25 maps to 30; values below 10, negatives
            // included, give 10, and 160 or more gives 200.
            return when {
                precipitation < 10 -> 10
                precipitation < 20 -> 20
                precipitation < 30 -> 30
                precipitation < 40 -> 40
                precipitation < 50 -> 50
                precipitation < 60 -> 60
                precipitation < 80 -> 80
                precipitation < 100 -> 100
                precipitation < 120 -> 120
                precipitation < 160 -> 160
                else -> 200
            }
        }
    }

    private val barWidth = resources.getDimension(R.dimen.w0)
    private val barWidthExpanded = resources.getDimension(R.dimen.w)
    private val barRoundRadius = resources.getDimension(R.dimen.t)
    private val barCornerRadius = resources.getDimension(R.dimen.u)
    private val graphHeight = resources.getDimension(R.dimen.v)
    private val heightScale = resources.getDimension(R.dimen.s)

    private val fillColor = ThemeUtils.getColor(context, attr.k)
    private val altFillColor = ThemeUtils.getColor(context, attr.b)

    private val barPaint = Paint().apply {
        style = Paint.Style.FILL
        color = fillColor
        isAntiAlias = true
    }

    /**
     * drawGraph draws nothing while this is null or holds no points.
     */
    private var radarPoints: PointRadar? = PointRadar.empty()

    // How far the action sheet has been pulled open; 0 draws the flat strip of bars
    private var motionOffset: Float = 0F

    /**
     * Stores the offset without clamping and invalidates, so the next onDraw picks the static or
     * offset path from it.
     */
    fun setActionSheetMotionOffset(offset: Float) {
        motionOffset = offset
        invalidate()
    }

    fun setRadarData(pointRadar: PointRadar) {
        radarPoints = pointRadar
        invalidate()
    }

    /**
     * Returns 0 for dry points and the whole area when the view is no taller than graphHeight.
     * Otherwise it takes interpolate between graphHeight and heightScale * precipitation /
     * ceiling, driven by motionOffset, and clamps the result into 1..areaHeight so a rainy bar
     * never vanishes or overflows. For example, 15 against ceiling 20 gives a scaled target of
     * 0.75 * heightScale.
     */
    private fun calcBarHeight(areaHeight: Float, ceiling: Int, precipitation: Double): Float {
        if (precipitation == 0.0) {
            return 0F
        }
        if (areaHeight <= graphHeight) {
            return areaHeight
        }
        val rainBarHeight = graphHeight.interpolate(
            heightScale * precipitation.toFloat() / ceiling,
            motionOffset
        ).coerceIn(1F, areaHeight)
        return rainBarHeight
    }

    /**
     * save/restore keep either path's translate and clip from leaking into later drawing. The
     * empty check also matters because coerceIn(data.indices) in both paths fails on an empty
     * range.
     */
    private fun drawGraph(canvas: Canvas) {
        val radarPointsData = radarPoints ?: return
        if (radarPointsData.points.isEmpty()) {
            return
        }
        canvas.save()
        if (motionOffset == 0F) {
            drawStaticBars(canvas, radarPointsData)
        } else {
            drawOffsetBars(canvas, radarPointsData)
        }
        canvas.restore()
    }

    private fun drawOffsetBars(canvas: Canvas, pointRadar: PointRadar) {
        // After the translate below, the clip's bottom edge sits at areaHeight, so anything drawn
        // under the baseline is hidden.
        canvas.clipRect(scrollX, paddingTop, scrollX + width, height - paddingBottom)
        // Moves the origin so point 0's centre sits half a bar right of the left padding; each bar
        // centre is then at barWidth * index.
        val translateX = paddingLeft + barWidth / 2F
        canvas.translate(translateX, paddingTop.toFloat())

        val scrollLeft = scrollX - translateX
        val scrollRight = scrollX + width - translateX

        val data = pointRadar.points

        val areaHeight = height.toFloat() - paddingBottom - paddingTop.toFloat()

        val ceiling = scaleMaxFor(data.maxOfOrNull { it.rain } ?: 0.0)

        // The width is fully expanded by half of the motion: offset 0.25 gives 0.5, and any offset
        // from 0.5 up gives 1.
        val adjustAfterMotionOffset = (motionOffset * 2F).coerceIn(0F, 1F)
        val barWidthHalf = barWidth.interpolate(barWidthExpanded, adjustAfterMotionOffset) / 2F

        // Only the bars inside the visible scroll window are drawn
        val startIndexFinal = ceil((scrollLeft - barWidthHalf) / barWidth).toInt().coerceIn(data.indices)
        // Example with no padding, scrollX 0 and barWidth 10: translateX is 5, so scrollLeft is -5
        // and the start is ceil(-10 / 10) = -1, which is coerced to 0. The end is likewise clamped
        // to the last index.
        val endIndexFinal = floor((scrollRight + barWidthHalf) / barWidth).toInt().coerceIn(data.indices)
        for (index in startIndexFinal..endIndexFinal) {
            val rainPoint = data[index]

            if (rainPoint.rain == 0.0) {
                continue
            }
            val x = barWidth * index

            val barHeight = calcBarHeight(areaHeight, ceiling, rainPoint.rain)

            // Points before currentIndex get the alternate colour; the current point and later
            // ones get the main fill.
            barPaint.color = if (index < pointRadar.currentIndex) {
                altFillColor
            } else {
                fillColor
            }

            // The bottom edge runs barRoundRadius below the baseline, where the clip cuts it off,
            // so only the top corners show as rounded.
            canvas.drawRoundRect(
                x - barWidthHalf,
                areaHeight - barHeight,
                x + barWidthHalf,
                areaHeight + barRoundRadius,
                barRoundRadius,
                barRoundRadius,
                barPaint
            )
        }
    }

    /**
     * Each rainy point becomes a full graphHeight bar whatever its amount. No clip is set on this
     * path.
     */
    private fun drawStaticBars(canvas: Canvas, pointRadar: PointRadar) {
        val translateX = paddingLeft + barWidth / 2F
        canvas.translate(translateX, paddingTop.toFloat())

        val scrollLeft = scrollX - translateX
        val scrollRight = scrollX + width - translateX

        val data = pointRadar.points

        val barWidthHalf = barWidth / 2F

        val startIndexFinal = ceil((scrollLeft - barWidthHalf) / barWidth).toInt().coerceIn(data.indices)
        val endIndexFinal = floor((scrollRight + barWidthHalf) / barWidth).toInt().coerceIn(data.indices)
        for (index in startIndexFinal..endIndexFinal) {
            val rainPoint = data[index]

            if (rainPoint.rain == 0.0) {
                continue
            }
            val x = barWidth * index

            barPaint.color = if (index < pointRadar.currentIndex) {
                altFillColor
            } else {
                fillColor
            }

            canvas.drawRoundRect(
                x - barWidthHalf,
                0F,
                x + barWidthHalf,
                graphHeight,
                barCornerRadius,
                barCornerRadius,
                barPaint
            )

            // Square off the corners that touch a neighbouring bar so adjacent bars join
            if (hasPrecipitationAt(pointRadar, index - 1)) {
                canvas.drawRect(
                    x - barWidthHalf,
                    0F,
                    x - barWidthHalf + barCornerRadius,
                    graphHeight,
                    barPaint
                )
            }
            if (hasPrecipitationAt(pointRadar, index + 1)) {
                canvas.drawRect(
                    x + barWidthHalf - barCornerRadius,
                    0F,
                    x + barWidthHalf,
                    graphHeight,
                    barPaint
                )
            }
        }
    }

    /**
     * Indices outside the list, as at either end, count as dry, so the end bars keep their outer
     * rounded corners.
     */
    private fun hasPrecipitationAt(pointRadar: PointRadar, index: Int): Boolean {
        val point = pointRadar.points.getOrNull(index) ?: return false
        return point.rain != 0.0
    }

    override fun onDraw(canvas: Canvas) {
        drawGraph(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a size of 0, resolveSizeAndState yields the spec size only under EXACTLY; AT_MOST
        // and UNSPECIFIED give 0.
        val widthSize = resolveSizeAndState(0, widthMeasureSpec, 0)
        val heightSize = resolveSizeAndState(0, heightMeasureSpec, 0)
        setMeasuredDimension(widthSize, heightSize)
    }
}
