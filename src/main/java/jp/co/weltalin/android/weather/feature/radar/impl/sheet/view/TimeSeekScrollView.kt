/*
 * A horizontal time scrubber that turns finger drags, flings and double taps into a whole-number
 * tick offset, published through StateFlows. A tick at content index i sits at baseX + i *
 * tickSpacing, so the translationX that puts it under the centre line is centerX minus that
 * position. The offset counts ticks from timeRulerTicks.baseIndex. onFinishInflate resolves the
 * moved views by id, and each layout pass of the listened view recomputes centerX and the
 * translation bounds before reapplying the current offset. Moves go to
 * translationTargetView.translationX and, negated, to scrollTargetView.scrollX.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import jp.co.weltalin.android.weather.feature.radar.R
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull

class TimeSeekScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * X of tick index 0 within the moved content: half a spacing plus the start padding.
     */
    private var baseX = 0f
    private var centerX = 0f
    /**
     * X of the last tick, which sets endTranslationX, the most negative translation a drag may
     * reach.
     */
    var endTickX: Float
        private set
    /**
     * Translation that centres tick index 0; drags are clamped to
     * endTranslationX..startTranslationX.
     */
    var startTranslationX = 0f
        private set
    var endTranslationX = 0f
        private set
    private var dragging = false
    var translationTargetView: View? = null
    var scrollTargetView: View? = null
    private var touchStartTranslationX = 0f
    private var lastTouchX = 0f
    private var velocityTracker: VelocityTracker? = null
    private val touchSlop: Int
    private val minFlingVelocity: Float
    private val tickSpacing: Float
    private val tickStartPadding: Float
    /**
     * Default id of the view whose layout changes define the centre line; the styled attribute in
     * init replaces it.
     */
    private var layoutListenedViewId = 2131298456
    private var translationTargetViewId: Int
    private var scrollTargetViewId: Int
    private val progressOffset by lazy { MutableStateFlow(0) }
    private val touchingState by lazy { MutableStateFlow(false) }

    /**
     * Offsets allowed relative to baseIndex. With baseIndex 3 and 10 items this is -3..6, and with
     * no items it is 0..0.
     */
    val offsetRange: IntRange
        get() = if (timeRulerTicks.items.isEmpty()) {
            0..0
        } else {
            -timeRulerTicks.baseIndex..(timeRulerTicks.items.lastIndex - timeRulerTicks.baseIndex)
        }

    val progressOffsetFlow: StateFlow<Int>
        get() = progressOffset

    /**
     * Emits the offset only while no touch is active. combine also fires when touching turns
     * false, so release re-emits the current offset even if it did not change.
     */
    val progressOffsetSkipWhileTouchingFlow: Flow<Int>
        get() = touchingState.combine(progressOffset) { touching, offset ->
            if (!touching) offset else null
        }
            .filterNotNull()

    /**
     * Exposes the same writable flow, so outside writes change the offset without moving any view.
     */
    val progressOffsetStateFlow: MutableStateFlow<Int>
        get() = progressOffset

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeSeekScrollView)
        layoutListenedViewId =
            typedArray.getResourceId(R.styleable.TimeSeekScrollView_layoutListenedView, 2131298449)
        translationTargetViewId =
            typedArray.getResourceId(R.styleable.TimeSeekScrollView_translationTargetView, 0)
        scrollTargetViewId =
            typedArray.getResourceId(R.styleable.TimeSeekScrollView_scrollTargetView, 0)
        typedArray.recycle()
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        // Compared with a velocity in pixels per millisecond, because onTouchEvent computes
        // velocity with a unit of 1.
        minFlingVelocity = resources.displayMetrics.density * 0.1f
        tickSpacing = resources.getDimension(2131166404)
        tickStartPadding = resources.getDimension(2131166394)
        baseX = tickSpacing / 2 + tickStartPadding
        endTickX = baseX + tickSpacing * (38)
    }

    val gestureDetector =
        GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                    return handleDoubleTapEvent(e)
                }
            }
        )

    private val smoothScrollController = ScrollAnimator()

    var timeRulerTicks: TimeRulerTicks = TimeRulerTicks.empty()
        private set

    private var onTouchStart: () -> Unit = {}

    private var onDragUp: () -> Unit = {}

    /**
     * Moves the event into raw screen coordinates before feeding the tracker, then shifts it back
     * because the same event keeps being dispatched.
     */
    private fun addVelocityMovement(velocityTracker: VelocityTracker, event: MotionEvent) {
        val offsetX = event.rawX - event.x
        val offsetY = event.rawY - event.y
        event.offsetLocation(offsetX, offsetY)
        velocityTracker.addMovement(event)
        event.offsetLocation(-offsetX, -offsetY)
    }

    /**
     * Rounds the translation to the nearest tick. With start 100, translation 65, spacing 10 and
     * baseIndex 2, (100 - 65) / 10 = 3.5 rounds to 4, giving offset 2. A haptic tick fires only
     * when the offset changes.
     */
    private fun updateOffsetFromTranslation(translationX: Float) {
        val oldValue = progressOffset.value
        val newValue = ((startTranslationX - translationX) / tickSpacing)
            .roundToInt() - timeRulerTicks.baseIndex
        progressOffset.value = newValue
        if (oldValue != newValue) {
            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
        }
    }

    /**
     * Recomputes geometry from the listened view's horizontal centre, then re-applies the stored
     * offset without animation so the selected tick stays centred.
     */
    private fun onLayoutChanged(view: View) {
        centerX = view.x + view.width / 2f
        startTranslationX =
            centerX - baseX
        endTranslationX =
            centerX - endTickX
        scrollToOffset(progressOffset.value)
    }

    fun isTouching(): Boolean {
        return touchingState.value
    }

    /**
     * Only ACTION_UP of the second tap acts: a tap left of centre steps back one tick, any other x
     * steps forward. scrollToOffset clamps the target to offsetRange.
     */
    fun handleDoubleTapEvent(e: MotionEvent): Boolean {
        return when (e.action) {
            MotionEvent.ACTION_UP -> {
                if (e.x < centerX) {
                    scrollToOffset(progressOffset.value - 1, true)
                } else {
                    scrollToOffset(progressOffset.value + 1, true)
                }
                performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Below the fling threshold it just snaps to the stored tick. Otherwise, if the drag stopped
     * more than 0.001 tick past the stored offset against the fling direction, it moves one tick
     * the fling's way first. Example: start 100, currentX 62, spacing 10, baseIndex 2, value 2
     * gives 3.8 - 2 - 2 = -0.2, so a rightward fling selects 1.
     */
    fun settleAtVelocity(currentX: Float, velocity: Float) {
        if (abs(velocity) < minFlingVelocity) {
            // too slow, resetting to tick
            snapToTick(currentX)
            return
        }
        val value = progressOffset.value
        // distance in ticks between the current position and the selected tick
        val offsetFraction = ((startTranslationX - currentX) / tickSpacing) - timeRulerTicks.baseIndex - value
        if (velocity > 0) {
            if (offsetFraction < -0.001) {
                // moving right and already before the selected tick: step back one tick
                progressOffset.value = value - 1
                performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            }
        } else {
            // moving left and already past the selected tick: step forward one tick
            if (offsetFraction > 0.001) {
                progressOffset.value = value + 1
                performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            }
        }
        snapToTick(currentX)
    }

    /**
     * Clamps the offset and publishes it before moving anything. The pixel target is centerX -
     * (baseX + (offset + baseIndex) * tickSpacing). The animated path needs translationTargetView
     * as its starting point; without that view, or without smoothScroll, the position jumps.
     */
    fun scrollToOffset(offset: Int, smoothScroll: Boolean = false, duration: Long = 100L) {
        val coercedOffset = offset.coerceIn(offsetRange)
        progressOffset.value = coercedOffset
        val translationTargetView = translationTargetView
        if (smoothScroll && translationTargetView != null) {
            smoothScrollController.animate(
                smoothScrollUpdateListener = ::setScrollOffset,
                fromOffsetPixel = translationTargetView.translationX,
                toOffsetPixel = centerX - (
                    baseX +
                        (coercedOffset + timeRulerTicks.baseIndex) * tickSpacing
                    ),
                duration = duration
            )
        } else {
            setScrollOffset(
                centerX - (
                    baseX +
                        (coercedOffset + timeRulerTicks.baseIndex) * tickSpacing
                    )
            )
        }
    }

    /**
     * With n items the end tick lies n - 1 spacings after baseX; with none it equals baseX, so
     * both drag bounds coincide. The stored offset is then re-clamped against the new range.
     */
    fun updateTimeRulerTicks(timeRulerTicks: TimeRulerTicks) {
        this.timeRulerTicks = timeRulerTicks
        endTickX = baseX + tickSpacing * (timeRulerTicks.items.size - 1).coerceAtLeast(0)
        endTranslationX = centerX - endTickX
        scrollToOffset(progressOffset.value)
    }

    // animates so that the selected tick ends up under the center
    private fun snapToTick(currentX: Float, duration: Long = 100L) {
        smoothScrollController.animate(
            smoothScrollUpdateListener = ::setScrollOffset,
            fromOffsetPixel = currentX,
            toOffsetPixel = centerX - (
                baseX +
                    (progressOffset.value + timeRulerTicks.baseIndex) * tickSpacing
                ),
            duration = duration
        )
    }

    /**
     * Lookups use ids read in init; the layout listener stays attached for the view's lifetime.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val translationTargetView = findViewById<View>(translationTargetViewId)
        this.translationTargetView = translationTargetView
        this.scrollTargetView = findViewById(scrollTargetViewId)
        val layoutListenedView = findViewById<View>(layoutListenedViewId)
        layoutListenedView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            onLayoutChanged(layoutListenedView)
        }
    }

    /**
     * Gives child views the gesture until horizontal travel passes touchSlop, then steals it for
     * onTouchEvent. Resetting lastTouchX at that point makes later drag deltas start at the slop
     * crossing, so the content does not jump by the slop distance.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        val view = translationTargetView ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = false
                touchingState.value = true
                onTouchStart()
                smoothScrollController.cancel()
                lastTouchX = event.rawX
                touchStartTranslationX = view.translationX
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                val dX = abs(event.rawX - lastTouchX)
                if (dX > touchSlop) {
                    dragging = true
                    lastTouchX = event.rawX
                    return true
                }
                return false
            }
            // Clears the touching flag here too, because a gesture that is never intercepted never
            // reaches onTouchEvent.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchingState.value = false
                return false
            }
            else -> {
                return false
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        val translationTargetView = translationTargetView ?: return false
        // Obtained lazily because an intercepted gesture reaches onTouchEvent without an
        // ACTION_DOWN.
        val velocityTracker = velocityTracker ?: VelocityTracker.obtain().also {
            velocityTracker = it
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = false
                touchingState.value = true
                onTouchStart()
                smoothScrollController.cancel()
                lastTouchX = event.rawX
                touchStartTranslationX = translationTargetView.translationX
                velocityTracker.clear()
                addVelocityMovement(velocityTracker, event)
            }
            MotionEvent.ACTION_MOVE -> {
                // Measured in raw coordinates because the moved content shifts under the finger,
                // and event.x would follow it.
                val deltaX = event.rawX - lastTouchX
                if (dragging) {
                    val newValue =
                        (touchStartTranslationX + deltaX).coerceIn(endTranslationX..startTranslationX)
                    setScrollOffset(newValue)
                    updateOffsetFromTranslation(newValue)
                } else {
                    if (abs(deltaX) > touchSlop) {
                        dragging = true
                        lastTouchX = event.rawX
                    }
                }
                addVelocityMovement(velocityTracker, event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Unit 1 yields pixels per millisecond, matching minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1)
                settleAtVelocity(translationTargetView.translationX, velocityTracker.xVelocity)
                // Cleared after settleAtVelocity has set the final offset, so skip-while-touching
                // collectors see that value.
                touchingState.value = false
                velocityTracker.recycle()
                this.velocityTracker = null
                if (dragging) {
                    onDragUp()
                }
            }
        }
        return true
    }

    fun setDragUpListener(listener: () -> Unit) {
        onDragUp = listener
    }

    /**
     * Lets outside code mark a drag in progress, which makes the next ACTION_MOVE apply movement
     * without first passing the slop check.
     */
    fun setDragging(dragging: Boolean) {
        this.dragging = dragging
    }

    /**
     * The scroll view's scrollX mirrors the translation, truncated to whole pixels, so both views
     * move in step.
     */
    fun setScrollOffset(x: Float) {
        translationTargetView?.translationX = x
        scrollTargetView?.scrollX = -x.toInt()
    }

    fun setTouchStartListener(listener: () -> Unit) {
        onTouchStart = listener
    }
}
