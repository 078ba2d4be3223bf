/*
 * Draws a horizontally scrollable snow depth chart for one point, with one column per entry, where
 * the entry at currentIndex splits highlighted earlier columns from later ones. The owner passes
 * data through setSnowDepth and the action sheet position through setActionSheetMotionOffset. Each
 * of those calls invalidates, so onDraw repaints from the two stored fields. At offset 0 only flat
 * bars along the bottom are drawn; above 0 a line and filled area chart fades in, and the bars are
 * gone by 0.15. Drawing reads scrollX so only columns in view, plus one on each side, are built,
 * and the shared linePath and areaPath are rebuilt before every area draw.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.snowdepth

import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth.Companion.amountOf
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth.Companion.amountOr
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth.Companion.isAmount
import jp.co.weltalin.android.weather.feature.common.ui.attrColor
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import jp.co.weltalin.android.weather.feature.common.R.attr
import jp.co.weltalin.android.weather.feature.radar.R.dimen
import jp.co.weltalin.android.weather.feature.common.ui.MathUtils.lerp
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.IntRange

class SnowDepthGraphView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * Horizontal distance between neighbouring data points; point i sits at i times this value
     * once the canvas is shifted right by half a column.
     */
    private val columnWidth = resources.getDimension(dimen.w0)

    private val strokeWidth = resources.getDimension(dimen.R)

    private val barInset = resources.getDimension(dimen.S)
    /**
     * Height a depth equal to the chart ceiling reaches in the expanded chart; smaller depths
     * scale linearly, so depth 30 against ceiling 60 gets half of it.
     */
    private val maxBarHeight = resources.getDimension(dimen.N)

    private val fillColor = context.attrColor(attr.l)
    private val highlightColor = context.attrColor(attr.c)

    /**
     * Last value from setActionSheetMotionOffset; 0 draws only bars, and the draw code switches or
     * fades at 0.05, 0.1, 0.15 and 0.5.
     */
    private var motionOffset = 0.0f

    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL
        color = fillColor
        isAntiAlias = true
    }

    private val strokePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = fillColor
        strokeWidth = this@SnowDepthGraphView.strokeWidth
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Both paths are reused across frames and overwritten by buildAreaPath, so each build must be
     * drawn before the next one.
     */
    private val linePath = Path()
    private val areaPath = Path()

    private val highlightAlpha = 0.5f
    private val baseAlpha = 0.2f

    private var snowDepth: PointSnowDepth? = PointSnowDepth.empty()

    /**
     * Returns the height above the bottom edge for a depth. Zero gives minus half a stroke, which
     * puts the point below the area where the clip rect cuts the line off. Other depths are
     * clamped to between one stroke width and the area height, then lowered by half a stroke, so
     * the line's centre stays half a stroke from both edges.
     */
    private fun depthToY(areaHeight: Float, ceiling: Int, depth: Int): Float {
        if (depth == 0) return -strokeWidth / 2

        return lerp(
            barInset,
            maxBarHeight.times(depth)
                .div(ceiling), // the available chart height depending on max depth
            motionOffset
        ) // grows from the bar inset towards the full height as the sheet expands
            .coerceIn(strokeWidth, areaHeight)
            .minus(strokeWidth / 2)
    }

    /**
     * Removes a column-wide band centred on each entry without an amount, so the highlighted area
     * shows holes where data is missing; it only takes effect if called after clipRect and before
     * drawing.
     */
    private fun clipGaps(
        canvas: Canvas,
        height: Float,
        depthList: List<PointSnowDepth.SnowDepthValue>,
        range: IntRange
    ) {
        for (index in range) {
            if (!depthList[index].isAmount()) {
                val center = columnWidth.times(index)
                canvas.clipOutRect(
                    center - columnWidth / 2f,
                    0f,
                    center + columnWidth / 2f,
                    height
                )
            }
        }
    }

    // Entries without an amount carry the previous amount forward, or drop to 0 right before an explicit zero.
    private fun resolveDepths(thisList: List<PointSnowDepth.SnowDepthValue>): List<Int> {
        // Every entry resolves to 0 if no entry has an amount. Leading entries without an amount take the first
        // amount, so [gap, 5, gap, gap, 0] becomes [5, 5, 5, 0, 0].
        var last = thisList.firstNotNullOfOrNull { it.amountOf() } ?: 0
        return thisList.mapIndexed { index, it ->
            if (it.isAmount()) {
                last = it.amountOr(0)
            } else {
                // A gap drops to 0 only when the very next entry is an explicit zero; any other
                // gap, including a trailing one, keeps the last value.
                val next = thisList.getOrNull(index + 1)
                if (next != null && next.isAmount() && next.amountOr(0) == 0) {
                    last = 0
                }
            }
            last
        }
    }

    private fun drawSnowDepth(canvas: Canvas) {
        // Returning on null or no entries also keeps the coerceIn calls in the draw methods from
        // receiving an empty index range, which would throw.
        val current = snowDepth ?: return
        if (current.entries.isEmpty()) {
            return
        }

        // Both layers translate the canvas, so save and restore stop their offsets from stacking;
        // between 0 and 0.15 both run and cross-fade.
        if (motionOffset != 0.0f) {
            canvas.save()
            drawLayers(canvas, current)
            canvas.restore()
        }

        if (motionOffset < 0.15f) {
            canvas.save()
            drawBars(canvas, current)
            canvas.restore()
        }
    }

    private fun drawArea(canvas: Canvas, color: Int, alpha: Float, fillAlpha: Float) {
        fillPaint.color = color
        // The fill scales by both factors while the stroke uses only alpha, so alpha 1 with
        // fillAlpha 0.2 gives a fill of 51 and a stroke of 255.
        fillPaint.alpha = (fillAlpha * 255f * alpha).toInt().coerceIn(0, 255)
        canvas.drawPath(areaPath, fillPaint)
        strokePaint.color = color
        strokePaint.alpha = (255f * alpha).toInt().coerceIn(0, 255)
        canvas.drawPath(linePath, strokePaint)
    }

    private fun drawLayers(canvas: Canvas, pointSnowDepth: PointSnowDepth) {
        val originX = paddingLeft + columnWidth / 2
        canvas.translate(originX, paddingTop.toFloat())

        // Scroll edges converted into the translated space, so they compare directly with index
        // times columnWidth.
        val localScrollLeft = scrollX - originX
        val localScrollRight = (scrollX + width) - originX

        val depthList = pointSnowDepth.entries.map { it.value }
        val effectiveDepthList = resolveDepths(depthList)
        val areaHeight = (height - paddingBottom - paddingTop).toFloat()

        val maxDepth = effectiveDepthList.maxOrNull() ?: 0
        val rangeMax = stepForDepth(maxDepth)

        // One extra column on each side keeps lines that enter from off screen; with columnWidth
        // 40 and localScrollLeft 100, ceil(2.5) minus 1 gives start 2.
        val visibleStart = ceil(localScrollLeft / columnWidth)
            .toInt()
            .minus(1)
            .coerceIn(effectiveDepthList.indices)
        val visibleEnd = floor(localScrollRight / columnWidth)
            .toInt()
            .plus(1)
            .coerceIn(effectiveDepthList.indices)

        // motionAlpha reaches 1 at offset 0.1. animProgress runs from 0 at 0.1 to 1 at 0.5 and
        // lowers the fill from opaque towards highlightAlpha or baseAlpha.
        val motionAlpha = (motionOffset * 10f).coerceIn(0.0f, 1.0f)
        val animProgress = ((motionOffset * 10f - 1f) / 4f).coerceIn(0.0f, 1.0f)

        val currentIndexPx = pointSnowDepth.currentIndex * columnWidth

        // The earlier part is drawn only if the current point lies right of the left edge. Its
        // path runs one point past currentIndex so the line reaches the clip edge at
        // currentIndexPx instead of stopping short.
        if (currentIndexPx > localScrollLeft) {
            buildAreaPath(
                areaHeight, rangeMax, effectiveDepthList, visibleStart,
                min(visibleEnd, pointSnowDepth.currentIndex + 1)
            )
            canvas.save()
            canvas.clipRect(visibleStart * columnWidth, 0f, currentIndexPx, areaHeight)
            // Holes come from the raw list, not from the resolved depths, and are cut only in the
            // highlighted part.
            clipGaps(
                canvas,
                areaHeight,
                depthList,
                visibleStart..min(visibleEnd, pointSnowDepth.currentIndex)
            )
            drawArea(
                canvas,
                highlightColor,
                motionAlpha,
                lerp(1.0f, highlightAlpha, animProgress)
            )
            canvas.restore()
        }
        // The later part starts one point before currentIndex for the same reason. Its clip begins
        // at currentIndexPx, so the two parts meet without overlapping.
        if (currentIndexPx < localScrollRight) {
            buildAreaPath(
                areaHeight,
                rangeMax,
                effectiveDepthList,
                max(visibleStart, pointSnowDepth.currentIndex - 1),
                visibleEnd
            )
            canvas.save()
            canvas.clipRect(currentIndexPx, 0f, visibleEnd * columnWidth, areaHeight)
            drawArea(canvas, fillColor, motionAlpha, lerp(1.0f, baseAlpha, animProgress))
            canvas.restore()
        }
    }

    private fun drawBars(canvas: Canvas, pointSnowDepth: PointSnowDepth) {
        canvas.translate((paddingLeft.toFloat() + (columnWidth / 2f)), paddingTop.toFloat())

        val localScrollLeft = scrollX - (paddingLeft.toFloat() + (columnWidth / 2f))
        val localScrollRight = (scrollX + width) - (paddingLeft.toFloat() + (columnWidth / 2f))

        // Bars use the raw amounts with gaps read as 0, not the resolved depths.
        val depthList = pointSnowDepth.entries.map { it.value.amountOr(0) }
        val areaHeight = (height - paddingBottom - paddingTop).toFloat()

        val visibleStart = (ceil((localScrollLeft / columnWidth)).toInt() - 1)
            .coerceIn(depthList.indices)
        // The extra minus 1 keeps index + 1 inside the list in the loop; with a single entry the
        // range is empty and no bar is drawn.
        val visibleEnd = (floor((localScrollRight / this.columnWidth)).toInt() + 1)
            .coerceIn(depthList.indices) - 1

        // Full alpha up to offset 0.05, about half at 0.1 and zero from 0.15 on, matching the
        // cutoff in drawSnowDepth.
        val alpha = ((1.5f - motionOffset * 10) * 255).toInt().coerceIn(0, 255)

        for (index in visibleStart..visibleEnd) {
            val current = depthList[index]
            val next = depthList[index + 1]

            // In translated space each bar spans from point index to point index + 1, and center
            // is the midpoint between them.
            var left = columnWidth.times(index)
            var right = columnWidth.times(index) + columnWidth
            val center = columnWidth.times(index) + columnWidth / 2f

            // Next to a zero only the half towards the non-zero neighbour is drawn; between two zeros nothing.
            when {
                current == 0 || next == 0 -> when {
                    current != 0 -> right = center
                    next != 0 -> left = center
                    else -> continue
                }
            }

            // Bars before currentIndex take the highlight colour, the same split the area layer
            // uses.
            fillPaint.color =
                if (index < pointSnowDepth.currentIndex) {
                    highlightColor
                } else {
                    fillColor
                }

            fillPaint.alpha = alpha

            // Each bar is barInset tall and sits on the bottom edge of the area.
            canvas.drawRect(left, areaHeight - barInset, right, areaHeight, fillPaint)
        }
    }

    private fun buildAreaPath(
        areaHeight: Float,
        rangeMax: Int,
        depths: List<Int>,
        start: Int,
        end: Int
    ) {
        // Points start through end form linePath. areaPath copies it and closes down to the bottom
        // edge at end and then start, so the fill lies under the line.
        linePath.reset()

        for (i in start..end) {
            val x = columnWidth.times(i)
            val y = areaHeight - depthToY(areaHeight, rangeMax, depths[i])

            if (linePath.isEmpty) {
                linePath.moveTo(x, y)
            } else {
                linePath.lineTo(x, y)
            }
        }

        areaPath.set(linePath)
        areaPath.lineTo(end * columnWidth, areaHeight)
        areaPath.lineTo(start * columnWidth, areaHeight)
        areaPath.close()
    }

    fun setSnowDepth(pointSnowDepth: PointSnowDepth?) {
        snowDepth = pointSnowDepth
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        drawSnowDepth(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A desired size of 0 means the view takes an exact size from its parent and 0 in every
        // other case, so layouts must give it fixed dimensions.
        setMeasuredDimension(
            resolveSizeAndState(0, widthMeasureSpec, 0),
            resolveSizeAndState(0, heightMeasureSpec, 0)
        )
    }

    fun setActionSheetMotionOffset(offset: Float) {
        motionOffset = offset
        invalidate()
    }

    companion object {
        /**
         * Picks the depth that maps to maxBarHeight, above the given depth for anything under 400.
         * For example, 25 falls in the under-30 band and gives 40, so 25 reaches 62.5% of
         * maxBarHeight; depthToY still clamps anything taller to the area height.
         */
        fun stepForDepth(depth: Int): Int {
            return when {
                depth < 10 -> 10
                depth < 20 -> 30
                depth < 30 -> 40
                depth < 45 -> 60
                depth < 60 -> 80
                depth < 100 -> 120
                depth < 150 -> 200
                else -> 400
            }
        }
    }
}
