/*
 * Controls the height of the radar screen's bottom action sheet by writing the bottom margin of
 * actionSheetHeight, which the sheet's top is constrained to once it reaches the small height.
 * Touches arrive through SheetTouchHandler as onDown, onMove and onUp: a drag moves the margin
 * within the current snap range, and a release animates to a snap chosen by velocity. Each sheet
 * controller installs its snap list through setHeightSupplier and watches the combined state, snap
 * index and offset as MotionData. Each applied height also fades the map controls and toolbar, and
 * a mode request shrinks the sheet to zero, switches the mode, then grows it back. setUp must run
 * before gestures or mode requests take effect.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet

import jp.co.weltalin.android.weather.feature.common.ui.LifecycleCollector
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelLazy
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.ViewPort
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The view models come from the activity's ViewModelStore, so any other user of that store asking
 * for the same class gets the same instance.
 */
class ActionSheetManager(
    private val activity: FragmentActivity,
    private val binding: ActivityRadarBinding
) {

    /**
     * Named snap heights; heightListMap turns each into a pixel height supplier, and the order of
     * a controller's list sets the snap indices.
     */
    enum class SheetHeight { SMALL, MIDDLE, LARGE, FULL }

    private val viewModel: RadarViewModel
        by ViewModelLazy(RadarViewModel::class, { activity.viewModelStore }, { activity.defaultViewModelProviderFactory }, { activity.defaultViewModelCreationExtras })

    private val logger: RadarLogger
        by ViewModelLazy(RadarLogger::class, { activity.viewModelStore }, { activity.defaultViewModelProviderFactory }, { activity.defaultViewModelCreationExtras })

    private val resources = activity.resources
    /**
     * A release slower than this in either direction snaps to the nearest point instead of
     * following the fling direction; it scales with screen density.
     */
    private val gestureThreshold: Float = resources.displayMetrics.density * 0.1f
    private val smallHeight = resources.getDimensionPixelSize(R.dimen.radar_sheet_height_small)
    private val middleHeight = resources.getDimensionPixelSize(R.dimen.radar_sheet_height_middle)
    private val largeHeight = resources.getDimensionPixelSize(R.dimen.radar_sheet_height_large)
    /**
     * The map-control fade runs from the middle height to the large height; these two aliases name
     * the ends of that range.
     */
    private val toolbarStartHeight = middleHeight
    private val infoButtonStartPadding = largeHeight
    private val infoButtonMinPadding =
        resources.getDimensionPixelSize(R.dimen.radar_sheet_info_button_min_padding)
    private val infoButtonMaxPadding =
        resources.getDimensionPixelSize(R.dimen.radar_sheet_info_button_max_padding)

    /**
     * Heights are suppliers so SMALL and FULL are read when used; FULL follows the measured height
     * of fullSheetArea, which is 0 before layout. Every enum value has an entry, so the !! lookups
     * in setHeightSupplier cannot fail.
     */
    private val heightListMap: Map<SheetHeight, () -> Int> = mapOf(
        SheetHeight.SMALL to ::getMinSheetHeight,
        SheetHeight.MIDDLE to { middleHeight },
        SheetHeight.LARGE to { largeHeight },
        SheetHeight.FULL to ::getMaxSheetHeight
    )

    /**
     * Until a controller calls setHeightSupplier there is one snap at the small height, so minimum
     * equals maximum and drags are ignored.
     */
    private var collapse: () -> Int = ::getCollapsedSheetHeight
    private var maxSnapSupplier: () -> Int = ::getCollapsedSheetHeight
    private var minSnapSupplier: () -> Int = ::getCollapsedSheetHeight
    private var maxSheetHeightSnaps: List<() -> Int> = listOf(::getMinSheetHeight)
    private var attachSnaps: List<SheetHeight> = listOf(SheetHeight.SMALL)
    /**
     * True while the current snap list includes FULL; the toolbar fade and the fullscreen signal
     * depend on it.
     */
    private var hasFull: Boolean = false

    private val toolbarAlphaFlow = MutableStateFlow(0f)
    /**
     * Holds one of the STATE_ constants; it starts at 0, which is STATE_IDLE, so the first
     * setHeightSupplier call snaps the sheet.
     */
    private val bottomSheetStateFlow = MutableStateFlow(0)
    /**
     * Snap index paired with the fraction of the way toward the next snap; the offset returns to 0
     * whenever the sheet settles.
     */
    private val bottomSheetPositionFlow = MutableStateFlow(0 to 0f)
    /**
     * Emits when either the state or the position changes, so controllers see drag, settle and
     * idle phases together with the position.
     */
    private val bottomSheetFlow: Flow<MotionData> = combine(
        bottomSheetStateFlow, bottomSheetPositionFlow
    ) { state, (position, offset) ->
        MotionData(state, position, offset)
    }

    /**
     * Each controller gets setHeightSupplier to install its own snap list; only some also receive
     * the motion flow.
     */
    private val rainActionSheet =
        RainSheetController(activity, binding, bottomSheetFlow, ::setHeightSupplier)
    private val typhoonActionSheet =
        TyphoonSheetController(activity, binding, bottomSheetFlow, toolbarAlphaFlow, ::setHeightSupplier)
    private val windActionSheet =
        WindSheetController(activity, binding, bottomSheetFlow, ::setHeightSupplier)
    private val thunderActionSheet =
        LightningSheetController(activity, binding, ::setHeightSupplier)
    private val rainSnowActionSheet =
        RainSnowSheetController(activity, binding, ::setHeightSupplier)
    private val snowDepthActionSheet =
        SnowDepthSheetController(activity, binding, bottomSheetFlow, ::setHeightSupplier)

    /**
     * Becomes true after the first drag step that passes the range check in onMove.
     */
    fun hasMoved() = hasMoved

    private var hasMoved = false

    fun onShow() {
        rainActionSheet.resetTimeSeek()
        windActionSheet.resetTimeSeek()
        thunderActionSheet.resetPlayback()
        rainSnowActionSheet.resetSheet()
        snowDepthActionSheet.resetTimeSeek()
    }

    /**
     * Each call adds another layout listener and another mode collector, so this is set up once
     * per binding.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setUp() {
        val handler = SheetTouchHandler(
            binding.root.context,
            ::onDown,
            ::onMove,
            ::onUp
        )
        binding.actionSheet.setOnTouchListener(handler.touchListener)
        binding.actionSheet.setOnInterceptTouchListener(handler.interceptTouchListener)
        // Each layout change of the height view republishes the map viewport.
        binding.actionSheetHeight.addOnLayoutChangeListener { p0, p1, p2, p3, p4, p5, p6, p7, p8 ->
            onBottomSheetLayoutChanged(p0, p1, p2, p3, p4, p5, p6, p7, p8)
        }
        setUpControllers()
        // A requested mode is not applied at once: the sheet first shrinks to zero, and
        // animateOutWithMode sets the mode afterward.
        LifecycleCollector.collect(viewModel.modeRequests(), activity) { mode ->
            animateOutWithMode(mode)
        }
    }

    fun onPause() {
        rainActionSheet.stopAutoPlay()
        windActionSheet.stopPlayback()
        thunderActionSheet.pausePlayback()
        rainSnowActionSheet.collapseSheet()
        snowDepthActionSheet.stopPlayback()
    }

    /**
     * Duration is scaled by the share of the full range to travel: for a range of 500 and a
     * distance of 250, 200 * 250 / 500 gives 100 ms.
     */
    fun animateToMinimum() {
        bottomSheetStateFlow.value = STATE_SETTLING
        val minHeight = minSnapSupplier()
        val totalRange = maxSnapSupplier() - minHeight

        // With no range there is nothing to divide by, so the sheet jumps straight to the minimum.
        if (totalRange <= 0) {
            setSheetHeight(minHeight)
            setSheetPosition(0)
            return
        }

        val params = binding.actionSheetHeight.layoutParams as? ViewGroup.MarginLayoutParams
        val currentHeight = params?.bottomMargin ?: 0
        sheetAnimator = ValueAnimator.ofInt(currentHeight, minHeight).apply {
            duration =
                ANIMATION_DURATION_MS * abs(currentHeight - minHeight) / totalRange
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                applyHeightFromAnimator(it)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {}
                // A cancel on Android also calls onAnimationEnd, so an interrupted animation still
                // marks the sheet idle at index 0.
                override fun onAnimationEnd(p0: Animator) {
                    setSheetPosition(0)
                }

                override fun onAnimationCancel(p0: Animator) {}
                override fun onAnimationRepeat(p0: Animator) {}
            })
            start()
        }
    }

    private fun applyHeightFromAnimator(animator: ValueAnimator) {
        val height = animator.animatedValue as Int
        setSheetHeight(height)
    }

    private fun getMinSheetHeight() = smallHeight

    private fun getCollapsedSheetHeight(): Int {
        return smallHeight
    }

    private fun getMaxSheetHeight(): Int {
        return binding.fullSheetArea.height
    }

    private fun getToolbarFadeStartHeight(): Int {
        return binding.toolbarFadeArea.height
    }

    /**
     * scrollDelta is subtracted from the margin captured in onDown, not from the current margin,
     * so it acts as the total offset since the drag began, and a positive value lowers the sheet.
     * With snaps 100 to 600, a start of 300 and a delta of 400 gives -100, clamped to 100.
     */
    private fun onMove(scrollDelta: Float) {
        val currentMax = maxSnapSupplier()
        val currentMin = minSnapSupplier()
        // One snap, or a FULL snap before layout measured it, leaves no range, so the drag is
        // ignored.
        if (currentMin >= currentMax) return

        val desiredHeight = (bottomMargin - scrollDelta.toInt())
            .coerceIn(currentMin, currentMax)

        setSheetHeight(desiredHeight)
        hasMoved = true
    }

    private fun onUp(velocity: Float) {
        val currentMin = minSnapSupplier()
        val currentMax = maxSnapSupplier()

        // Equal ends leave nothing to snap to and would divide by zero in the duration below.
        if (currentMin == currentMax) {
            bottomSheetStateFlow.value = STATE_IDLE
            return
        }

        val params = binding.actionSheetHeight.layoutParams as? ViewGroup.MarginLayoutParams
        val currentBottomMargin = params?.bottomMargin ?: 0

        // With snaps 100, 300 and 600 and a margin of 400: a slow release picks 300, a positive
        // velocity picks 300, and a negative velocity picks 600.
        val snapResult = when {
            abs(velocity) < gestureThreshold -> findNearestAttachSnap(currentBottomMargin)
            velocity > 0 -> findPreviousAttachSnap(currentBottomMargin)
            else -> findNextAttachSnap(currentBottomMargin)
        }

        val snapDp = snapResult.first
        val targetHeight = snapResult.second

        // Logged before animating, comparing the target with the snap nearest to where the drag
        // began.
        onSheetResize(snapDp)

        when {
            currentBottomMargin == targetHeight -> {
                setSheetPosition(snapDp)
            }

            else -> {
                bottomSheetStateFlow.value = STATE_SETTLING
                sheetAnimator = ValueAnimator.ofInt(currentBottomMargin, targetHeight).apply {
                    // Same proportional duration as animateToMinimum, measured against the whole
                    // snap range.
                    duration =
                        ANIMATION_DURATION_MS * abs(currentBottomMargin - targetHeight) / (currentMax - currentMin)
                    addUpdateListener {
                        applySnapHeight(it)
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(p0: Animator) {}
                        override fun onAnimationEnd(p0: Animator) {
                            setSheetPosition(snapDp)
                        }

                        override fun onAnimationCancel(p0: Animator) {}
                        override fun onAnimationRepeat(p0: Animator) {}
                    })
                    start()
                }
            }
        }
    }

    private fun applySnapHeight(animator: ValueAnimator) {
        val height = animator.animatedValue as Int
        setSheetHeight(height)
    }

    /**
     * Returns early when the margin already equals the target, which also skips the snap and alpha
     * updates.
     */
    private fun setSheetHeight(targetDp: Int) {
        val layoutParams = binding.actionSheetHeight.layoutParams as? ViewGroup.MarginLayoutParams
        val currentHeight = layoutParams?.bottomMargin ?: 0
        if (currentHeight == targetDp) return

        // Runs before the margin changes so the sheet switches between its stretched and pinned
        // layouts at the small height.
        updateBottomSheetBehavior(targetDp, smallHeight)

        val marginLayoutParams =
            binding.actionSheetHeight.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.bottomMargin = targetDp
        binding.actionSheetHeight.layoutParams = marginLayoutParams

        // Finds the highest snap at or below the target, treating the list as ascending.
        var snapPoints = -1
        for (i in maxSheetHeightSnaps.indices.reversed()) {
            if (maxSheetHeightSnaps[i]() <= targetDp) {
                snapPoints = i
                break
            }
        }

        when {
            snapPoints < 0 || maxSheetHeightSnaps.size <= 1 -> {
                updateSheetOffset(0, 0f)
            }

            snapPoints == maxSheetHeightSnaps.size - 1 -> {
                updateSheetOffset(snapPoints, 0f)
            }

            else -> {
                // With snaps 100, 300 and 600, a target of 400 lands on index 1 with offset (400 -
                // 300) / (600 - 300), about 0.33; a target of 50 gives index 0 and offset 0, and
                // 600 gives index 2 and offset 0.
                val lowerSnap = maxSheetHeightSnaps[snapPoints]()
                val upperSnap = maxSheetHeightSnaps[snapPoints + 1]()
                val progress =
                    (targetDp - lowerSnap).toFloat() / (upperSnap - lowerSnap).toFloat()
                updateSheetOffset(snapPoints, progress)
            }
        }
        // The map controls and toolbar follow every applied height, including each animation
        // frame.
        updateMapControlsAlpha(targetDp)
        updateToolbarAlpha(targetDp)
    }

    private fun setSheetPosition(position: Int) {
        bottomSheetPositionFlow.value = position to 0f
        bottomSheetStateFlow.value = STATE_IDLE
    }

    private fun updateSheetOffset(position: Int, offset: Float) {
        bottomSheetPositionFlow.value = position to offset
    }

    /**
     * Compares the height with the midpoint of each adjacent pair in turn: with 100, 300 and 600,
     * heights below 200 give index 0, below 450 give index 1, and the rest give index 2. Integer
     * division rounds the midpoint down, and a height exactly on it goes to the upper snap.
     */
    private fun findNearestAttachSnap(currentHeight: Int): Pair<Int, Int> {
        val snaps = maxSheetHeightSnaps.map { it() }
        for (i in 0 until snaps.size - 1) {
            val value = currentHeight
            val currentSnap = snaps[i]
            val nextSnap = snaps[i + 1]
            val midpoint = (currentSnap + nextSnap) / 2
            if (value < midpoint) {
                return i to currentSnap
            }
        }
        val lastIndex = snaps.lastIndex
        return lastIndex to snaps[lastIndex]

    }

    /**
     * Returns the snap below the first snap that exceeds the height, so a height on a snap keeps
     * it: with 100, 300 and 600, heights 300 to 599 give index 1, and 600 or more gives the last.
     */
    private fun findPreviousAttachSnap(currentHeight: Int): Pair<Int, Int> {
        val snaps = maxSheetHeightSnaps.map { it() }
        for (i in 1 until snaps.size) {
            if (currentHeight < snaps[i]) {
                val previousIndex = i - 1
                return (previousIndex) to snaps[previousIndex]
            }
        }
        val lastIndex = snaps.lastIndex
        return lastIndex to snaps[lastIndex]
    }

    /**
     * Returns the first snap other than the last that lies strictly above the height, else the
     * last: with 100, 300 and 600, a height of 300 gives 600 and 50 gives 100.
     */
    private fun findNextAttachSnap(currentHeight: Int): Pair<Int, Int> {
        val snaps = maxSheetHeightSnaps.map { it() }
        for (i in 0 until snaps.size - 1) {
            if (currentHeight < snaps[i]) {
                return i to snaps[i]
            }
        }
        val lastIndex = snaps.lastIndex
        return lastIndex to snaps[lastIndex]
    }

    /**
     * Logs only when the release target differs from the snap nearest the drag's starting height;
     * an index outside attachSnaps is not logged.
     */
    private fun onSheetResize(index: Int) {
        val currentSnapPos = findNearestAttachSnap(bottomMargin).first
        if (currentSnapPos == index) return
        val state = attachSnaps.getOrNull(index) ?: return
        val resizeSize = when (state) {
            SheetHeight.SMALL -> RadarLogger.ResizeSize.SMALL
            SheetHeight.MIDDLE -> RadarLogger.ResizeSize.MIDDLE
            SheetHeight.LARGE -> RadarLogger.ResizeSize.LARGE
            SheetHeight.FULL -> RadarLogger.ResizeSize.FULL
        }
        logger.logResize(resizeSize)
    }

    // Sheet height at the moment the current drag started.
    private var bottomMargin = 0

    // The most recently started sheet height animation.
    private var sheetAnimator: ValueAnimator? = null

    /**
     * On Android, cancel also calls onAnimationEnd, which may start another animation, as the mode
     * listener does by calling animateIn. Clearing the field before cancelling and looping until
     * it stays empty also stops such chained animators.
     */
    private fun cancelSheetAnimator() {
        while (true) {
            val animator = sheetAnimator ?: return
            sheetAnimator = null
            animator.cancel()
        }
    }

    /**
     * Cancelling must come first: a cancelled animator's end listener sets the state to idle, and
     * STATE_DRAGGING then overwrites it. The saved margin is the base for onMove and
     * onSheetResize.
     */
    private fun onDown() {
        cancelSheetAnimator()
        val params = binding.actionSheetHeight.layoutParams as? ViewGroup.MarginLayoutParams
        bottomMargin = params?.bottomMargin ?: 0
        bottomSheetStateFlow.value = STATE_DRAGGING
    }

    /**
     * The listener arguments are unused; the viewport top is the header's bottom, and its bottom
     * is the bottom area's top measured from the map's top.
     */
    private fun onBottomSheetLayoutChanged(
        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        viewModel.emitViewPort(
            ViewPort(
                top = binding.headerArea.bottom,
                bottom = binding.bottomArea.top - binding.mapArea.top,
            )
        )
    }

    /**
     * The rain-snow controller only begins observing the radar mode here, where the others are
     * started.
     */
    private fun setUpControllers() {
        rainActionSheet.start()
        typhoonActionSheet.start()
        windActionSheet.start()
        thunderActionSheet.start()
        rainSnowActionSheet.observeRadarMode()
        snowDepthActionSheet.start()
    }

    /**
     * The state stays settling through both the shrink and the regrow, so a snap list installed
     * through setHeightSupplier in between does not resnap the sheet.
     */
    private fun animateOutWithMode(mode: RadarMode) {
        bottomSheetStateFlow.value = STATE_SETTLING

        val params = binding.actionSheetHeight.layoutParams as? ViewGroup.MarginLayoutParams
        val currentMargin = params?.bottomMargin ?: 0

        sheetAnimator = ValueAnimator.ofInt(currentMargin, 0).apply {
            this.duration = 50L
            this.interpolator = LinearInterpolator()
            addUpdateListener {
                val height = it.animatedValue as Int
                setSheetHeight(height)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {}
                override fun onAnimationEnd(p0: Animator) {
                    // animateIn reads collapse after setMode, so it uses whatever default height
                    // is installed by then.
                    viewModel.setMode(mode)
                    animateIn()
                }

                override fun onAnimationCancel(p0: Animator) {}
                override fun onAnimationRepeat(p0: Animator) {}
            })
            start()
        }
    }

    // Grows the sheet from zero to the default height of the current mode.
    private fun animateIn() {
        val targetHeight = collapse()
        // The matching snap's index is published as the position when growing ends; indexOfFirst
        // gives -1 if no snap matches.
        val index = maxSheetHeightSnaps.indexOfFirst { it() == targetHeight }
        sheetAnimator = ValueAnimator.ofInt(0, targetHeight).apply {
            duration = 150L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                applyCurrentSnapHeight(it)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {}
                override fun onAnimationEnd(p0: Animator) {
                    setSheetPosition(index)
                }

                override fun onAnimationCancel(p0: Animator) {}
                override fun onAnimationRepeat(p0: Animator) {}
            })
            start()
        }
    }

    private fun applyCurrentSnapHeight(animator: ValueAnimator) {
        val height = animator.animatedValue as Int
        setSheetHeight(height)
    }

    /**
     * Without a FULL snap the toolbar stays hidden and fullscreen is false. Otherwise alpha rises
     * from 0 at toolbarFadeArea's height to 1 at fullSheetArea's height, and fullscreen is
     * reported once the sheet reaches that height.
     */
    private fun updateToolbarAlpha(currentHeight: Int) {
        if (!hasFull) {
            binding.toolbarArea.visibility = View.INVISIBLE
            toolbarAlphaFlow.value = 0f
            viewModel.emitFullscreen(false)
            return
        }
        val startFade = getToolbarFadeStartHeight()
        val endFade = getMaxSheetHeight()

        when {
            currentHeight < startFade -> {
                binding.toolbarArea.visibility = View.INVISIBLE
                toolbarAlphaFlow.value = 0f
            }

            else -> {
                binding.toolbarArea.visibility = View.VISIBLE
                val alpha = computeProgress(currentHeight, startFade, endFade)
                binding.toolbarArea.alpha = alpha
                toolbarAlphaFlow.value = alpha
            }
        }
        viewModel.emitFullscreen(currentHeight >= endFade)
    }

    /**
     * With middle 300 and large 600, a height of 450 gives visibility 0.5, so the controls are at
     * half alpha and the info button margin sits halfway between the min and max paddings; at 600
     * or more the zoom buttons turn invisible.
     */
    private fun updateMapControlsAlpha(currentHeight: Int) {
        val hideThreshold = infoButtonStartPadding
        val shouldHide = currentHeight >= hideThreshold
        val visibility = if (shouldHide) View.INVISIBLE else View.VISIBLE
        binding.zoomInButton.visibility = visibility
        binding.zoomOutButton.visibility = visibility

        val fadeRange = toolbarStartHeight to hideThreshold
        val progress = computeProgress(currentHeight, fadeRange.first, fadeRange.second)
        val visibilityProgress = 1 - progress

        // Update the button bottom margin until the zoom controls fully hide.
        val padding = infoButtonMinPadding + ((infoButtonMaxPadding - infoButtonMinPadding) * visibilityProgress)
        binding.infoButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = padding.roundToInt()
        }

        binding.mapControlArea.alpha = visibilityProgress
        binding.zoomOutButton.alpha = visibilityProgress
        binding.zoomInButton.alpha = visibilityProgress
    }

    /**
     * Gives the clamped linear position of value between start and end, from 0 to 1; an empty or
     * reversed range gives 0.
     */
    private fun computeProgress(value: Int, start: Int, end: Int): Float {
        if (end <= start) return 0f
        val clamped = value.coerceIn(start, end)
        return (clamped - start).toFloat() / (end - start).toFloat()
    }

    /**
     * Installs a controller's snap list and default height. The list must not be empty, since
     * first() throws otherwise, and the snap lookups treat it as ascending. When idle, the sheet
     * moves to the new list's nearest snap at once; during a drag or animation the new list takes
     * effect on the next release.
     */
    private fun setHeightSupplier(size: SheetHeight, snaps: List<SheetHeight>) {
        collapse = heightListMap[size]!!
        attachSnaps = snaps
        maxSheetHeightSnaps = snaps.map { heightListMap[it]!! }
        minSnapSupplier = maxSheetHeightSnaps.first()
        maxSnapSupplier = maxSheetHeightSnaps.last()
        hasFull = snaps.contains(SheetHeight.FULL)
        val state = bottomSheetStateFlow.value
        if (state == STATE_IDLE) {
            val current = binding.actionSheetHeight.layoutParams as? ViewGroup.MarginLayoutParams
            val (index, nearest) = findNearestAttachSnap(current?.bottomMargin ?: 0)
            setSheetHeight(nearest)
            setSheetPosition(index)
        }
    }

    /**
     * Each branch changes the layout only when the current height shows the other mode, so
     * repeated calls on the same side of minHeight request no layout.
     */
    private fun updateBottomSheetBehavior(topPadding: Int, minHeight: Int) {
        when {
            topPadding >= minHeight -> {
                // Let the sheet stretch between its constraints once it is tall enough.
                val layoutParams = binding.actionSheet.layoutParams
                if (layoutParams.height != 0) {
                    binding.actionSheet.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        height = 0
                        topToTop = R.id.action_sheet_height
                    }
                }
            }

            else -> {
                // Pin the bottom sheet to the minimum height while it is shorter than that.
                val layoutParams = binding.actionSheet.layoutParams
                if (layoutParams.height == 0) {
                    binding.actionSheet.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        height = minHeight
                        topToTop = ConstraintLayout.LayoutParams.UNSET
                    }
                }
            }
        }
    }

    /**
     * Snapshot sent to controllers: a state constant, the snap index, and the offset toward the
     * next snap.
     */
    data class MotionData(val state: Int, val position: Int, val offset: Float) {
        val isIdle: Boolean
            get() = state == STATE_IDLE
    }

    companion object {

        /**
         * Time to travel the whole snap range; shorter moves get a proportional share.
         */
        private const val ANIMATION_DURATION_MS: Long = 200L

        /**
         * Only STATE_IDLE lets setHeightSupplier resnap the sheet and makes MotionData.isIdle
         * true.
         */
        private const val STATE_IDLE = 0
        private const val STATE_DRAGGING = 1
        private const val STATE_SETTLING = 2

    }
}
