/*
 * Draws a rain-radar timeline on a seek bar: tick marks with labels, one vertical rain bar per
 * weather stop, a baseline, and, if enabled, the time and strength text for the current progress
 * with a line down to the baseline. The seek bar's own drawing and thumb are painted last, on top.
 * Colors come from styled attributes, or from fixed color resources when the night theme is active
 * and not overridden. Sizes come from dimension resources. The setters store state and call
 * invalidate, and onDraw reads that state. Progress maps to x through the padded width divided by
 * max, and to a stop index through toDataIndex.
 */
package jp.co.weltalin.android.yjtop.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import device.DeviceHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.weather.RainFallStop

class WeatherRadarSlider constructor(
        context: Context,
        attrs: AttributeSet?
) : AppCompatSeekBar(context, attrs) {

    private val primaryColor: Int
    private val textColor: Int
    private val futureRainColor: Int
    /**
     * Stops whose index is below this value use pastRainColor and the rest use futureRainColor. It
     * defaults to 0, which makes every stop future.
     */
    private val progressThreshold: Int

    private var ticks: List<TickData> = ArrayList()
    /**
     * Rain value that maps to rainBarMaxLength. clearWeatherData resets it to 0.
     */
    private var graphScaleMax: Int = 0
    private var weatherStops: List<RainFallStop.Weather> = ArrayList()

    private val tickLength: Float
    private val rainBarWidth: Float
    private val rainBarBaseOffset: Float
    private val rainBarMinLength: Float
    private val rainBarMaxLength: Float

    private val pastRainColor: Int
    private val barStrokeWidth: Float

    /**
     * Kept within 0..1. It scales the stretchable part of each rain bar and the alpha of the time
     * label and time line.
     */
    private var graphBarSizeRate: Float = 0f
    private var timeLabelVisible: Boolean = false

    private val baselinePaint: Paint

    private val tickPaint: Paint

    private val tickLabelPaint: Paint

    private val timePaint: TextPaint

    private val strengthPaint: TextPaint

    private val timeLinePaint: Paint

    private val rainPaint: Paint

    init {
        // When true, fixed color resources replace the styled colors, and the time colors and the
        // thumb drawable switch to their alternate resources.
        val isLightning = DeviceHelper.isNightTheme(context) && !DeviceHelper.isDarkThemeOverridden()

        val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.WeatherRadarSlider, 0, com.mapbox.maps.R.style.Widget_AppCompat_SeekBar)
        // The finally block recycles the TypedArray even if a getter throws. Both branches assign
        // all three colors so the vals are definitely initialized.
        try {
            if (isLightning) {
                primaryColor = ContextCompat.getColor(context, 2131100943)
                textColor = ContextCompat.getColor(context, 2131100550)
                futureRainColor = ContextCompat.getColor(context, 2131100939)
            } else {
                primaryColor = typedArray.getColor(0, -0x777778)
                textColor = typedArray.getColor(3, -0x777778)
                futureRainColor = typedArray.getColor(2, -0xffff01)
            }
            // Read in both themes, so the past/future split does not depend on the theme.
            progressThreshold = typedArray.getInt(1, 0)
        } finally {
            typedArray.recycle()
        }

        tickLength = (resources.getDimensionPixelSize(2131166766)).toFloat()
        rainBarWidth = (resources.getDimensionPixelSize(2131166759)).toFloat()
        rainBarBaseOffset = (resources.getDimensionPixelSize(2131166739)).toFloat()
        rainBarMinLength = (resources.getDimensionPixelSize(2131166740)).toFloat()
        rainBarMaxLength = (resources.getDimensionPixelSize(2131166760)).toFloat()
        pastRainColor = ContextCompat.getColor(context, 2131100937)
        barStrokeWidth = (resources.getDimensionPixelSize(2131166763)).toFloat()

        baselinePaint = Paint().apply {
            color = primaryColor
            strokeCap = Paint.Cap.ROUND
            strokeWidth = barStrokeWidth
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        tickPaint = Paint().apply {
            color = primaryColor
            strokeWidth = resources.getDimensionPixelSize(2131166687).toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        tickLabelPaint = Paint().apply {
            color = textColor
            textSize = resources.getDimensionPixelSize(2131166753).toFloat()
            isAntiAlias = true
        }

        timePaint = TextPaint().apply {
            color = ContextCompat.getColor(context, if (isLightning) 2131100337 else 2131100336)
            isFakeBoldText = true
            textSize = resources.getDimensionPixelSize(2131166573).toFloat()
            isAntiAlias = true
        }

        strengthPaint = TextPaint().apply {
            color = ContextCompat.getColor(context, if (isLightning) 2131100550 else 2131100549)
            isFakeBoldText = true
            textSize = resources.getDimensionPixelSize(2131166573).toFloat()
            isAntiAlias = true
        }

        timeLinePaint = Paint().apply {
            color = ContextCompat.getColor(context, if (isLightning) 2131100337 else 2131100336)
            strokeWidth = resources.getDimensionPixelSize(2131166687).toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        rainPaint = Paint().apply {
            color = futureRainColor
            strokeCap = Paint.Cap.ROUND
            strokeWidth = resources.getDimensionPixelSize(2131166759).toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        val seekBarDrawable = ContextCompat.getDrawable(context
                , if (isLightning) {
                    2131232022
                } else {
                    2131232021
                })
        // Replaces any thumb set by the style with the theme-specific drawable.
        thumb = seekBarDrawable
    }

    /**
     * Draw order matters: ticks, then bars, then the baseline over the bar bottoms, then the time
     * overlay, then super.onDraw so the track and thumb end up on top.
     */
    override fun onDraw(canvas: Canvas) {
        // 目盛と時刻表示
        ticks.forEach {
            drawTick(canvas, pos = it.position)
            drawTickLabel(canvas, label = it.label, pos = it.position)
        }

        // グラフ描画
        for ((i, stop) in weatherStops.withIndex()) {
            drawRainBar(canvas, pos = i, weather = stop)
        }

        // ベースライン描画
        drawBaseline(canvas)

        // Uses the seek bar's current progress, and is skipped when there are no stops because the
        // label text would have no data.
        if (timeLabelVisible && weatherStops.isNotEmpty()) {
            drawTimeLabel(canvas, progress)
            drawTimeLine(canvas, progress)
        }

        super.onDraw(canvas)
    }

    fun setTick(tickDatas: List<TickData>) {
        ticks = tickDatas
        invalidate()
    }

    fun setWeatherData(weatherList: List<RainFallStop.Weather>, graphScaleMax: Int) {
        weatherStops = weatherList
        this.graphScaleMax = graphScaleMax
        invalidate()
    }

    fun clearWeatherData() {
        weatherStops = emptyList()
        graphScaleMax = 0
        invalidate()
    }

    /**
     * Out-of-range rates are clamped. For example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
     */
    fun setGraphBarSizeRate(rate: Float) {
        val r = rate.toDouble()

        graphBarSizeRate = when {
            (r < 0.0) -> 0.0f
            (r > 1.0) -> 1.0f
            else      -> rate
        }

        invalidate()
    }

    /**
     * Only stores the flag. It takes effect the next time the view draws.
     */
    fun setVisibilityTimeLabel(isVisible: Boolean) {
        timeLabelVisible = isVisible
    }

    /**
     * Draws a vertical segment of tickLength centered on the baseline, from center + len/2 up to
     * center − len/2.
     */
    private fun drawTick(canvas: Canvas, pos: Int) {
        val tickPositionX = getXForPosition(pos)
        val baslineY = getProgressBarCenterY()

        val startY = baslineY + tickLength / 2f
        val stopY = startY - tickLength

        canvas.drawLine(tickPositionX, startY, tickPositionX, stopY, tickPaint)
    }

    /**
     * Centers the label on the tick x and clamps it inside 0..width. For y, with ascent −30 and
     * descent 8, the baseline is height + 11, which puts the text's vertical midpoint on the
     * bottom edge.
     */
    private fun drawTickLabel(canvas: Canvas, label: String, pos: Int) {
        val fontMetrics = tickLabelPaint.fontMetrics
        val labelWidth = tickLabelPaint.measureText(label)

        var textX = getXForPosition(pos) - labelWidth / 2f
        if (textX < 0f) {
            textX = 0f
        } else if (textX + labelWidth > width) {
            textX = width - labelWidth
        }

        val baseLineY = height - (fontMetrics.ascent + fontMetrics.descent) / 2f

        canvas.drawText(label, textX, baseLineY, tickLabelPaint)
    }

    /**
     * Draws the time text followed by the strength text. Only the time part, plus a space when
     * strength is present, is centered on the progress x. Clamping to the right edge uses the
     * total width so the strength text stays inside. With labelWidth 40 at x = 10, textX becomes
     * −10 and is clamped to 0.
     */
    private fun drawTimeLabel(canvas: Canvas, pos: Int) {
        val timeLabel = getTimeLabelOrDefault(pos)
        val strengthLabel = getStrengthText(pos)

        val labelWidth = if (strengthLabel.isNotEmpty()) {
            timePaint.measureText(timeLabel) + timePaint.measureText(" ")
        } else {
            timePaint.measureText(timeLabel)
        }
        val totalLabelWidth = labelWidth + strengthPaint.measureText(strengthLabel)

        val fontMetrics = timePaint.fontMetrics

        var textX = getXForPosition(pos) - labelWidth / 2f

        if (textX < 0f) {
            textX = 0f
        } else if (textX + totalLabelWidth > width) {
            textX = width - totalLabelWidth
        }

        // Places the text's vertical midpoint one textSize below the top edge.
        val baseLineY = 0f - (fontMetrics.ascent + fontMetrics.descent) / 2f + timePaint.textSize

        // The shared paints are re-alpha'd on every draw. A rate of 0.5 gives alpha 127, and a
        // rate of 0 hides the label.
        timePaint.alpha = (255f * graphBarSizeRate).toInt()
        strengthPaint.alpha = (255f * graphBarSizeRate).toInt()

        canvas.drawText(timeLabel, textX, baseLineY, timePaint)
        canvas.drawText(strengthLabel, textX + labelWidth, baseLineY, strengthPaint)
    }

    private fun drawTimeLine(canvas: Canvas, pos: Int) {
        val tickPositionX = getXForPosition(pos)
        val baslineY = getProgressBarCenterY()

        val fontMetrics = timePaint.fontMetrics
        // Stops barStrokeWidth below the time label's baseline, so the line reaches up to just
        // under the text.
        val stopY = 0f - (fontMetrics.ascent + fontMetrics.descent) / 2f + timePaint.textSize + barStrokeWidth

        timeLinePaint.alpha = (255f * graphBarSizeRate).toInt()

        canvas.drawLine(tickPositionX, baslineY, tickPositionX, stopY, timeLinePaint)
    }

    /**
     * Skips stops with zero or negative rain and caps rain at 300. barCoefficient turns rain into
     * pixels so that graphScaleMax maps to rainBarMaxLength.
     */
    private fun drawRainBar(canvas: Canvas, pos: Int, weather: RainFallStop.Weather) {
        val barCoefficient = rainBarMaxLength / graphScaleMax
        val rain = if (weather.rain > 300) 300f else weather.rain
        if (rain <= 0) {
            return
        }

        // 基準長を超える部分だけをgraphBarSizeRateで伸縮させる
        var barHeight = rainBarBaseOffset + (rain * barCoefficient - rainBarBaseOffset).toInt() * graphBarSizeRate

        if (barHeight < rainBarMinLength) {
            barHeight = rainBarMinLength
        }

        // pos here is the stop index, compared against the threshold to choose the color.
        // rainPaint is recolored for each bar.
        rainPaint.color = if (pos < progressThreshold) pastRainColor else futureRainColor

        val x = getXForPosition(pos)
        // Bars start half a baseline stroke above the center so their bottoms sit at the
        // baseline's top edge.
        val y = getProgressBarCenterY() - (baselinePaint.strokeWidth / 2)
        canvas.drawLine(x, y, x, y - barHeight, rainPaint)
    }

    private fun drawBaseline(canvas: Canvas) {
        // The ends are inset by half the stroke so the round caps stay inside the view.
        val left = 0f + baselinePaint.strokeWidth / 2
        val right = width - baselinePaint.strokeWidth / 2
        val y = getProgressBarCenterY()

        canvas.drawLine(left, y, right, y, baselinePaint)
    }

    /**
     * Measured up from the bottom edge by half of a dimension resource.
     */
    private fun getProgressBarCenterY() : Float = (height - resources.getDimensionPixelSize(2131166705) / 2.0f)

    /**
     * Example: width 1000, padding 50 on each side, max 90 and pos 45 give 900 / 90 × 45 + 50 =
     * 500.
     */
    private fun getXForPosition(pos: Int) : Float = (width - paddingLeft - paddingRight).toFloat() / max * pos + paddingLeft

    /**
     * Returns an empty string when the index is past the data. drawTimeLabel then leaves out the
     * separating space.
     */
    private fun getStrengthText(pos: Int): String {
        val dataIndex = toDataIndex(pos)

        return if (weatherStops.size > dataIndex) {
            weatherStops[dataIndex].strength
        } else {
            ""
        }
    }

    private fun getTimeLabelOrDefault(pos: Int) : String = getTimeLabel(pos) ?: "--:--"

    /**
     * Parses the stop's yyyyMMddHHmm date and reformats it as H:mm, so a date ending in 0905 gives
     * "9:05". Returns null when the index is past the data or parsing fails.
     */
    fun getTimeLabel(pos: Int): String? {
        val dataIndex = toDataIndex(pos)
        if (weatherStops.size <= dataIndex) {
            return null
        }

        val timeFormatter = SimpleDateFormat("H:mm", Locale.JAPAN)

        return try {
            SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN)
                    .parse(weatherStops[dataIndex].date)
                    ?.let { timeFormatter.format(it) }
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Depends on the resource entry name of the view's id. For the view whose id is named
     * "radarSliderLightning", each progress step covers two stops, so progress 3 reads stop 6.
     */
    private fun toDataIndex(pos: Int) : Int {
        return if (resources.getResourceEntryName(id) == "radarSliderLightning") {
            pos * 2
        } else {
            pos
        }
    }

    /**
     * Equal when both position and label match. hashCode combines the same two fields, so equal
     * instances hash alike in sets, maps and list comparisons.
     */
    class TickData(val position: Int, val label: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if ((other is TickData)) {
                if (position != other.position) {
                    return false
                }
                if (label != other.label) {
                    return false
                }

                return true
            }

            return false
        }

        override fun hashCode(): Int {
            var result = position.hashCode()
            result = 31 * result + label.hashCode()
            return result
        }

        override fun toString(): String {
            return "TickData(pos=$position, label=$label)"
        }
    }
}
