/*
 * Draws the static background of the rain graph: a colour scale bar just left of the origin, a
 * baseline, vertical-axis labels with a unit, and dashed gridlines. setRadarPoint stores the data
 * and redraws, and drawGraph takes the scale top from the largest rain value via
 * RainGraphView.scaleMaxFor and the tick spacing from computeStep, so bands, labels and lines
 * share one scale. A null point means no data: onDraw then shows centerText and drawGraph skips
 * the dashed lines. onMeasure fixes the height from basePadding.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.rain

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.weather.feature.radar.R as RadarR
import kotlin.math.max
import jp.co.weltalin.android.weather.core.radar.map.point.PointRadar
import jp.co.weltalin.android.weather.feature.common.ui.attrColor

class RainGraphBackgroundView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    private val unitLabel = context.getString(jp.co.weltalin.android.weather.feature.common.R.string.d)

    private val basePadding = context.resources.getDimensionPixelSize(RadarR.dimen.s)

    private val strokeWidth = resources.getDimension(RadarR.dimen.A)
    private val gridPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = this@RainGraphBackgroundView.strokeWidth
        color = context.attrColor(jp.co.weltalin.android.weather.feature.common.R.attr.f)
        isAntiAlias = true
    }
    private val dashedPaint = Paint().apply {
        style = Paint.Style.STROKE
        resources.getDimension(RadarR.dimen.y).let {
            pathEffect = DashPathEffect(floatArrayOf(it, it), 0.0f)
        }
        strokeWidth = this@RainGraphBackgroundView.strokeWidth
        color = context.attrColor(jp.co.weltalin.android.weather.feature.common.R.attr.f)
        isAntiAlias = true
    }
    private val axisTextPaint = Paint().apply {
        color = context.attrColor(jp.co.weltalin.android.weather.feature.common.R.attr.p)
        textAlign = Paint.Align.RIGHT
        isAntiAlias = true
    }
    private val barPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val centerTextPaint = Paint().apply {
        textSize = resources.getDimension(RadarR.dimen.z)
        color = context.attrColor(jp.co.weltalin.android.weather.feature.common.R.attr.o)
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val centerText = context.getString(RadarR.string.D)
    private val axisLabelOffset = resources.getDimension(RadarR.dimen.D)
    private val axisTextSize = resources.getDimension(RadarR.dimen.E)
    private val unitTextSize = resources.getDimension(RadarR.dimen.G)
    private val unitTextOffset = resources.getDimension(RadarR.dimen.F)
    private val barWidth = resources.getDimension(RadarR.dimen.x)

    private val textBounds = Rect()

    /**
     * Upper thresholds in ascending order; drawGraph stacks each band on the previous one, so
     * reordering would leave gaps or overlaps.
     */
    private val colorStops = listOf(
        1f to ContextCompat.getColor(context, RadarR.color.a),
        2f to ContextCompat.getColor(context, RadarR.color.b),
        4f to ContextCompat.getColor(context, RadarR.color.e),
        8f to ContextCompat.getColor(context, RadarR.color.h),
        12f to ContextCompat.getColor(context, RadarR.color.m),
        16f to ContextCompat.getColor(context, RadarR.color.c),
        24f to ContextCompat.getColor(context, RadarR.color.d),
        32f to ContextCompat.getColor(context, RadarR.color.f),
        40f to ContextCompat.getColor(context, RadarR.color.g),
        48f to ContextCompat.getColor(context, RadarR.color.i),
        56f to ContextCompat.getColor(context, RadarR.color.j),
        64f to ContextCompat.getColor(context, RadarR.color.k),
        80f to ContextCompat.getColor(context, RadarR.color.l),
        300f to ContextCompat.getColor(context, RadarR.color.n)
    )

    /**
     * Starts as EMPTY rather than null, so the first draw has dashed lines and no centerText.
     */
    private var radarPoint: PointRadar? = PointRadar.EMPTY

    private fun drawCenterText(canvas: Canvas) {
        val paint = centerTextPaint
        paint.getTextBounds(centerText, 0, centerText.length, textBounds)
        val width = width.toFloat() - paddingStart - paddingEnd
        val height = height.toFloat() - paddingTop - paddingBottom
        val x = width / 2
        // exactCenterY is negative for text that sits above the baseline, so subtracting it
        // centres the text vertically in the content area.
        val y = height / 2 - textBounds.exactCenterY()
        canvas.drawText(centerText, x, y, paint)
    }

    fun setRadarPoint(radarPoint: PointRadar?) {
        this.radarPoint = radarPoint
        if (radarPoint == PointRadar.EMPTY) {
            return
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()

        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())

        drawGraph(canvas)

        // let returns Unit for any non-null value, so run, and with it the centerText, only
        // happens when radarPoint is null.
        radarPoint?.let {
            return@let
        } ?: run {
            drawCenterText(canvas)
        }

        canvas.restore()
    }

    private fun drawGraph(canvas: Canvas) {
        // A null point or an empty point list gives 0.0.
        val maxKg = (radarPoint ?: PointRadar.EMPTY).points
            .maxOfOrNull {
                it.rain
            } ?: 0.0
        val maxValue = RainGraphView.scaleMaxFor(maxKg)
        val graphHeight = height.toFloat() - paddingBottom - paddingTop
        val graphWidth = width.toFloat() - paddingStart - paddingEnd

        // バーの背景を描写
        val left = -barWidth
        // The bar lies in the left padding, from -barWidth to x 0 after onDraw's translate, and is
        // built bottom-up one band at a time.
        var bottom = graphHeight
        colorStops.forEach { stop ->
            barPaint.color = stop.second
            // Example with maxValue 40 and graphHeight 200: stop 4 gives top 180, stop 40 gives 0,
            // and stop 48 is clamped to 0, so it and every later stop draw zero-height bands.
            val top = maxOf(0f, (1f - stop.first / maxValue) * graphHeight)

            // 色の区間ごとに背景を描く
            canvas.drawRect(
                left,
                top,
                0f,
                bottom,
                barPaint
            )

            bottom = top
        }

        // 横線を描く
        val offset = gridPaint.strokeWidth / 2
        // Shifting by half the stroke puts the line's top edge at graphHeight, just under the
        // bottom of the bars.
        canvas.drawLine(0f, graphHeight + offset, graphWidth, graphHeight + offset, gridPaint)

        // 縦軸のラベルを描く
        val labelWidth = axisLabelOffset
        val autoScaleStep = computeStep(maxValue)

        // 縦軸のステップを計算 ex: maxValue=40

        val lastStepIndex = maxValue / autoScaleStep - 1
        // The top value itself gets no label: maxValue 40 with step 10 gives 3, labelling 10, 20
        // and 30; if maxValue is below the step, the range is empty and nothing is drawn.
        for (i in 1..lastStepIndex) {
            val v = i * autoScaleStep // 10, 20, 30.
            // Maps a value to y measured from the top, e.g. v 10 with maxValue 40 and graphHeight
            // 200 gives 5 * 30 = 150.
            val y = graphHeight / maxValue * (maxValue - v).toFloat()
            val valueLabel = v.toString()
            // Set on each pass because drawing the unit label leaves the paint at unitTextSize.
            axisTextPaint.textSize = axisTextSize
            axisTextPaint.getTextBounds(valueLabel, 0, valueLabel.length, textBounds)
            // Right-aligned at -labelWidth, so labels end axisLabelOffset left of the origin,
            // centred on y.
            canvas.drawText(valueLabel, -labelWidth, y - textBounds.exactCenterY(), axisTextPaint)

            // 単位ラベルを描く（最後のステップのみ）
            if (i == lastStepIndex) {
                // Read before textBounds is reused for the unit, so the unit sits one value-label
                // height below the top label plus unitTextOffset.
                val textHeight = textBounds.height()
                axisTextPaint.textSize = unitTextSize
                axisTextPaint.getTextBounds(unitLabel, 0, unitLabel.length, textBounds)
                canvas.drawText(
                    unitLabel,
                    -labelWidth,
                    y + textHeight - textBounds.exactCenterY() + unitTextOffset,
                    axisTextPaint
                )
            }
        }

        // データが無いときは描写しない
        radarPoint?.let {
            return@let
        } ?: run {
            // Reached only when radarPoint is null: bars, baseline and labels still show, but the
            // dashed lines do not.
            return
        }

        // 点線を描写
        for (i in 1..lastStepIndex) {
            // Counts down from the top; with maxValue 40 the lines land at the same y values as
            // labels 10, 20 and 30.
            val v = maxValue - (i * autoScaleStep) // 30, 20, 10.
            val y = graphHeight / maxValue * v.toFloat()
            canvas.drawLine(0f, y, graphWidth, y, dashedPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = max(paddingLeft + paddingRight, suggestedMinimumWidth)
        // Height is forced EXACTLY to basePadding plus vertical padding, or to the suggested
        // minimum if larger, ignoring the parent's height spec.
        val h = max(basePadding + paddingTop + paddingBottom, suggestedMinimumHeight)

        setMeasuredDimension(
            resolveSizeAndState(w, widthMeasureSpec, 0),
            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        )
    }

    companion object {
        // 縦軸の最大値に応じた目盛り間隔
        private fun computeStep(rangeMax: Int): Int {
            // Example: rangeMax 40 gives 10, 60 gives 20, 200 gives 40.
            return if (rangeMax <= 10) {
                5
            } else if (rangeMax <= 50) {
                10
            } else if (rangeMax <= 100) {
                20
            } else {
                40
            }
        }
    }
}
