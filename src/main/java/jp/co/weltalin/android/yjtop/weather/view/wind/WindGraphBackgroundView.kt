/*
 * Draws the static backdrop of a wind graph: grid lines at the top, middle and bottom of the
 * padded area, speed labels for the top and middle lines, and a unit caption. Label values come
 * from the largest speed in the current PointWind, passed through WindGraphView.speedBucket.
 * Height is always fixed at a dimension plus vertical padding. Width follows the parent's spec.
 * setWindData requests layout only when the data size changes, and it always redraws.
 */
package jp.co.weltalin.android.yjtop.weather.view.wind

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.PointWind
import kotlin.math.max

class WindGraphBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val unit = "m/s"
    private val minHeight = context.resources.getDimensionPixelSize(2131166376)

    private val strokeWidth: Float
    private val gridPaint: Paint
    private val labelColor: Int
    private val unitColor: Int
    private val labelPaint: Paint
    private val labelOffsetX: Float
    private val labelSize: Float
    private val unitTextSize: Float
    private val unitBaselineOffset: Float
    private val textBounds: Rect

    /**
     * Nullable; drawScale draws nothing at all while it is null.
     */
    private var windData: PointWind?

    init {
        strokeWidth = resources.getDimension(2131166365)
        gridPaint = Paint().also {
            it.style = Paint.Style.STROKE
            it.strokeWidth = strokeWidth
            it.color = ContextCompat.getColor(context, 2131100364)
            it.isAntiAlias = true
        }
        labelColor = ContextCompat.getColor(context, 2131100550)
        unitColor = ContextCompat.getColor(context, 2131100555)
        labelPaint = Paint().also {
            it.color = labelColor
            it.textAlign = Paint.Align.RIGHT
            it.isAntiAlias = true
        }
        labelOffsetX = resources.getDimension(2131166386)
        labelSize = resources.getDimension(2131166387)
        unitTextSize = resources.getDimension(2131166389)
        unitBaselineOffset = resources.getDimension(2131166388)
        textBounds = Rect()
        windData = PointWind.EMPTY
    }

    /**
     * Works in padding-relative coordinates set up by onDraw. With no status entries the maximum
     * falls back to 0f before bucketing. The top line carries the bucketed value and the middle
     * line half of it. Labels are drawn at a negative x, so they sit in the left padding.
     */
    private fun drawScale(canvas: Canvas) {
        val wind = windData ?: return
        val maxValue = wind.statusList.maxOfOrNull { it.speed } ?: 0f
        val halfValue = WindGraphView.speedBucket(maxValue)
        val graphHeight: Float =
            (height - paddingBottom - paddingTop).toFloat()
        val centerHeight: Float = graphHeight / 2
        val graphWidth: Float =
            (width - paddingStart - paddingEnd).toFloat()
        drawLabel(canvas, halfValue.toString(), 0f)
        drawUnit(canvas)
        drawLabel(canvas, (halfValue / 2).toString(), centerHeight)

        canvas.drawLine(
            0f,
            graphHeight,
            graphWidth,
            graphHeight,
            gridPaint
        )
        canvas.drawLine(
            0f,
            centerHeight,
            graphWidth,
            centerHeight,
            gridPaint
        )
        canvas.drawLine(
            0f,
            0f,
            graphWidth,
            0f,
            gridPaint
        )
    }

    /**
     * labelPaint is shared with drawUnit, so size and colour are reset on each call. Subtracting
     * exactCenterY centres the text's bounds on the given y instead of resting its baseline there.
     */
    private fun drawLabel(canvas: Canvas, text: String, height: Float) {
        labelPaint.textSize = labelSize
        labelPaint.color = labelColor
        labelPaint.getTextBounds(text, 0, text.length, textBounds)
        canvas.drawText(text, -labelOffsetX, height - textBounds.exactCenterY(), labelPaint)
    }

    /**
     * Starting from the top label's centred position at y = 0, subtracting textBounds.top shifts
     * the unit down by its height above the baseline, and unitBaselineOffset adds further spacing
     * below the top label.
     */
    private fun drawUnit(canvas: Canvas) {
        labelPaint.textSize = unitTextSize
        labelPaint.color = unitColor
        labelPaint.getTextBounds(unit, 0, unit.length, textBounds)
        canvas.drawText(
            unit,
            -labelOffsetX,
            -textBounds.exactCenterY() - textBounds.top + unitBaselineOffset,
            labelPaint
        )
    }

    fun setWindData(windData: PointWind?) {
        // A null value counts as size 0, so switching between null and empty data triggers no
        // layout.
        val needLayout = (this.windData?.size() ?: 0) != (windData?.size() ?: 0)
        this.windData = windData
        if (needLayout) {
            requestLayout()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        drawScale(canvas)
        canvas.restore()
    }

    /**
     * resolveSizeAndState lets the parent decide the width, with padding as the floor. The height
     * ignores heightMeasureSpec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minW: Int =
            max(paddingLeft + paddingRight, suggestedMinimumWidth)
        val w = resolveSizeAndState(minW, widthMeasureSpec, 0)

        val minH = max(
            minHeight +
                paddingTop +
                paddingBottom,
            suggestedMinimumHeight
        )
        // the height is always fixed to the computed minimum
        val h = MeasureSpec.makeMeasureSpec(minH, MeasureSpec.EXACTLY)

        setMeasuredDimension(w, h)
    }
}
