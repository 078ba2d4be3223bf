/*
 * Sizes the wind-mode bottom sheet by snapping it between three heights (small, medium, large)
 * taken from dimension resources. A TouchEventMediator feeds onDown, onMove, onUp and onClick.
 * These either resize the layout directly or run a ValueAnimator toward a snap height. Every
 * height change passes through setSheetHeight, which turns the height into a (snap index, fraction
 * toward the next height) pair. That pair is combined with the idle/dragging/animating state into
 * MotionData for the WindSheetController. setUp must run before touches are handled, and
 * startWindMode and endWindMode report the mode on windModeFlow.
 */
package jp.co.weltalin.android.yjtop.weather.view.wind

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import databinding.WeatherRadarBinding
import jp.co.weltalin.android.weather.ui.view.InterceptableConstraintLayout
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.servicelogger.screen.weather.WeatherRadarScreen
import jp.co.weltalin.android.yjtop.weather.WindViewModel
import jp.co.weltalin.android.yjtop.weather.view.controller.WindSheetController
import kotlin.math.abs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import logging.AnalysisLogger
import touch.TouchEventMediator

/**
 * 風速モードのボトムシートの高さを管理する
 */
class WindSheetManager constructor(
    lifecycleOwner: LifecycleOwner,
    resources: Resources,
    binding: WeatherRadarBinding,
    private val windViewModel: WindViewModel,
    serviceLogger: AnalysisLogger<WeatherRadarScreen>,
) {

    /**
     * Layout height captured at touch-down. onMove subtracts the drag distance from it, and
     * onSizeSelected uses its nearest snap as the size before the gesture.
     */
    private var dragStartHeight = 0

    /**
     * Most recent settle animation, kept so that onDown can cancel it when a new drag begins.
     */
    private var settleAnimator: ValueAnimator? = null

    /**
     * Has no replay or buffer, so a value emitted while nothing collects it is dropped. The
     * controller only receives a read-only view.
     */
    val windModeFlow = MutableSharedFlow<Boolean>()

    /**
     * Fling speed below which a release snaps to the nearest height instead of following the fling
     * direction. It is scaled by screen density, so density 3 gives 0.3.
     */
    private val dragThreshold = DRAG_THRESHOLD_DPI * resources.displayMetrics.density

    private val bottomSheetLayout: InterceptableConstraintLayout = binding.windRadarBottomSheet

    private val smallHeight = resources.getDimensionPixelSize(R.dimen.weather_radar_bottom_sheet_small_height)

    private val mediumHeight = resources.getDimensionPixelSize(R.dimen.weather_radar_bottom_sheet_medium_height)

    private val largeHeight = resources.getDimensionPixelSize(R.dimen.weather_radar_bottom_sheet_large_height)

    /**
     * The snap helpers read this list as ordered from lowest to highest. Its indexes 0 to 2 are
     * the positions reported in MotionData.
     */
    private val sheetHeights = listOf(smallHeight, mediumHeight, largeHeight)

    private val sheetState = MutableStateFlow(SHEET_IDLE)

    private val lifecycleScope = lifecycleOwner.lifecycleScope

    /**
     * Holds the snap index and the fraction of the way to the next snap height. It starts at (0,
     * 0f).
     */
    private val positionOffsetState = MutableStateFlow(Pair(0, 0f))

    /**
     * Replay is 0, so a new subscriber only sees changes made after it subscribes, not the current
     * pair.
     */
    val positionOffsetFlow: SharedFlow<Pair<Int, Float>> =
        positionOffsetState.shareIn(lifecycleScope, SharingStarted.Eagerly, 0)

    /**
     * Emits again whenever either the state or the position pair changes.
     */
    private val motionDataFlow: Flow<MotionData> = combine(sheetState, positionOffsetState) { state, positionOffset ->
        MotionData(state, positionOffset.first, positionOffset.second)
    }

    /**
     * Kotlin initializes properties in declaration order, so the flows above must be declared
     * before this line or the controller would receive nulls.
     */
    private val controller = createController(
        lifecycleOwner = lifecycleOwner,
        resources = resources,
        binding = binding,
        windViewModel = windViewModel,
        motionDataFlow = motionDataFlow,
        isWindModeSharedFlow = windModeFlow.asSharedFlow(),
        serviceLogger = serviceLogger,
    )

    val isWindSheetOpen: Boolean get() = controller.isExpanded

    /**
     * Compares against midpoints between neighbouring heights. With heights 100, 300 and 600, the
     * midpoints are 200 and 450, so 250 gives (1, 300) and 450 gives (2, 600).
     */
    private fun findNearestSnap(fromHeight: Int): Pair<Int, Int> {
        repeat(sheetHeights.size - 1) { index ->
            if (fromHeight < (sheetHeights[index] + sheetHeights[index + 1]) / 2) {
                return Pair(index, sheetHeights[index])
            }
        }
        return Pair(sheetHeights.lastIndex, sheetHeights.last())
    }

    /**
     * Returns the first height strictly above fromHeight, so a sheet resting exactly on 300 moves
     * on to 600. With 100/300/600, the value 150 gives (1, 300).
     */
    private fun findSnapAbove(fromHeight: Int): Pair<Int, Int> {
        repeat(sheetHeights.size - 1) {
            if (fromHeight < sheetHeights[it]) {
                return Pair(it, sheetHeights[it])
            }
        }
        return Pair(sheetHeights.lastIndex, sheetHeights.last())
    }

    /**
     * Returns the highest snap not above fromHeight while it is below the largest height. With
     * 100/300/600, 450 gives (1, 300) and 299 gives (0, 100).
     */
    private fun findSnapBelow(fromHeight: Int): Pair<Int, Int> {
        repeat(sheetHeights.size - 1) {
            if (fromHeight < sheetHeights[it + 1]) {
                return Pair(it, sheetHeights[it])
            }
        }
        return Pair(sheetHeights.lastIndex, sheetHeights.last())
    }

    private fun getDefaultHeight() = if (windViewModel.isWindServiceEnabled) mediumHeight else largeHeight

    /**
     * Ignores requests below smallHeight unless the layout height is 0. In that case it lifts the
     * sheet to smallHeight once. During the animation from 0, the sheet therefore appears at small
     * size and then grows.
     */
    private fun applyLayoutHeight(requestHeight: Int) {
        if (requestHeight < smallHeight) {
            // 要求が小さい場合smallHeightから動かさない
            if (bottomSheetLayout.layoutParams.height != 0) {
                return
            }
            bottomSheetLayout.updateLayoutParams<FrameLayout.LayoutParams> {
                height = smallHeight
            }
        } else {
            bottomSheetLayout.updateLayoutParams<FrameLayout.LayoutParams> {
                height = requestHeight
            }
        }
    }

    /**
     * Settles on a snap index with zero offset and marks the sheet idle.
     */
    private fun setPosition(position: Int) {
        positionOffsetState.value = Pair(position, 0f)
        setState(SHEET_IDLE)
    }

    private fun setState(state: Int) {
        sheetState.value = state
    }

    private fun setPositionOffset(position: Int, positionOffset: Float) {
        positionOffsetState.value = Pair(position, positionOffset)
    }

    private fun animateToDefaultHeight() {
        animateHeight(0, getDefaultHeight())
    }

    /**
     * Finds the index of the target height so it can be reported when the animation ends. The
     * duration is fixed, unlike the distance-scaled one in onUp.
     */
    private fun animateHeight(fromHeight: Int, targetHeight: Int) {
        setState(SHEET_ANIMATE)
        val beforePosition = sheetHeights.indexOfFirst {
            it == targetHeight
        }
        ValueAnimator.ofInt(fromHeight, targetHeight).apply {
            duration = SETTLE_ANIMATION_DURATION
            settleAnimator = this
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                // Each frame goes through setSheetHeight, so the position and offset are updated
                // as the sheet moves.
                setSheetHeight(it.animatedValue as Int)
            }

            val position = beforePosition
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}

                // Android also calls this after cancel(), so a cancelled animation still resets
                // the state to idle.
                override fun onAnimationEnd(animation: Animator) {
                    setPosition(position)
                }
            })
        }.start()
    }

    /**
     * The emission runs in lifecycleScope while the animation from height 0 to the default height
     * starts straight away.
     */
    fun startWindMode() {
        lifecycleScope.launch {
            windModeFlow.emit(true)
        }
        animateToDefaultHeight()
    }

    /**
     * Only asks the controller to collapse. The height managed here is left as it is.
     */
    fun detach() {
        controller.collapseSheet()
    }

    /**
     * Jumps to smallHeight without animation. That sets the position pair to (0, 0f) but leaves
     * sheetState unchanged.
     */
    fun endWindMode() {
        setSheetHeight(smallHeight)
        lifecycleScope.launch {
            windModeFlow.emit(false)
        }
    }

    /**
     * Only logs analytics. Nothing is logged when the chosen index matches the snap nearest to the
     * drag-start height, or when the index is outside the list.
     */
    fun onSizeSelected(index: Int) {
        val (beforePositionIndex) = findNearestSnap(dragStartHeight)
        if (beforePositionIndex == index) {
            return
        }

        when (sheetHeights.getOrNull(index)) {
            largeHeight ->
                AnalysisLogger.log(
                    WeatherRadarScreen.ParamFactory.bottomSheet(WeatherRadarScreen.BottomSheetSizeType.Large)
                )
            mediumHeight ->
                AnalysisLogger.log(
                    WeatherRadarScreen.ParamFactory.bottomSheet(WeatherRadarScreen.BottomSheetSizeType.Medium)
                )
            smallHeight ->
                AnalysisLogger.log(
                    WeatherRadarScreen.ParamFactory.bottomSheet(WeatherRadarScreen.BottomSheetSizeType.Small)
                )
            else ->
                return
        }
    }

    /**
     * Small and large move to medium, and medium moves to large. This uses the measured height, so
     * a sheet between snap heights ignores the click.
     */
    fun onClick() {
        when (bottomSheetLayout.height) {
            smallHeight, largeHeight -> {
                animateHeight(bottomSheetLayout.height, mediumHeight)
                AnalysisLogger.log(
                    WeatherRadarScreen.ParamFactory.bottomSheet(WeatherRadarScreen.BottomSheetSizeType.Medium)
                )
            }
            mediumHeight -> {
                animateHeight(bottomSheetLayout.height, largeHeight)
                AnalysisLogger.log(
                    WeatherRadarScreen.ParamFactory.bottomSheet(WeatherRadarScreen.BottomSheetSizeType.Large)
                )
            }
        }
    }

    fun onDown() {
        // Cancelling triggers the end listener, which sets the state to idle. The dragging state
        // must therefore be set after this call.
        settleAnimator?.cancel()
        dragStartHeight = bottomSheetLayout.height
        setState(SHEET_DRAGGING)
    }

    /**
     * dy is treated as the total displacement since onDown, and a positive value shrinks the
     * sheet. With a start height of 300 and dy 50, the request is 250, clamped to the small..large
     * range.
     */
    fun onMove(dy: Float) {
        val min = smallHeight
        val max = largeHeight
        setSheetHeight((dragStartHeight - dy.toInt()).coerceIn(min, max))
    }

    /**
     * A positive vy snaps downward, a negative one snaps upward, and a slow release snaps to the
     * nearest height. With 100/300/600 and a current height of 400, a slow release gives 300, a
     * downward fling gives 300 and an upward fling gives 600.
     */
    fun onUp(vy: Float) {
        val min = smallHeight
        val max = largeHeight
        val currentHeight = bottomSheetLayout.layoutParams.height
        val (beforePositionIndex, targetHeight) = when {
            abs(vy) < dragThreshold -> findNearestSnap(currentHeight)
            (vy > 0) -> findSnapBelow(currentHeight)
            else -> findSnapAbove(currentHeight)
        }
        // Passes the target index even though the destructured name says before. Logging happens
        // before any animation.
        onSizeSelected(beforePositionIndex)
        if (currentHeight == targetHeight) {
            // Already resting on the target height, so the sheet simply goes idle without
            // animating.
            setPosition(beforePositionIndex)
        } else {
            setState(SHEET_ANIMATE)
            ValueAnimator.ofInt(currentHeight, targetHeight).apply {
                // Scales the duration with distance, so the full small-to-large span takes 200 ms.
                // With small 100, large 600 and a distance of 250, it gets 200·250/500 = 100 ms,
                // using Long division.
                duration = DRAG_SETTLE_ANIMATION_DURATION * abs(currentHeight - targetHeight) / (max - min)
                settleAnimator = this
                addUpdateListener {
                    setSheetHeight(it.animatedValue as Int)
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) { }
                    override fun onAnimationRepeat(animation: Animator) { }
                    override fun onAnimationCancel(animation: Animator) { }
                    override fun onAnimationEnd(animation: Animator) {
                        setPosition(beforePositionIndex)
                    }
                })
            }.start()
        }
    }

    /**
     * The position is computed from the requested height even when applyLayoutHeight ignores a
     * request below smallHeight.
     */
    fun setSheetHeight(height: Int) {
        val currentHeight = bottomSheetLayout.layoutParams.height
        if (currentHeight == height) {
            return
        }

        applyLayoutHeight(height)

        // 指定の高さ以下で最も高い段階のインデックス
        val position = sheetHeights.indexOfLast { it <= height }

        when {
            // Below the smallest height, the sheet reports the first position with no offset.
            position < 0 -> setPositionOffset(0, 0f)
            // At or above the largest height there is no next height, so the offset is 0.
            position == sheetHeights.lastIndex -> setPositionOffset(position, 0f)
            else -> {
                val offsetTop = sheetHeights[position]
                val offsetBottom = sheetHeights[position + 1]
                setPositionOffset(position, (height - offsetTop).toFloat() / (offsetBottom - offsetTop))
            }
        }
    }

    /**
     * Must run once before gestures work. It sends the layout's touch and intercept events to the
     * same mediator, then sets up the controller.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setUp() {
        val touchEventMediator = TouchEventMediator(
            context = bottomSheetLayout.context,
            onTouchDown = ::onDown,
            onTouchMove = ::onMove,
            onTouchUp = ::onUp,
            onClick = ::onClick
        )
        bottomSheetLayout.setOnTouchListener(touchEventMediator.touchListener())
        bottomSheetLayout.setOnInterceptTouchListener(touchEventMediator.interceptTouchListener())
        controller.setUp()
    }

    /**
     * state holds one of the SHEET_ codes, position is a snap index, and offset is the fraction
     * toward the next height, from 0 up to but not including 1.
     */
    data class MotionData(
        val state: Int,
        val position: Int,
        val offset: Float
    )

    companion object {
        /**
         * State codes carried in MotionData.state.
         */
        private const val SHEET_IDLE = 0

        private const val SHEET_DRAGGING = 1

        private const val SHEET_ANIMATE = 2

        /**
         * Multiplied by display density in dragThreshold.
         */
        private const val DRAG_THRESHOLD_DPI = 0.1f

        private const val SETTLE_ANIMATION_DURATION = 150L

        /**
         * Duration for a settle across the whole small-to-large span. Shorter distances get a
         * proportional share.
         */
        private const val DRAG_SETTLE_ANIMATION_DURATION = 200L

        /**
         * Plain factory that passes its arguments to the controller in the same order.
         */
        fun createController(
            lifecycleOwner: LifecycleOwner,
            resources: Resources,
            binding: WeatherRadarBinding,
            windViewModel: WindViewModel,
            motionDataFlow: Flow<MotionData>,
            isWindModeSharedFlow: SharedFlow<Boolean>,
            serviceLogger: AnalysisLogger<WeatherRadarScreen>
        ): WindSheetController {
            return WindSheetController(
                lifecycleOwner,
                resources,
                binding,
                windViewModel,
                motionDataFlow,
                isWindModeSharedFlow,
                serviceLogger
            )
        }
    }
}
