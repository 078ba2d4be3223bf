/*
 * Draws one marker per entry of a PointWind: a speed-coloured circle and a direction icon at x =
 * index × itemSpacing, with y set by speed on the shared scale, plus a connecting speed line and
 * vertical lines at entries whose hour is 0. setPointWind stores the data and precomputes those
 * hour-0 indices. setActionSheetMotionOffset drives an animation fraction that changes radii,
 * fades in circles, the line and the day lines, and tints icons toward white. setProgressOffset
 * shifts which entry, counted from originIndex, uses the current-entry radii. onDraw only draws
 * entries inside the scrolled visible window, and scaleForSpeed is also read by
 * WindGraphBackgroundView, so both views share one axis.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.wind

import jp.co.weltalin.android.weather.feature.common.ui.ThemeUtils
import jp.co.weltalin.android.weather.feature.common.ui.DrawableLoader
import jp.co.weltalin.android.weather.feature.common.ui.MathUtils
import jp.co.weltalin.android.weather.core.util.TimeUtils
import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.weather.core.radar.map.wind.PointWind
import kotlin.math.ceil
import kotlin.math.floor

class WindGraphView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Distance between consecutive entries; entry i is centred at i × itemSpacing in the
     * translated canvas.
     */
    private val itemSpacing: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_item_width)
    /**
     * Animation fraction; above 0.5 the line and day lines appear, and each alpha derived from it
     * is clamped.
     */
    private var actionSheetMotionOffset: Float = 0.0f
    /**
     * Added to data.originIndex to choose the entry drawn with the current-entry radii.
     */
    private var progressOffset: Int = 0

    private var windData: PointWind? = PointWind.empty()

    private val strokeWidth: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_stroke_width)

    private val calmColor = context.getColor(jp.co.weltalin.android.weather.feature.radar.R.color.wind_graph_past)
    private val lineColor: Int = ThemeUtils.getColor(context, jp.co.weltalin.android.weather.feature.common.R.attr.graphLineColor)
    private val textColor: Int = ThemeUtils.getColor(context, jp.co.weltalin.android.weather.feature.common.R.attr.labelTextColor)

    /**
     * Indices of hour-0 entries, rebuilt in setPointWind; onDraw draws a vertical line at each.
     */
    private var highlightIndices: List<Int> = emptyList()

    private val linePaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = this@WindGraphView.strokeWidth
        color = lineColor
        isAntiAlias = true
    }

    private val fillPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = calmColor
        isAntiAlias = true
    }

    private val gridPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = textColor
        isAntiAlias = true

        val dayIndicatorLineWidth = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_day_line_width)
        strokeWidth = dayIndicatorLineWidth
    }

    private val largeRadius: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_radius_large)
    private val mediumRadius: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_radius_medium)
    private val smallRadius: Float = resources.getDimension(jp.co.weltalin.android.weather.feature.radar.R.dimen.wind_graph_radius_small)

    /**
     * The !! throws during construction if either drawable comes back null.
     */
    private val normalIcon =
        DrawableLoader.getDrawable(context, jp.co.weltalin.android.weather.feature.radar.R.drawable.ic_wind_direction)!!

    private val calmIcon =
        DrawableLoader.getDrawable(context, jp.co.weltalin.android.weather.feature.radar.R.drawable.ic_wind_calm)!!

    private val speedColor1 = ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_1)
    private val speedColor2 = ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_2)
    private val speedColor3 = ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_3)
    private val speedColor4 = ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_4)
    private val speedColor5 = ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_5)
    private val speedColor6 = ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_6)
    private val speedColor7 = ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_7)
    private val speedColor8 = ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_8)
    private val speedColor9 = ContextCompat.getColor(context, jp.co.weltalin.android.weather.feature.radar.R.color.wind_speed_level_9)

    private val argbEvaluator = ArgbEvaluator()

    /**
     * A speed exactly on an edge takes the higher level: 7.9 gives level 3, and 8 gives level 4.
     */
    private fun colorForSpeed(speed: Float): Int = when {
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

    fun setPointWind(pointWind: PointWind?) {
        windData = pointWind
        // A null PointWind clears the list.
        highlightIndices = (pointWind?.statusList ?: emptyList()).mapIndexedNotNull { index, status ->
            index.takeIf { TimeUtils.hourOf(status.time) == 0 }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn for null data or a zero statusCount.
        val data = windData ?: return
        if (data.statusCount == 0) {
            return
        }

        canvas.save()

        // The extra half item centres entry 0 in the first slot instead of on the padding edge.
        val shiftLeft = paddingLeft + itemSpacing / 2f
        canvas.translate(shiftLeft, paddingTop.toFloat())

        // The on-screen window expressed in the translated canvas's x coordinates, including
        // scrollX, used to skip entries that are off screen.
        val visibleLeft = scrollX - shiftLeft
        val visibleRight = scrollX + width - shiftLeft

        val statuses = data.statusList

        val graphHeight = (height - paddingBottom - paddingTop).toFloat()
        val maxSpeed = statuses.maxOfOrNull { it.speed } ?: 0f
        val max = scaleForSpeed(maxSpeed)

        val offsetProgress = actionSheetMotionOffset
        // The day lines and the speed line fade in once the sheet is past halfway.
        if (offsetProgress > 0.5) {
            // With textColor alpha 255 and offset 0.75 this gives 0.25 × 0.2 × 255, so 12; at
            // offset 1 it reaches only a tenth of the colour's alpha, 25.
            val gridAlpha = ((textColor shr 24) and 0xFF)
            gridPaint.alpha = ((offsetProgress - 0.5f) * 0.1f * 2f * gridAlpha)
                .toInt()
                .coerceIn(0..gridAlpha)
            for (index in highlightIndices) {
                val cx = itemSpacing * index
                canvas.drawLine(
                    cx,
                    0f,
                    cx,
                    graphHeight,
                    gridPaint
                )
            }

            // Line opacity rises from 0 at offset 0.5 to the full lineColor alpha at 1; offset
            // 0.75 with alpha 255 gives 127.
            val p = (offsetProgress - 0.5f) * 2f
            val lineAlpha = (lineColor shr 24) and 0xFF
            linePaint.alpha = (p * lineAlpha).toInt().coerceIn(0..lineAlpha)

            // A segment needs two entries, and this guard also keeps the range 0 until lastIndex
            // non-empty, which coerceIn requires.
            if (statuses.size > 1) {
                // Starts one segment early so a segment entering from the left edge is still
                // drawn: spacing 40 and visibleLeft 100 give ceil(1.5) = 2, a segment from x 80 to
                // 120. Both bounds stop at the second-last index, so i + 1 stays valid.
                val firstIndex = (ceil(visibleLeft / itemSpacing - 1).toInt())
                    .coerceIn(0 until statuses.lastIndex)
                val lastIndex = (floor(visibleRight / itemSpacing).toInt())
                    .coerceIn(0 until statuses.lastIndex)

                for (i in firstIndex..lastIndex) {
                    val cx = itemSpacing * i
                    // y grows downward: a speed equal to max sits at y 0, and zero speed sits on
                    // the bottom edge.
                    val cy = graphHeight * (1f - (statuses[i].speed / max))
                    val nextY = graphHeight * (1f - (statuses[i + 1].speed / max))
                    canvas.drawLine(
                        cx,
                        cy,
                        cx + itemSpacing,
                        nextY,
                        linePaint
                    )
                }
            }
        }

        val currentIndex = data.originIndex + progressOffset
        // Circles fade in over the whole animation and are not drawn at offset 0.
        val circleAlpha = (offsetProgress * 255).toInt().coerceIn(0..255)

        // Circle radii start at largeRadius and, at offset 1, reach mediumRadius for ordinary
        // entries and smallRadius for the current one.
        val mediumRadius0 = MathUtils.lerp(
            start = largeRadius,
            end = mediumRadius,
            fraction = offsetProgress
        )
        val smallRadius0 = MathUtils.lerp(
            start = largeRadius,
            end = smallRadius,
            fraction = offsetProgress
        )
        // Icon radii start at smallRadius; the ordinary one blends toward the moving
        // mediumRadius0, so at offset 1 it reaches mediumRadius, while the current one stays near
        // smallRadius.
        val normalRadius0 = MathUtils.lerp(
            start = smallRadius,
            end = mediumRadius0,
            fraction = offsetProgress
        )
        val currentRadius0 = MathUtils.lerp(
            start = smallRadius,
            end = smallRadius0,
            fraction = offsetProgress
        )
        val normalRadius = normalRadius0.toInt()
        val currentRadius = currentRadius0.toInt()

        // The window is widened by the circle radius so markers only partly inside still draw,
        // then clamped to valid indices.
        val renderLeft = ceil((visibleLeft - smallRadius0) / itemSpacing)
            .toInt()
            .coerceIn(statuses.indices)
        val renderRight = floor((visibleRight + smallRadius0) / itemSpacing)
            .toInt()
            .coerceIn(statuses.indices)

        for (index in renderLeft..renderRight) {
            val status = statuses[index]
            val current = index == currentIndex
            // Entries before originIndex ignore speed and use the fixed past colour.
            val color = if (index < data.originIndex) calmColor else colorForSpeed(status.roundedSpeed)
            val cx = itemSpacing * index
            val cy = graphHeight * (1 - (status.speed / max))
            canvas.save()
            // Moving the origin to the marker centre lets the icon bounds sit around 0 and the
            // rotation turn about the marker.
            canvas.translate(cx, cy)

            if (circleAlpha != 0) {
                val radius = if (current) smallRadius0 else mediumRadius0
                fillPaint.color = color
                // Set after color, because assigning color also replaces the alpha.
                fillPaint.alpha = circleAlpha
                canvas.drawCircle(0f, 0f, radius, fillPaint)
            }

            val icon = if (status.roundedSpeed < 1f) {
                calmIcon
            } else {
                normalIcon
            }
            val iconRadius = if (current) currentRadius else normalRadius
            icon.setBounds(-iconRadius, -iconRadius, iconRadius, iconRadius)
            // Blends from the marker colour at offset 0 to opaque white (-1) at offset 1.
            icon.setTint(argbEvaluator.evaluate(offsetProgress, color, -1) as Int)

            // Calm icons are never rotated; the others turn by directionAngle degrees.
            canvas.rotate(if (status.roundedSpeed < 1f) 0f else status.directionAngle)
            icon.draw(canvas)
            canvas.restore()
        }

        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes whatever size the parent allows, which is 0 under an UNSPECIFIED spec.
        val width = resolveSizeAndState(0, widthMeasureSpec, 0)
        val height = resolveSizeAndState(0, heightMeasureSpec, 0)
        setMeasuredDimension(width, height)
    }

    fun setActionSheetMotionOffset(offset: Float) {
        actionSheetMotionOffset = offset
        invalidate()
    }

    fun setProgressOffset(offset: Int) {
        // Skips the redraw when the offset is unchanged.
        if (progressOffset == offset) {
            return
        }
        progressOffset = offset
        invalidate()
    }

    companion object {
        private const val RANGE_BAND_1 = 9f
        private const val RANGE_BAND_2 = 16f
        private const val RANGE_BAND_3 = 26f
        private const val RANGE_BAND_4 = 31f
        private const val RANGE_BAND_5 = 41f
        private const val RANGE_BAND_6 = 51f
        private const val RANGE_BAND_7 = 61f
        private const val RANGE_BAND_8 = 81f
        private const val RANGE_BAND_9 = 91f

        // Upper bound of the speed axis for the given maximum speed.
        fun scaleForSpeed(speed: Float): Int = when {
            // Example: a top speed of 12 is below 16, so the axis ends at 20; exactly 9 also gives
            // 20, and 91 or more gives 150.
            speed < RANGE_BAND_1 -> 10
            speed < RANGE_BAND_2 -> 20
            speed < RANGE_BAND_3 -> 30
            speed < RANGE_BAND_4 -> 40
            speed < RANGE_BAND_5 -> 50
            speed < RANGE_BAND_6 -> 60
            speed < RANGE_BAND_7 -> 80
            speed < RANGE_BAND_8 -> 100
            speed < RANGE_BAND_9 -> 120
            else -> 150
        }
    }
}
