/*
 * Draws the fixed backdrop behind the wind graph: a stacked colour bar just left of the content
 * origin, a baseline, labelled ticks with a unit caption, dashed gridlines, and a centre message
 * when there is no data. onDraw shifts the canvas by the top-left padding, calls drawGrid, and
 * calls drawCenterLabel only when windData is null. The vertical scale comes from
 * WindGraphView.scaleForSpeed applied to the highest speed in the data, so ticks and bands line up
 * with the markers the graph view plots from the same PointWind. setWindData stores the data and
 * requests a redraw, and all layout is worked out while drawing.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.wind

import jp.co.weltalin.android.weather.feature.common.ui.ThemeUtils
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.weather.core.radar.map.wind.PointWind
import kotlin.math.max

class WindGraphBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    companion object {
        // Tick interval for the given axis maximum.
        private fun computeStep(rangeMax: Int): Int = when {
            // Called here only with a scaleForSpeed result (10 to 150). For example, 30 gives a
            // step of 10, so drawGrid labels 10 and 20, and 150 gives 30, so it labels 30 through
            // 120.
            rangeMax <= 10 -> 5
            rangeMax <= 50 -> 10
            rangeMax <= 100 -> 20
            else -> 30
        }

        /**
         * Upper edges of the side bar's colour bands, in ascending order; they equal the
         * thresholds WindGraphView.colorForSpeed uses, so a marker's colour matches the band its
         * speed falls in.
         */
        private const val RANGE_BAND_1 = 2.0f
        private const val RANGE_BAND_2 = 5.0f
        private const val RANGE_BAND_3 = 8.0f
        private const val RANGE_BAND_4 = 11.0f
        private const val RANGE_BAND_5 = 15.0f
        private const val RANGE_BAND_6 = 20.0f
        private const val RANGE_BAND_7 = 25.0f
        private const val RANGE_BAND_8 = 30.0f
        private const val RANGE_BAND_9 = 200.0f
    }

    private val axisLabel = context.getString(jp.co.weltalin.android.weather.feature.common.R.string.wind_graph_axis_label)

    /**
     * Content height; onMeasure adds the vertical padding and sets the result as an exact height.
     */
    private val minHeight: Int = context.resources.getDimensionPixelSize(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_height)

    private val strokeWidth: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_stroke_width)
    private val axisPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = this@WindGraphBackgroundView.strokeWidth
        color = ThemeUtils.getColor(context, jp.co.weltalin.android.weather.feature.common.R.attr.axisLineColor)
        isAntiAlias = true
    }

    private val dashedPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        val dashLengthPx = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_dash_length)
        // Equal dash and gap lengths, starting with a dash at phase 0.
        pathEffect = DashPathEffect(
            floatArrayOf(dashLengthPx, dashLengthPx),
            0f
        )
        strokeWidth = this@WindGraphBackgroundView.strokeWidth
        color = ThemeUtils.getColor(context, jp.co.weltalin.android.weather.feature.common.R.attr.axisLineColor)
        isAntiAlias = true
    }
    private val tickLabelPaint: Paint = Paint().apply {
        color = ThemeUtils.getColor(context, jp.co.weltalin.android.weather.feature.common.R.attr.tickLabelColor)
        // Right alignment makes the x given to drawText the text's right edge, so labels end
        // tickLabelOffsetX to the left of the axis.
        textAlign = Paint.Align.RIGHT
        isAntiAlias = true
    }
    private val barPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val centerLabelPaint: Paint = Paint().apply {
        textSize = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_center_label_text_size)
        color = ThemeUtils.getColor(context, jp.co.weltalin.android.weather.feature.common.R.attr.labelTextColor)
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    private val centerLabel = context.getString(jp.co.weltalin.android.weather.feature.radar.R.string.wind_graph_center_label)

    private val tickLabelOffsetX: Float =
        resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_tick_label_offset)
    private val tickTextSize: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_tick_text_size)
    private val unitTextSize: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_unit_text_size)
    private val unitOffsetY: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_unit_offset)
    private val barWidth: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_bar_width)

    /**
     * Scratch rectangle overwritten by every getTextBounds call in both draw methods, so a value
     * read from it holds only until the next measurement.
     */
    private val bounds: Rect = Rect()

    /**
     * drawGrid relies on this ascending order, because each band starts where the previous one
     * ended.
     */
    private val speedBands: List<Pair<Float, Int>> = listOf(
        RANGE_BAND_1 to ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_1),
        RANGE_BAND_2 to ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_2),
        RANGE_BAND_3 to ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_3),
        RANGE_BAND_4 to ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_4),
        RANGE_BAND_5 to ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_5),
        RANGE_BAND_6 to ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_6),
        RANGE_BAND_7 to ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_7),
        RANGE_BAND_8 to ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_8),
        RANGE_BAND_9 to ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_9)
    )

    /**
     * Starts non-null, so until setWindData(null) the view shows dashed lines and no centre
     * message.
     */
    private var windData: PointWind? = PointWind.empty()

    /**
     * A null value shows tick labels and the centre label but no dashed lines.
     */
    fun setWindData(data: PointWind?) {
        windData = data
        invalidate()
    }

    private fun drawCenterLabel(canvas: Canvas) {
        centerLabelPaint.getTextBounds(
            centerLabel,
            0,
            centerLabel.length,
            bounds
        )
        // The point is the middle of the padded content area in the translated canvas; subtracting
        // exactCenterY moves the baseline so the text's measured box, not its baseline, is centred
        // vertically.
        canvas.drawText(
            centerLabel,
            (width - paddingStart - paddingEnd) / 2.0f,
            (height - paddingTop - paddingBottom) / 2.0f - bounds.exactCenterY(),
            centerLabelPaint
        )
    }

    private fun drawGrid(canvas: Canvas) {
        // A null windData still yields a scale: if statusList is empty, maxSpeed becomes 0 and the
        // axis tops out at 10.
        val data = windData ?: PointWind.empty()

        val maxSpeed = data.statusList.maxOfOrNull { it.speed } ?: 0f
        val max = WindGraphView.scaleForSpeed(maxSpeed)

        val graphHeight = (height - paddingBottom - paddingTop).toFloat()
        val right = (width - paddingStart - paddingEnd).toFloat()

        // The bar lies left of x = 0, which after onDraw's translation is the left padding area.
        val leftEdge = -barWidth
        var bottomEdge = graphHeight
        speedBands.forEach { (speed, color) ->
            barPaint.color = color

            // With max 10 and graphHeight 200, the first three edges give tops 160, 100 and 40;
            // every later edge clamps to 0, so its rectangle has zero height.
            val topEdge = ((1.0f - (speed / max)) * graphHeight).coerceAtLeast(0f)
            canvas.drawRect(
                leftEdge,
                topEdge,
                0f,
                bottomEdge,
                barPaint
            )
            // The next band begins at this band's top, stacking bands upward.
            bottomEdge = topEdge
        }

        canvas.drawLine(
            0.0f,
            graphHeight,
            right,
            graphHeight,
            axisPaint
        )

        // Example: max 80 gives step 20, so tickRoundCount is 3 and ticks sit at 20, 40 and 60;
        // the top value itself gets no label and no line.
        val tickInterval = computeStep(max).toFloat()
        val tickRoundCount = (max / tickInterval).toInt() - 1
        for (i in 1..tickRoundCount) {
            val tick = i * tickInterval
            // Linear value-to-y mapping from the top: with max 30 and graphHeight 300, tick 10
            // lands at y 200.
            val y = (graphHeight / max) * (max - tick)

            val label = tick.toInt().toString()
            // Reset on each pass, because the unit branch leaves the paint at unitTextSize.
            tickLabelPaint.textSize = tickTextSize
            tickLabelPaint.getTextBounds(
                label,
                0,
                label.length,
                bounds
            )
            canvas.drawText(
                label,
                -tickLabelOffsetX,
                y - bounds.exactCenterY(),
                tickLabelPaint
            )

            // The unit label goes just below the topmost tick label.
            if (i == tickRoundCount) {
                tickLabelPaint.textSize = unitTextSize
                // Must be read before the next getTextBounds overwrites bounds: it is still the
                // tick label's height, and it pushes the caption below that label.
                val unitHeight = bounds.height()

                tickLabelPaint.getTextBounds(
                    axisLabel,
                    0,
                    axisLabel.length,
                    bounds
                )
                canvas.drawText(
                    axisLabel,
                    -tickLabelOffsetX,
                    y + unitHeight - bounds.exactCenterY() + unitOffsetY,
                    tickLabelPaint
                )
            }
        }

        // Without data the tick labels remain, but the dashed gridlines are skipped.
        if (windData == null) {
            return
        }

        for (i in 1..tickRoundCount) {
            val tick = i * tickInterval
            val y = (graphHeight / max) * (max - tick)
            canvas.drawLine(
                0.0f,
                y,
                right,
                y,
                dashedPaint
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Translating by the padding lets the draw helpers work in content coordinates; the
        // restore below undoes it.
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        drawGrid(canvas)
        if (windData == null) {
            drawCenterLabel(canvas)
        }

        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width asks only for the padding and lets the parent's spec decide through
        // resolveSizeAndState, while the height ignores heightMeasureSpec and is always set as
        // exact.
        val width = max(paddingLeft + paddingRight, suggestedMinimumWidth)
        val height = max(minHeight + paddingTop + paddingBottom, suggestedMinimumHeight)
        setMeasuredDimension(
            resolveSizeAndState(width, widthMeasureSpec, 0),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
