/*
 * Draws a horizontal ruler of evenly spaced fixed-width columns, each holding a rounded mark sized
 * by the tick's markType and up to two centered label lines below it. setTicks stores a
 * TimeRulerTicks, requests a layout only when the effective column count changes, and always
 * invalidates. onMeasure sizes the width to tickWidth times that count, which is never below
 * minTickCount read from XML. onDraw draws the marks and then the labels, wrapping each in save
 * and restore because both helpers translate the canvas.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.view

import jp.co.weltalin.android.weather.feature.common.ui.attrColor
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import jp.co.weltalin.android.weather.feature.common.R.attr
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.R.styleable
import kotlin.math.max

/**
 * 時間表記と目盛の変化を表示するUI。各時刻毎のラベルと目盛を表示する。
 */
class TimeRulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /** 各目盛ラベル表示領域の横幅（固定） */
    private val tickWidth: Float = resources.getDimension(R.dimen.w0)

    /** 目盛を塗りつぶす色 */
    @ColorInt
    private val tickFillColor = context.attrColor(attr.e)

    /** 小目盛の幅 */
    private val smallMarkWidth = resources.getDimension(R.dimen.q0)

    /** 小目盛の高さ */
    private val smallMarkHeight = resources.getDimension(R.dimen.p0)

    /** 中目盛の幅 */
    private val mediumMarkWidth = resources.getDimension(R.dimen.n0)

    /** 中目盛の高さ */
    private val mediumMarkHeight = resources.getDimension(R.dimen.m0)

    /** 大目盛の幅 */
    private val largeMarkWidth = resources.getDimension(R.dimen.j0)

    /** 大目盛の高さ */
    private val largeMarkHeight = resources.getDimension(R.dimen.i0)

    /** 特大目盛の幅 */
    private val hugeMarkWidth = resources.getDimension(R.dimen.g0)

    /** 特大目盛の高さ */
    private val hugeMarkHeight = resources.getDimension(R.dimen.f0)

    /**
     * Height of the band that holds the marks. Marks are centered vertically in it, and labels
     * begin below it plus an extra gap.
     */
    private val rulerHeight = resources.getDimension(R.dimen.v0)

    /** 目盛用Paint */
    private val tickPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = tickFillColor
    }

    /** 最上部を基準とした目盛ラベルの上端までのオフセット */
    private val contentTopOffset = rulerHeight + resources.getDimension(R.dimen.r0)

    /** 小さい文字サイズ */
    private val smallTextSize = resources.getDimension(R.dimen.s0)

    /** 大きい文字サイズ */
    private val largeTextSize = resources.getDimension(R.dimen.h)

    /**
     * Text size for the second label line, whatever the markType.
     */
    private val secondaryTextSize = resources.getDimension(R.dimen.k)

    /** ラベルの色 */
    @ColorInt
    private val labelColor: Int = context.attrColor(attr.o)

    /** ラベル用Paint */
    private val labelPaint = Paint().apply {
        isAntiAlias = true
        color = labelColor
    }

    /** ラベルのサイズを取得するための矩形 */
    private val labelBounds = Rect()

    /** 二段組ラベルの行間 */
    private val lineSpacingFactor = 1.1f

    /** 最小の高さ（最上部から最下部まで） */
    private val minHeight = resources.getDimension(R.dimen.o0)

    /** 目盛ラベルと目盛マークのデータ */
    private var ticks: TimeRulerTicks = TimeRulerTicks.empty()

    /** 目盛数をこの数以上にする。 */
    private var minTickCount = 0

    /**
     * 目盛ラベルのテキストを描画
     */
    private fun drawTickLabels(canvas: Canvas) {
        // Moves the origin to the center of the first column, below the ruler band, so each label
        // is placed at tickX = tickWidth * index from there.
        canvas.translate(
            paddingLeft + tickWidth / 2f,
            paddingTop + contentTopOffset,
        )
        ticks.items.forEachIndexed { index, timeRulerTick ->
            val tickX = tickWidth * index
            labelPaint.color = labelColor
            drawTickLabel(canvas, tickX, timeRulerTick)
        }
    }

    private fun drawTickLabel(
        canvas: Canvas,
        tickX: Float,
        tick: TimeRulerTicks.TimeRulerTick,
    ) {
        labelPaint.typeface = if (tick.isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // Nothing is drawn unless the first label is non-empty, so a second label without a first
        // is skipped.
        tick.labels.getOrNull(0)?.takeIf { it.isNotEmpty() }?.let { labelText ->
            labelPaint.textSize = when (tick.markType) {
                // Only markType 3, the huge mark, gets the larger first-line font.
                3 -> largeTextSize
                else -> smallTextSize
            }
            labelPaint.getTextBounds(labelText, 0, labelText.length, labelBounds)
            // Subtracting the bounds' centerX centers the text on tickX. A y of -top puts the top
            // of the glyphs at the origin instead of the baseline.
            canvas.drawText(
                labelText,
                tickX - labelBounds.centerX(),
                -labelBounds.top.toFloat(),
                labelPaint,
            )

            // Measured from the first line's top using that line's bounds before labelBounds is
            // reused. For example, a height of 20 places the second line's top at 22.
            val secondaryLineStartY = labelBounds.height() * lineSpacingFactor

            tick.labels.getOrNull(1)?.takeIf { it.isNotEmpty() }?.let { secondaryText ->
                labelPaint.textSize = secondaryTextSize
                labelPaint.getTextBounds(secondaryText, 0, secondaryText.length, labelBounds)
                canvas.drawText(
                    secondaryText,
                    tickX - labelBounds.centerX(),
                    secondaryLineStartY - labelBounds.top,
                    labelPaint,
                )
            }
        }
    }

    /**
     * 目盛マークを描画。未知の種類の目盛があればそこで描画を打ち切る。
     */
    private fun drawTickMarks(canvas: Canvas) {
        // Moves the origin to the center of the first column and the vertical middle of the ruler
        // band, so each mark is symmetric around y = 0.
        canvas.translate(
            paddingLeft + tickWidth / 2f,
            paddingTop + rulerHeight / 2f,
        )
        ticks.items.forEachIndexed { index, timeRulerTick ->
            val tickX = tickWidth * index
            // Sizes are halved into extents from the center. For example, width 4 and height 12
            // give a rect from (tickX-2, -6) to (tickX+2, 6), and a corner radius of 2 makes fully
            // rounded ends.
            val (markWidth, markHeight) = when (timeRulerTick.markType) {
                0 -> smallMarkWidth to smallMarkHeight
                1 -> mediumMarkWidth to mediumMarkHeight
                2 -> largeMarkWidth to largeMarkHeight
                3 -> hugeMarkWidth to hugeMarkHeight
                else -> return
            }.let { (w, h) ->
                w / 2f to h / 2f
            }
            tickPaint.color = tickFillColor
            canvas.drawRoundRect(
                tickX - markWidth,
                -markHeight,
                tickX + markWidth,
                markHeight,
                markWidth,
                markWidth,
                tickPaint,
            )
        }
    }

    /**
     * Effective column count. Three ticks with a minimum of 7 still reserve 7 columns.
     */
    private fun tickCount(ticks: TimeRulerTicks): Int {
        return max(ticks.items.size, minTickCount)
    }

    fun setTicks(ticks: TimeRulerTicks) {
        // Compared before the field is replaced, because only the width depends on the count;
        // other tick changes need just a redraw.
        val tickCountChanged = tickCount(this.ticks) != tickCount(ticks)
        this.ticks = ticks
        if (tickCountChanged) {
            requestLayout()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        drawTickMarks(canvas)
        canvas.restore()

        canvas.save()
        drawTickLabels(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val tickCount = tickCount(ticks)
        // The width ignores the parent's measure specs and depends only on the effective count and
        // padding. For example, tickWidth 40, 7 columns and 8 padding on each side give 296.
        val width = (tickWidth * tickCount).toInt()
        val height = minHeight.toInt()

        val desiredWidth = max(width + paddingLeft + paddingRight, suggestedMinimumWidth)
        val desiredHeight = max(height + paddingTop + paddingBottom, suggestedMinimumHeight)
        setMeasuredDimension(
            View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY),
        )
    }

    init {
        context.obtainStyledAttributes(attrs, styleable.a).apply {
            // A default of 0 means the minimum has no effect when the attribute is absent. The
            // TypedArray is recycled right after the read.
            minTickCount = getInt(styleable.a_minTickCount, 0)
            recycle()
        }
    }

    companion object {
    }
}
