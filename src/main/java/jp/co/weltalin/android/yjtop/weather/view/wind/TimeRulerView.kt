/*
 * Draws a horizontal time ruler as a row of columns, each tickWidth wide, with one rounded bar in
 * the bar area and up to two text labels under it. setTicks stores a TimeRulerTicks value, asks
 * for a new layout only when the effective tick count changes, and always invalidates. onMeasure
 * then sizes the view from that count, and onDraw repaints bars and then labels. The effective
 * count is the larger of the tick list size and minTickCount, which is read from a styled
 * attribute, so the width does not shrink below that minimum.
 */
package jp.co.weltalin.android.yjtop.weather.view.wind

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.R

/**
 * 時間軸を表示するView<br/><br/>
 *
 * 角丸四角形のバーとタイムラベルを描画する
 *
 * @see TimeRulerTicks
 */
class TimeRulerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object

    /**
     * tickの間隔
     */
    private val tickWidth: Float = resources.getDimension(R.dimen.wind_ruler_tick_width)

    /**
     * タイムバー塗りつぶしの色
     */
    @ColorInt
    private val fillColor: Int = ContextCompat.getColor(context, R.color.splash_progress_color)

    /**
     * 小さいバーの幅
     */
    private val smallBarWidth: Float = resources.getDimension(R.dimen.wind_ruler_small_bar_width)

    /**
     * 小さいバーの高さ
     */
    private val smallBarHeight: Float = resources.getDimension(R.dimen.wind_ruler_small_bar_height)

    /**
     * 大きいバーの幅
     */
    private val largeBarWidth: Float = resources.getDimension(R.dimen.wind_ruler_large_bar_width)

    /**
     * 大きいバーの高さ
     */
    private val largeBarHeight: Float = resources.getDimension(R.dimen.wind_ruler_large_bar_height)

    /**
     * バーエリアの高さ
     */
    private val barAreaHeight: Float = resources.getDimension(R.dimen.wind_ruler_bar_area_height)

    /**
     * バーのペイント
     */
    private val fillPaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = fillColor
    }

    /**
     * タイムラベル(テキスト)の上端位置
     */
    private val labelTop: Float =
        barAreaHeight + resources.getDimension(R.dimen.wind_ruler_label_top_margin)

    /**
     * タイムラベル(主要テキスト)のサイズ
     */
    private val primaryTextSize: Float = resources.getDimension(R.dimen.wind_ruler_label_primary_text_size)

    /**
     * タイムラベル(副次テキスト)のサイズ
     */
    private val secondaryTextSize: Float = resources.getDimension(R.dimen.wind_ruler_label_secondary_text_size)

    /**
     * タイムラベル(テキスト)カラー
     */
    @ColorInt
    private val textColor: Int = ContextCompat.getColor(context, R.color.wind_time_ruler_text_color)

    /**
     * タイムラベル(テキスト)のペイント
     */
    private val textPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = textColor
    }

    /**
     * タイムラベル(テキスト)の領域
     */
    private val textBounds: Rect = Rect()

    /**
     * タイムラベル(テキスト)の行間
     */
    private val lineSpacing: Float = 1.1f

    /**
     * Content全体の高さ
     */
    private val contentHeight = resources.getDimension(R.dimen.wind_time_ruler_content_height)

    /**
     * 表示に必要なデータ
     */
    private var ticks = TimeRulerTicks.empty()

    /**
     * tick数の最小値
     */
    @IntRange(from = 0)
    private var minTickCount: Int

    init {

        // Index 0 of the TimeRulerView styleable array becomes minTickCount, with 0 when the
        // attribute is unset, and the array is recycled at once.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeRulerView)
        minTickCount = typedArray.getInt(0, 0)
        typedArray.recycle()
    }

    /**
     * タイムラベルの描画
     */
    private fun drawLabels(canvas: Canvas) {

        // Moves the origin to the centre of the first column at the labels' top edge, so each
        // label needs only x = tickWidth * index; onDraw restores the canvas afterwards.
        canvas.translate(
            paddingLeft + tickWidth / 2,
            paddingTop + labelTop,
        )
        ticks.tickList().forEachIndexed { index, tick ->
            val centerX = tickWidth * index
            textPaint.color = textColor
            drawLabel(canvas, centerX, tick)
        }
    }

    /**
     * タイムラベルの描画
     * @param canvas 描画キャンバス
     * @param tick タイムデータ
     * @param cx 中心X座標
     */
    private fun drawLabel(
        canvas: Canvas,
        cx: Float,
        tick: TimeRulerTicks.TimeRulerTick,
    ) {

        // 太字
        textPaint.typeface = if (tick.isBold()) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

        // A missing or empty primary label ends the method, so the secondary label is then not
        // drawn either.
        val primaryLabel = tick.labels().getOrNull(0)
        if (primaryLabel.isNullOrEmpty()) {
            return
        }
        // textBounds.top は負数なので、テキストの上端が原点に来るようにずらす
        textPaint.textSize = primaryTextSize
        textPaint.getTextBounds(primaryLabel, 0, primaryLabel.length, textBounds)
        // Subtracting textBounds.centerX() centres the glyphs on cx; e.g. bounds from 2 to 30 give
        // centerX 16, so drawing starts 16 px left of cx.
        canvas.drawText(primaryLabel, cx - textBounds.centerX(), -textBounds.top.toFloat(), textPaint)

        val secondaryLabel = tick.labels().getOrNull(1)
        if (secondaryLabel.isNullOrEmpty()) {
            return
        }
        // 副次テキストは主要テキストの高さ×行間だけ下にずらす
        textPaint.textSize = secondaryTextSize
        // Read before textBounds is overwritten by the secondary label's bounds; e.g. a 20 px tall
        // primary label puts the secondary label's top at 22 px.
        val secondLabelTop = textBounds.height() * lineSpacing
        textPaint.getTextBounds(secondaryLabel, 0, secondaryLabel.length, textBounds)
        canvas.drawText(secondaryLabel, cx - textBounds.centerX(), secondLabelTop - textBounds.top, textPaint)
    }

    /**
     * タイムバーの描画
     */
    private fun drawBars(canvas: Canvas) {

        // Moves the origin to the first column's centre at the middle of the bar area, so every
        // bar is drawn symmetric about y = 0.
        canvas.translate(
            paddingLeft + tickWidth / 2,
            paddingTop + barAreaHeight / 2,
        )
        ticks.tickList().forEachIndexed { index, tick ->
            val tickCenterX = tickWidth * index
            // These shadow the class-level tickWidth and hold half sizes, which serve as offsets
            // from the bar's centre.
            val tickWidth: Float
            val tickHeight: Float
            // barType 0 picks the small bar and 1 the large bar; any other value returns from
            // drawBars itself, leaving that tick and all later ones without bars.
            when (tick.barType()) {
                0 -> {
                    tickWidth = smallBarWidth / 2
                    tickHeight = smallBarHeight / 2
                }
                1 -> {
                    tickWidth = largeBarWidth / 2
                    tickHeight = largeBarHeight / 2
                }
                else -> return
            }
            fillPaint.color = fillColor
            // The corner radius equals the half width, so a bar narrower than it is tall gets
            // fully rounded ends; e.g. a 4 px wide bar uses a 2 px radius.
            canvas.drawRoundRect(
                tickCenterX - tickWidth,
                -tickHeight,
                tickCenterX + tickWidth,
                tickHeight,
                tickWidth,
                tickWidth,
                fillPaint,
            )
        }
    }

    /**
     * Gives the count used for sizing, which is never below minTickCount; e.g. 3 ticks with
     * minTickCount 5 give 5.
     */
    private fun tickCount(ticks: TimeRulerTicks): Int {

        return Math.max(ticks.tickList().size, minTickCount)
    }

    /**
     * 表示データをセット
     */
    fun setTicks(ticks: TimeRulerTicks) {

        // Compared before the assignment, because afterwards both sides would read the new ticks;
        // a new measure pass is needed only when the width would change.
        val isDifferentLength = tickCount(this.ticks) != tickCount(ticks)
        this.ticks = ticks
        if (isDifferentLength) {
            requestLayout()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {

        // Both helpers translate the canvas, so each runs inside its own save/restore and starts
        // from the untranslated origin.
        canvas.save()
        drawBars(canvas)
        canvas.restore()

        canvas.save()
        drawLabels(canvas)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val tickCount = tickCount(ticks)
        // The width is tickWidth per counted tick, truncated to an int, before padding is added;
        // e.g. tickWidth 40.5 with 5 ticks gives 202.
        var availableWidth = (tickWidth * tickCount).toInt()
        var availableHeight = contentHeight.toInt()
        var desireWidth = availableWidth + paddingLeft + paddingRight
        var desireHeight = availableHeight + paddingTop + paddingBottom
        // The desired size is only raised to the suggested minimums; widthMeasureSpec and
        // heightMeasureSpec from the parent are not read.
        desireWidth = Math.max(desireWidth, suggestedMinimumWidth)
        desireHeight = Math.max(desireHeight, suggestedMinimumHeight)
        val resolveSizeWidth = MeasureSpec.makeMeasureSpec(desireWidth, MeasureSpec.EXACTLY)
        val resolveSizeHeight = MeasureSpec.makeMeasureSpec(desireHeight, MeasureSpec.EXACTLY)
        setMeasuredDimension(resolveSizeWidth, resolveSizeHeight)
    }
}
