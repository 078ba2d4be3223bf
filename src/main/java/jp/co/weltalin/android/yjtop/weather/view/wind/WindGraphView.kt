/*
 * Draws a horizontally scrollable wind chart from a PointWind series, with one slot per status
 * spaced stepWidth apart: a speed line, vertical markers at local midnight, circles coloured by
 * speed, and arrow or calm icons. setWindData stores the series, recomputes the marker indices,
 * and asks for layout only when the slot count changes. setActionSheetMotionOffset sets an
 * animation fraction that onDraw uses to scale heights, radii, icon sizes, alpha and tint, and
 * above 0.5 it also shows the line and markers. setProgressOffset moves which index gets the
 * larger origin size. onDraw only draws the statuses that fall between scrollX and scrollX +
 * width.
 */
package jp.co.weltalin.android.yjtop.weather.view.wind

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.ui.util.lerp
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.PointWind
import java.util.TimeZone
import kotlin.math.ceil
import kotlin.math.floor

class WindGraphView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    companion object {
        /**
         * Gets the local hour of day by adding the default zone's raw offset, which leaves out
         * daylight saving. For example, 15:00 UTC plus a 9 hour offset gives 24, which wraps to
         * hour 0.
         */
        private fun computeHour(utcTime: Long): Int {
            // timeZoneセンシティブ
            val offset = TimeZone.getDefault().rawOffset
            val shiftedTime = utcTime + offset
            val timeInDay = shiftedTime / 3600000 % 24 /* hour */
            return timeInDay.toInt()
        }

        /**
         * Rounds the peak speed up to the next multiple of 10, capped at 100, and onDraw uses it
         * as the chart's full-scale value. For example, 23.5 gives 30, and exactly 20 also gives
         * 30 because the bounds are strict.
         */
        fun speedBucket(speed: Float): Int {
            return when {
                speed < 10f -> 10 // 0,10未満
                speed < 20f -> 20 // 10,20未満
                speed < 30f -> 30 // 20,30未満
                speed < 40f -> 40 // 30,40未満
                speed < 50f -> 50 // 40,50未満
                speed < 60f -> 60 // 50,60未満
                speed < 70f -> 70 // 60,70未満
                speed < 80f -> 80 // 70,80未満
                speed < 90f -> 90 // 80,90未満
                else -> 100 // 90+
            }
        }
    }

    private val stepWidth = resources.getDimension(R.dimen.weather_graph_step)
    private val strokeWidth = resources.getDimension(R.dimen.weather_stroke_width)

    private val gridPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = this@WindGraphView.strokeWidth
        color = ContextCompat.getColor(context, R.color.weather_gridline)
        isAntiAlias = true
    }

    private val inactiveColor = ContextCompat.getColor(context, R.color.weather_rain_inactive)

    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL
        color = inactiveColor
        isAntiAlias = true
    }

    private val markerPaint = Paint().apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.weather_indicator)
        isAntiAlias = true
        strokeWidth = resources.getDimension(R.dimen.wind_marker_width)
    }

    private val minRadius = resources.getDimension(R.dimen.wind_circle_min_radius)
    private val midRadius = resources.getDimension(R.dimen.wind_circle_mid_radius)
    private val maxRadius = resources.getDimension(R.dimen.wind_circle_max_radius)

    private val arrowDrawable = AppCompatResources.getDrawable(context, R.drawable.wind_arrow)!!
    private val calmDrawable = AppCompatResources.getDrawable(context, R.drawable.wind_calm)!!

    /**
     * A null value makes onDraw draw nothing, the same as an empty series.
     */
    private var windData: PointWind? = PointWind.EMPTY

    /**
     * The animation fraction. At 0, heights are flat and circles are invisible, and the line and
     * markers only appear once it passes 0.5.
     */
    private var motionOffset = 0f

    /**
     * プログレスオフセット origin index
     */
    private var progressOffset = 0

    /**
     * Indices of statuses whose local hour is 0, rebuilt on every setWindData call.
     */
    private var markerIndices: List<Int> = emptyList()

    private val speedColor1 = ContextCompat.getColor(context, R.color.weather_wind_speed1)
    private val speedColor2 = ContextCompat.getColor(context, R.color.weather_wind_speed2)
    private val speedColor3 = ContextCompat.getColor(context, R.color.weather_wind_speed3)
    private val speedColor4 = ContextCompat.getColor(context, R.color.weather_wind_speed4)
    private val speedColor5 = ContextCompat.getColor(context, R.color.weather_wind_speed5)
    private val speedColor6 = ContextCompat.getColor(context, R.color.weather_wind_speed6)
    private val speedColor7 = ContextCompat.getColor(context, R.color.weather_wind_speed7)
    private val speedColor8 = ContextCompat.getColor(context, R.color.weather_wind_speed8)
    private val speedColor9 = ContextCompat.getColor(context, R.color.weather_wind_speed9)

    private val colorEvaluator = ArgbEvaluator()

    /**
     * Read from the first WindGraphView styleable attribute and used as a floor on the slot count.
     */
    private var minStatusCount = 0

    init {
        attrs.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.WindGraphView)
            minStatusCount = typedArray.getInt(0, 0)
            typedArray.recycle()
        }
    }

    private fun statusCount(win: PointWind?): Int {
        // A null series counts as 0 statuses, so the result is never below minStatusCount.
        return Math.max(win?.size() ?: 0, minStatusCount)
    }

    /**
     * Maps speed into nine colour bands with strict upper bounds. For example, 12 falls under 15
     * and gives speedColor5, and 30 or more gives speedColor9.
     */
    fun speedToColor(speed: Float): Int {
        return when {
            speed < 2f -> speedColor1
            speed < 5f -> speedColor2
            speed < 8f -> speedColor3
            speed < 11f -> speedColor4
            speed < 15f -> speedColor5
            speed < 20f -> speedColor6
            speed < 25f -> speedColor7
            speed < 30f -> speedColor8
            else -> speedColor9
        }
    }

    fun setWindData(wind: PointWind?) {
        val oldCount = statusCount(windData)
        val newCount = statusCount(wind)
        // Layout is requested only when the slot count changes; otherwise invalidate alone is
        // enough to redraw.
        val needsMeasure = oldCount != newCount
        windData = wind

        val statuses = wind?.statusList ?: emptyList()
        markerIndices = statuses.withIndex()
                .filter { (_, s) -> computeHour(s.time) == 0 }
                .map { (i, _) -> i }

        if (needsMeasure) {
            requestLayout()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val data = windData ?: return
        if (data.size() == 0) return
        val statuses = data.statusList

        canvas.save()

        // Shifts the origin past the left padding by half a step, so that index i is centred at
        // stepWidth * i.
        val x = paddingLeft + stepWidth / 2
        canvas.translate(x, paddingTop.toFloat())

        // The visible horizontal range, expressed in the translated coordinates.
        val left = scrollX - x
        val right = scrollX + width - x

        val chartHeight = height - paddingBottom.toFloat() - paddingTop
        val max = statuses.maxOfOrNull { s -> s.speed } ?: 0f
        val bucket = speedBucket(max)

        if (motionOffset > 0.5f) {
            // Markers fade in at a tenth of the rate the line does. At motionOffset 1 the markers
            // reach alpha 25, while gridPaint reaches 255.
            markerPaint.alpha = ((motionOffset - 0.5f) * 0.1f * 2f * 255f).toInt().coerceIn(0, 255)
            for (marker in markerIndices) {
                val lx = stepWidth * marker.toFloat()
                canvas.drawLine(lx, 0f, lx, chartHeight, markerPaint)
            }
            gridPaint.alpha = ((motionOffset - 0.5f) * 2f * 255f).toInt().coerceIn(0, 255)
        }

        // a line needs at least two points
        if (motionOffset > 0.5f && statuses.size > 1) {
            // Segment indices stop one before lastIndex so that statuses[i + 1] is always valid.
            // For example, with left 100 and stepWidth 40, ceil(2.5 - 1) gives 2.
            val str = (left / stepWidth).let { ceil(it - 1).toInt() }.coerceIn(0 until statuses.lastIndex)
            val end = (right / stepWidth).let { floor(it).toInt() }.coerceIn(0 until statuses.lastIndex)

            // draw speed line
            for (i in str..end) {
                val xOffset = stepWidth * i.toFloat()
                // The speed is drawn as a fraction of bucket, measured up from the bottom. For
                // example, speed 15, bucket 20, motion 1 and chartHeight 200 give y = 50.
                val start = chartHeight * (1f - statuses[i].speed / bucket.toFloat() * motionOffset)
                val stop = chartHeight * (1f - statuses[i + 1].speed / bucket.toFloat() * motionOffset)
                canvas.drawLine(xOffset, start, xOffset + stepWidth, stop, gridPaint)
            }
        }

        // progressOffset moves only the enlarged index. The inactive colouring further down still
        // uses data.originIndex alone.
        val originIndex = data.originIndex + progressOffset
        val motionAlpha = (motionOffset * 255).toInt().coerceIn(0, 255)
        // These locals shadow the fields. Circle radii grow from the min size toward the mid or
        // max size as motion rises, while icon half-sizes shrink from maxRadius down to those
        // radii.
        val minRadius = lerp(this.minRadius, midRadius, motionOffset)
        val midRadius = lerp(this.minRadius, maxRadius, motionOffset)
        val minSize = lerp(maxRadius, minRadius, motionOffset).toInt()
        val midSize = lerp(maxRadius, midRadius, motionOffset).toInt()

        // The range is widened by midRadius so that circles only partly on screen are still drawn.
        val str = ceil(((left - midRadius) / stepWidth).toDouble()).toInt().coerceIn(statuses.indices)
        val end = floor(((right + midRadius) / stepWidth).toDouble()).toInt().coerceIn(statuses.indices)
        for (i in str..end) {
            val status = statuses[i]
            // Statuses before the origin are drawn in the inactive colour whatever their speed.
            val fillColor = if (i < data.originIndex) inactiveColor else speedToColor(status.roundedSpeed)
            val xOffset = stepWidth * i.toFloat()
            val yOffset = chartHeight * (1f - status.speed / bucket.toFloat() * motionOffset)
            canvas.save()
            canvas.translate(xOffset, yOffset)
            // The circle is skipped entirely when it would be fully transparent.
            if (motionAlpha != 0) {
                val radius = if (i == originIndex) midRadius else minRadius
                with(fillPaint) {
                    color = fillColor
                    alpha = motionAlpha
                }
                canvas.drawCircle(0f, 0f, radius, fillPaint)
            }

            // Draw the sprite with manually applied tinting.
            val drawable = if (status.roundedSpeed < 1) calmDrawable else arrowDrawable
            val size = if (i == originIndex) midSize else minSize
            drawable.setBounds(-size, -size, size, size)
            // The tint blends from the fill colour at motion 0 to white at motion 1, so the icon
            // stays readable on top of the growing circle.
            drawable.setTint(colorEvaluator.evaluate(motionOffset, fillColor, Color.WHITE) as Int)
            // The rotation comes after the translate so the arrow turns about its own centre. The
            // calm icon is never rotated.
            canvas.rotate(if (status.roundedSpeed < 1) 0f else status.directionAngle)
            drawable.draw(canvas)
            canvas.restore()
        }

        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a desired size of 0, only an EXACTLY spec gives a nonzero size; AT_MOST and
        // UNSPECIFIED both resolve to 0.
        val width = View.resolveSizeAndState(0, widthMeasureSpec, 0)
        val height = View.resolveSizeAndState(0, heightMeasureSpec, 0)
        setMeasuredDimension(width, height)
    }

    fun setActionSheetMotionOffset(offset: Float) {
        // There is no equality check here, so every call redraws, even when the offset is
        // unchanged.
        motionOffset = offset
        invalidate()
    }

    fun setProgressOffset(offset: Int) {
        // An unchanged value returns early and skips the redraw.
        if (progressOffset == offset) return
        progressOffset = offset
        invalidate()
    }
}
