/*
 * Draws a rain-forecast timeline on a seek bar, where each slider position stands for one weather
 * entry shown as a vertical rain bar above the track, with optional tick marks and labels. Callers
 * push data through setWeatherList, setTick and setGraphBarSizeRate, and each of these stores
 * state and invalidates. onDraw then draws ticks, rain bars, the track, the time and strength
 * label for the current progress with its guide line, and finally lets the base SeekBar draw on
 * top. Every x coordinate comes from getTickX, so tick positions, list indexes and the seek bar's
 * max must agree. Below API 23 the stock thumb is hidden and a circle is drawn in its place.
 */
package jp.co.weltalin.android.yjtop.weather2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.weather.RainFallStop

/**
 * 雨雲レーダー用にカスタマイズしたSeekBar
 */
class WeatherRadarSlider(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {

    /**
     * One tick mark: pos is a slider position in the same units as progress and max, and label is
     * drawn beneath it.
     */
    data class TickData(val pos: Int, val label: String)

    private val timeLinePaint: Paint
    private val timeLabelPaint: TextPaint
    private val strengthPaint: TextPaint
    private val activeColor: Int
    private val highlightStart: Int
    private val highRainColor: Int
    private val labelColor: Int
    private val strokeWidth: Float
    private val rainPaint: Paint
    private val progressPaint: Paint
    private val tickPaint: Paint
    private val tickLabelPaint: Paint
    private val tickLength: Float
    private val rainBaseOffset: Float
    private val maxRainBarHeight: Float
    private val lowRainColor: Int
    /**
     * Growth factor in 0..1, clamped by setGraphBarSizeRate; it scales rain bar height above
     * rainBaseOffset and sets the alpha of the time label and time line, so 0 hides the label and
     * line.
     */
    private var graphBarSizeRate: Float = 0.toFloat()

    private var ticks: List<TickData> = ArrayList()
    private var timeLabelVisible: Boolean = false

    private var weathers: List<RainFallStop.Weather> = ArrayList()
    /**
     * Divisor applied to maxRainBarHeight in drawRainBar; it is passed in separately from the list
     * size.
     */
    private var weatherCount: Int = 0

    /**
     * Lazy, so these resources are resolved only when drawLollipopThumb first runs, which happens
     * only below API 23.
     */
    private val lollipopThumbSize: Float by lazy { resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_thumb_size).toFloat() }
    private val lollipopThumbColor: Int by lazy { resources.getColor(R.color.weather_radar_map_slider_thumb_fill) }
    private val lollipopThumbOutlineColor: Int by lazy { resources.getColor(R.color.weather_radar_map_slider_thumb_frame) }
    private val lollipopThumb: Paint by lazy {
        Paint().apply {
            strokeWidth = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_thumb_stroke).toFloat()
            isAntiAlias = true
        }
    }

    init {
        // Styleable indexes 0 to 3 are read below into the active color, highlight start,
        // high-rain color and label color, with gray, 0 and blue as defaults; the array is
        // recycled in finally even if a read throws.
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.WeatherRadarSlider,
                0,
                jp.co.weltalin.android.haas.R.style.Widget_AppCompat_SeekBar
        )
        try {
            activeColor = typedArray.getColor(0, Color.GRAY)
            labelColor = typedArray.getColor(3, Color.GRAY)
            highlightStart = typedArray.getInt(1, 0)
            highRainColor = typedArray.getColor(2, Color.BLUE)
        } finally {
            typedArray.recycle()
        }

        resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_label_height)

        tickLength = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_tick_length).toFloat()
        resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_rain_stroke)
        rainBaseOffset = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_rain_offset).toFloat()
        maxRainBarHeight = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_rain_max).toFloat()
        lowRainColor = resources.getColor(R.color.weather_radar_map_slider_rain_before)

        strokeWidth = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_default_stroke).toFloat()

        // Paint for the horizontal track; round caps are why drawProgressTrack insets both ends by
        // half the stroke width.
        progressPaint = Paint().apply {
            color = activeColor
            strokeCap = Paint.Cap.ROUND
            strokeWidth = this@WeatherRadarSlider.strokeWidth
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        tickPaint = Paint().apply {
            color = activeColor
            strokeWidth = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_thumb_stroke).toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        tickLabelPaint = Paint().apply {
            color = labelColor
            textSize = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_text).toFloat()
            isAntiAlias = true
        }

        timeLabelPaint = TextPaint().apply {
            color = resources.getColor(R.color.weather_radar_map_slider_time_text)
            isFakeBoldText = true
            textSize = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_text).toFloat()
            isAntiAlias = true
        }

        strengthPaint = TextPaint().apply {
            color = resources.getColor(R.color.weather_radar_map_slider_rain_strength_text)
            isFakeBoldText = true
            textSize = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_text).toFloat()
            isAntiAlias = true
        }

        timeLinePaint = Paint().apply {
            color = resources.getColor(R.color.weather_radar_map_slider_time_text)
            strokeWidth = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_thumb_stroke).toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        // Its color is switched per bar in drawRainBar between lowRainColor and highRainColor.
        rainPaint = Paint().apply {
            color = highRainColor
            strokeCap = Paint.Cap.ROUND
            strokeWidth = resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_rain_stroke).toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
    }

    /**
     * Splits the padded width into max equal steps. Example: width 1000, padding 20 on each side,
     * max 60 gives a step of 16, so pos 3 maps to x = 68.
     */
    private fun getTickX(pos: Int): Float {
        val seekbarWidth = (width - paddingLeft - paddingRight).toFloat()
        val dividerWidth = seekbarWidth / max.toFloat()
        return dividerWidth * pos + paddingLeft.toFloat()
    }

    private fun getStrengthText(pos: Int): String {
        // Out-of-range positions yield an empty string, which makes drawTimeLabel drop the
        // separating space.
        if (weathers.size <= pos) return ""
        return weathers[pos].strength
    }

    private fun drawProgressTrack(canvas: Canvas) {
        // The track spans the full view width, ignoring padding, unlike ticks and bars, which use
        // getTickX.
        val seekBarStartX: Float = progressPaint.strokeWidth / 2F
        val seekBarEndX: Float = width - progressPaint.strokeWidth / 2F
        canvas.drawLine(seekBarStartX, progressBarCenterY, seekBarEndX, progressBarCenterY, progressPaint)
    }

    private val progressBarCenterY: Float
        get() = height - resources.getDimensionPixelSize(R.dimen.weather_radar_map_slider_progress_area_height) / 2f

    private fun drawTick(canvas: Canvas, pos: Int) {
        val x = getTickX(pos)
        val y = progressBarCenterY
        // The tick is a vertical segment of tickLength centered on the track line.
        val startY = y + tickLength / 2F
        canvas.drawLine(x, startY, x, startY - tickLength, tickPaint)
    }

    private fun drawTickLabel(canvas: Canvas, label: String, position: Int) {
        val fontMetrics = tickLabelPaint.fontMetrics
        val textWidth = tickLabelPaint.measureText(label)
        var x = getTickX(position) - textWidth / 2f
        // Centers the label on its tick but clamps it into 0..width so labels at the ends stay
        // fully inside the view.
        if (x < 0) {
            x = 0f
        } else if (x + textWidth > width) {
            x = (width - textWidth)
        }
        canvas.drawText(
                label,
                x,
                height - (fontMetrics.ascent + fontMetrics.descent) / 2f,
                tickLabelPaint
        )
    }

    private fun drawRainBar(canvas: Canvas, position: Int, item: RainFallStop.Weather) {
        // Bar height is rain times maxRainBarHeight / weatherCount, with rain capped at 300.
        // Example: max 120, count 12, rain 5 gives totalRain 50; with rainBaseOffset 8 the extra
        // is 42 after Int truncation, and at rate 0.5 the height is 8 + 21 = 29.
        val rainDivide: Float = maxRainBarHeight / weatherCount
        val rain: Float = when {
            item.rain > 300f ->
                300f
            else ->
                item.rain
        }
        val totalRain: Float = rainDivide * rain
        val rainBarExtra: Int = (totalRain - rainBaseOffset).toInt()
        // Any positive rain starts from rainBaseOffset, and graphBarSizeRate scales only the part
        // above it; if totalRain is below the offset the extra is negative and the bar is shorter
        // than the offset.
        val rainBarHeight: Float =
                when {
                    rain > 0 ->
                        rainBaseOffset + rainBarExtra * graphBarSizeRate
                    else ->
                        0f
                }

        // Entries before highlightStart use the low-rain color, and the rest use the high-rain
        // color.
        if (position < highlightStart) {
            rainPaint.color = lowRainColor
        } else {
            rainPaint.color = highRainColor
        }

        // Zero or negative heights draw nothing.
        if (rainBarHeight > 0) {
            val x: Float = getTickX(position)
            // Bars rise upward from the top edge of the track stroke.
            val y: Float = progressBarCenterY - progressPaint.strokeWidth / 2
            canvas.drawLine(x, y, x, y - rainBarHeight, rainPaint)
        }
    }

    private fun drawTimeLine(canvas: Canvas, position: Int) {
        val x: Float = getTickX(position)
        val yStart: Float = progressBarCenterY
        val fontMetrics: Paint.FontMetrics = timeLabelPaint.fontMetrics
        // Ends one strokeWidth below the time label's baseline (see drawTimeLabel), so the line
        // joins the track to the label without crossing the text.
        val yEnd: Float = 0f - (fontMetrics.ascent + fontMetrics.descent) / 2 + timeLabelPaint.textSize + strokeWidth
        // Fades in step with the bars, for example rate 0.5 gives alpha 127.
        timeLinePaint.alpha = (graphBarSizeRate * 255).toInt()
        canvas.drawLine(x, yStart, x, yEnd, timeLinePaint)
    }

    private fun drawTimeLabel(canvas: Canvas, position: Int) {
        val timeText: String = getTimeLabel(position)
        val strengthText: String = getStrengthText(position)
        val fontMetrics: Paint.FontMetrics = timeLabelPaint.fontMetrics
        val timeTextWidth: Float =
                if (strengthText.isNotEmpty()) {
                    timeLabelPaint.measureText(timeText) + timeLabelPaint.measureText(" ")
                } else {
                    timeLabelPaint.measureText(timeText)
                }
        val textWidth: Float = timeTextWidth + strengthPaint.measureText(strengthText)
        // Only the time part is centered on the tick, and the strength text follows to its right.
        // Example: tick x 500, time width 40 and space width 5 give timeTextWidth 45 and x =
        // 477.5; clamping uses the combined width.
        var x: Float = getTickX(position) - timeTextWidth / 2F
        if (x < 0) {
            x = 0f
        } else if (x + textWidth > width) {
            x = (width - textWidth)
        }
        // Places the text's vertical center at y = textSize, near the top of the view.
        val y: Float = 0f - (fontMetrics.ascent + fontMetrics.descent) / 2f + timeLabelPaint.textSize
        timeLabelPaint.alpha = (255 * graphBarSizeRate).toInt()
        strengthPaint.alpha = (255 * graphBarSizeRate).toInt()
        canvas.drawText(timeText, x, y, timeLabelPaint)
        canvas.drawText(strengthText, x + timeTextWidth, y, strengthPaint)
    }

    override fun onDraw(canvas: Canvas) {
        // Draw order sets the layering: rain bars are drawn before the track so the track covers
        // their bases, and super.onDraw runs last so the base SeekBar's thumb sits on top.
        ticks.forEach {
            drawTick(canvas, it.pos)
            drawTickLabel(canvas, it.label, it.pos)
        }
        weathers.forEachIndexed { index, item ->
            drawRainBar(canvas, index, item)
        }
        drawProgressTrack(canvas)
        // The label and line follow the current progress and need at least one weather entry.
        if (timeLabelVisible && weathers.isNotEmpty()) {
            drawTimeLabel(canvas, progress)
            drawTimeLine(canvas, progress)
        }
        // below API 23 the thumb is hidden and drawn by hand
        if (Build.VERSION.SDK_INT < 23) {
            // Hides the stock thumb and background on every draw before painting the replacement
            // circle.
            thumb.alpha = 0
            background = null
            drawLollipopThumb(canvas, progress)
        }
        super.onDraw(canvas)
    }

    private fun drawLollipopThumb(canvas: Canvas, position: Int) {
        val x = getTickX(position)
        val y = progressBarCenterY
        // One Paint draws a filled circle and then an outline of the same radius, switching color
        // and style between the two calls.
        lollipopThumb.color = lollipopThumbColor
        lollipopThumb.style = Paint.Style.FILL
        canvas.drawCircle(x, y, lollipopThumbSize / 2f, lollipopThumb)
        lollipopThumb.color = lollipopThumbOutlineColor
        lollipopThumb.style = Paint.Style.STROKE
        canvas.drawCircle(x, y, lollipopThumbSize / 2f, lollipopThumb)
    }

    fun setGraphBarSizeRate(value: Float) {
        graphBarSizeRate = when {
            // バーが0以上1以下の値を持つ
            value < 0.0 -> 0f
            value > 1.0 -> 1f
            else -> value
        }
        invalidate()
    }

    fun setTick(tickDatas: List<TickData>) {
        ticks = tickDatas
        invalidate()
    }

    fun setTimeLabelVisible(visible: Boolean) {
        // Stores the flag without invalidating, so the change shows on the next redraw.
        timeLabelVisible = visible
    }

    fun setVisibilityTimeLabel(isVisible: Boolean) {
        timeLabelVisible = isVisible
    }

    private fun getTimeLabel(pos: Int): String {
        // Falls back to "--:--" when the position has no entry or its date cannot be parsed.
        return formatTime(pos) ?: "--:--"
    }

    fun formatTime(pos: Int): String? {
        // Expects dates as yyyyMMddHHmm and renders them as H:mm without a leading zero, so hour
        // 09 and minute 05 become 9:05; returns null for an out-of-range position or on
        // ParseException.
        if (weathers.size <= pos) return null
        val nowFormat = "yyyyMMddHHmm"
        val inputFormat = SimpleDateFormat(nowFormat, Locale.JAPAN)
        return try {
            val date = inputFormat.parse(weathers[pos].date) ?: return null
            val outputFormat = SimpleDateFormat("H:mm", Locale.JAPAN)
            outputFormat.format(date)
        } catch (e: ParseException) {
            return null
        }
    }

    /**
     * Stores the list whose indexes become slider positions, and the divisor used for bar height,
     * then redraws.
     */
    fun setWeatherList(weatherList: List<RainFallStop.Weather>, weatherCount: Int) {
        this.weathers = weatherList
        this.weatherCount = weatherCount
        invalidate()
    }

    fun clearWeatherList() {
        // Clearing also disables the time label and line in onDraw, which require a non-empty
        // list.
        this.weathers = emptyList()
        this.weatherCount = 0
        invalidate()
    }
}
