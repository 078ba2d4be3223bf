/*
 * Paints the backdrop behind the snow-depth graph: a coloured legend strip in the left padding, a
 * baseline axis, right-aligned depth labels with the unit text, and dashed grid lines. onDraw
 * moves the origin to the top-left of the padded area. drawSnowDepthGraph then takes the vertical
 * scale from SnowDepthGraphView.stepForDepth applied to the largest SnowDepthAmount, so positions
 * follow that view's scale function. setSnowDepthData stores new data and invalidates. While the
 * data is null, the grid lines are skipped and a centred no-data message is drawn, but the strip,
 * axis and labels still appear.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.snowdepth

import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth
import jp.co.weltalin.android.weather.core.radar.map.point.PointSnowDepth.SnowDepthValue.SnowDepthAmount
import jp.co.weltalin.android.weather.feature.common.ui.ThemeUtils
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.weather.feature.common.R.attr
import jp.co.weltalin.android.weather.feature.radar.R
import kotlin.math.max

class SnowDepthGraphBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    companion object {
        // Interval between the horizontal grid lines for the given scale maximum
        private fun computeGridStep(rangeMax: Int): Int {
            // Thresholds are inclusive: 30 gives 10, so labels appear at 10 and 20; 200 gives 50,
            // and anything above 200 gives 100.
            return when {
                rangeMax <= 10 -> {
                    5
                }
                rangeMax <= 40 -> {
                    10
                }
                rangeMax <= 80 -> {
                    20
                }
                rangeMax <= 120 -> {
                    30
                }
                rangeMax <= 200 -> {
                    50
                }
                else -> {
                    100
                }
            }
        }
    }

    private val unitText: String = context.getString(R.string.i0)

    private val minHeight = context.resources.getDimensionPixelSize(R.dimen.N)

    private val strokeWidth = resources.getDimension(R.dimen.T)
    private val axisPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = this@SnowDepthGraphBackgroundView.strokeWidth
        color = ThemeUtils.getColor(context, attr.f)
        isAntiAlias = true
    }
    private val gridPaint = Paint().apply {
        style = Paint.Style.STROKE
        val pathInterval = resources.getDimension(R.dimen.P)
        pathEffect = DashPathEffect(floatArrayOf(pathInterval, pathInterval), 0F)
        strokeWidth = this@SnowDepthGraphBackgroundView.strokeWidth
        color = ThemeUtils.getColor(context, attr.f)
        isAntiAlias = true
    }
    private val labelPaint = Paint().apply {
        color = ThemeUtils.getColor(context, attr.p)
        textAlign = Paint.Align.RIGHT
        isAntiAlias = true
    }
    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val noDataPaint = Paint().apply {
        textSize = resources.getDimension(R.dimen.Q)
        color = ThemeUtils.getColor(context, attr.o)
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    private val noDataText = context.getString(R.string.D)

    private val labelMargin = resources.getDimension(R.dimen.W)
    private val labelTextSize = resources.getDimension(R.dimen.X)
    private val titleTextSize = resources.getDimension(R.dimen.Z)
    private val titleOffset = resources.getDimension(R.dimen.Y)

    private val leftOffset = resources.getDimension(R.dimen.O)

    private val textBounds = Rect()

    /**
     * When this is null, onDraw shows noDataText and drawSnowDepthGraph builds its scale from
     * PointSnowDepth.empty() instead.
     */
    private var snowDepthData: PointSnowDepth? = PointSnowDepth.empty()

    // Upper depth of each colour band of the legend strip, paired with its colour
    private val colorStops: List<Pair<Float, Int>> = listOf(
        2F to ContextCompat.getColor(context, R.color.o),
        5F to ContextCompat.getColor(context, R.color.s),
        10F to ContextCompat.getColor(context, R.color.y),
        20F to ContextCompat.getColor(context, R.color.p),
        30F to ContextCompat.getColor(context, R.color.t),
        50F to ContextCompat.getColor(context, R.color.w),
        100F to ContextCompat.getColor(context, R.color.z),
        150F to ContextCompat.getColor(context, R.color.q),
        200F to ContextCompat.getColor(context, R.color.r),
        250F to ContextCompat.getColor(context, R.color.u),
        300F to ContextCompat.getColor(context, R.color.v),
        1000F to ContextCompat.getColor(context, R.color.x),
    )

    fun setSnowDepthData(pointSnowDepth: PointSnowDepth) {
        snowDepthData = pointSnowDepth
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Makes (0,0) the top-left of the plot area, so the legend strip and the labels sit at
        // negative x inside the left padding.
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())

        drawSnowDepthGraph(canvas)

        if (snowDepthData == null) {
            drawNoDataLabel(canvas)
        }

        canvas.restore()
    }

    private fun drawNoDataLabel(canvas: Canvas) {
        // The bounds let the baseline be shifted by exactCenterY, which centres the text
        // vertically on the area's midpoint.
        noDataPaint.getTextBounds(noDataText, 0, noDataText.length, textBounds)

        val areaWidth = width.toFloat() - paddingStart - paddingEnd
        val areaHeight = height.toFloat() - paddingTop - paddingBottom

        canvas.drawText(
            noDataText,
            areaWidth / 2F,
            areaHeight / 2F - textBounds.exactCenterY(),
            noDataPaint
        )
    }

    private fun drawSnowDepthGraph(canvas: Canvas) {
        val data = snowDepthData ?: PointSnowDepth.empty()

        // Entries that are not SnowDepthAmount are ignored; with none left, the maximum is 0.
        val maxDepthCm = data.entries.mapNotNull { it.value as? SnowDepthAmount }.maxOfOrNull { it.centimeters } ?: 0
        val snowDepthRange = SnowDepthGraphView.stepForDepth(maxDepthCm)

        val areaHeight = height.toFloat() - paddingBottom - paddingTop
        val areaWidth = width.toFloat() - paddingStart - paddingEnd

        val normalBottom = areaHeight
        var currentTop = normalBottom
        // Bands are stacked bottom-up, each running from the previous band's top to its own
        // threshold's height. Thresholds past the scale clamp to 0 and give empty bands. With
        // range 40 and areaHeight 400, the first band spans 400 to 380, the second 380 to 350, and
        // the 50 band spans 100 to the top.
        for ((threshold, color) in colorStops) {
            fillPaint.color = color
            val rectTop = (areaHeight * (1f - threshold / snowDepthRange)).coerceAtLeast(0f)
            canvas.drawRect(-leftOffset, rectTop, 0f, currentTop, fillPaint)
            currentTop = rectTop
        }

        // Offset by half the stroke so the whole line lies just below the plot area rather than
        // straddling its bottom edge.
        canvas.drawLine(
            0F,
            areaHeight + axisPaint.strokeWidth / 2F,
            areaWidth,
            areaHeight + axisPaint.strokeWidth / 2F,
            axisPaint
        )

        val gridStep = computeGridStep(snowDepthRange)

        val xLabelPos = -labelMargin
        // The top of the scale gets no label: range 30 with step 10 gives loopMax 2, so only 10
        // and 20 are labelled. A step equal to or larger than the range leaves loopMax below 1,
        // and then no labels or grid lines are drawn.
        val loopMax = snowDepthRange / gridStep - 1
        for (i in 1..loopMax) {
            val s = gridStep * i
            // Value s maps linearly from the bottom: with range 30 on a 300-pixel area, 10 lands
            // at 200 and 20 at 100.
            val yPos = areaHeight / snowDepthRange.toFloat() * (snowDepthRange.toFloat() - s)
            val text = "${s}"
            // Reset on every pass because drawing the unit switches this same paint to
            // titleTextSize.
            labelPaint.textSize = labelTextSize
            labelPaint.getTextBounds(text, 0, text.length, textBounds)
            canvas.drawText(text, xLabelPos, yPos - textBounds.exactCenterY(), labelPaint)
            // The unit is written below the topmost label
            if (i == loopMax) {
                // Taken before textBounds is reused for the unit text, so the offset below uses
                // the label's own height.
                val h = textBounds.height()
                labelPaint.textSize = titleTextSize
                labelPaint.getTextBounds(unitText, 0, unitText.length, textBounds)
                val yTitle = (yPos + h) - textBounds.exactCenterY() + titleOffset
                canvas.drawText(unitText, xLabelPos, yTitle, labelPaint)
            }
        }
        // Labels are drawn even without data; only the grid lines depend on it.
        if (snowDepthData == null) {
            return
        }
        for (i in 1..loopMax) {
            val s = gridStep * i
            val yPos = areaHeight / snowDepthRange.toFloat() * (snowDepthRange.toFloat() - s)
            canvas.drawLine(0F, yPos, areaWidth, yPos, gridPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width resolves against the parent spec with the padding as its minimum. The measured
        // height comes out as minHeight plus vertical padding, or the suggested minimum if larger,
        // whatever heightMeasureSpec asks.
        val minWidth = max((paddingLeft + paddingRight), suggestedMinimumWidth)
        val minHeightV = max((minHeight + paddingTop + paddingBottom), suggestedMinimumHeight)
        val widthSize = resolveSizeAndState(minWidth, widthMeasureSpec, 0)
        val heightSpec = MeasureSpec.makeMeasureSpec(minHeightV, MeasureSpec.EXACTLY)
        setMeasuredDimension(widthSize, heightSpec)
    }
}
