/*
 * Shows a three-page radar tutorial as a full-screen overlay added to the activity's decor view,
 * darkening the screen with a scrim that has a rounded hole over the part being explained. start()
 * fades the overlay in and widens the hole from the centre of the page-1 area; when that animation
 * ends, the content views slide in and the page-1 buttons are wired. showPage swaps texts, the
 * page animation and button handlers, then moves the hole from its current bounds to the page's
 * target rect, which onLayout refreshes from placeholder views. dispatchDraw paints the scrim
 * through a reused offscreen bitmap before the children, and dismiss detaches the overlay and
 * calls setFinishedTutorial on the view model.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.tutorial

import jp.co.weltalin.android.weather.feature.common.ui.ThemeUtils
import jp.co.weltalin.android.weather.feature.radar.impl.tutorial.RadarTutorialBinding

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.common.R as CommonR
import jp.co.weltalin.android.weather.feature.log.radar.RadarLogger
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.common.ui.MathUtils

/**
 * Created only in code through start(), because the constructor takes a FragmentActivity and a
 * height instead of the standard view constructor arguments.
 */
@SuppressLint("ViewConstructor")
internal class RadarTutorialView(activity: FragmentActivity, modeSwitchHeight: Int) : ConstraintLayout(activity) {
    /**
     * Each page carries the string resource that showPage puts into the page indicator.
     */
    private enum class Page constructor(@StringRes val indicatorText: Int) {
        PAGE1(R.string.radar_tutorial_page1_indicator),
        PAGE2(R.string.radar_tutorial_page2_indicator),
        PAGE3(R.string.radar_tutorial_page3_indicator),
    }

    companion object {
        /**
         * The overlay is added to the decor view before the insets are applied and start() runs,
         * so it sits above the activity's content. The coroutine is bound to the activity's
         * lifecycle scope; first suspends until a mode other than RAIN is requested.
         */
        fun start(
            activity: FragmentActivity,
            systemWindowInsets: Insets,
            modeSwitchHeight: Int,
        ) {
            val radarTutorialView = RadarTutorialView(activity, modeSwitchHeight)
            val decorView = activity.window.decorView as ViewGroup
            decorView.addView(radarTutorialView)
            // The window dim is zeroed, so only the scrim drawn by this view darkens the screen.
            activity.window.setDimAmount(0F)
            radarTutorialView.setSystemWindowInsets(systemWindowInsets)
            radarTutorialView.start()
            val viewModel = activity.viewModels<RadarViewModel>().value
            // Close the tutorial as soon as the radar leaves the rain mode.
            activity.lifecycleScope.launch {
                viewModel.modeRequests().first {
                    it != RadarMode.RAIN
                }
                radarTutorialView.dismiss()
            }
        }
        /**
         * Runs when the intro widening animation finishes and reveals the tutorial content.
         */
        private fun RadarTutorialView.onIntroAnimationEnd() {
            animateInViews()
        }

        @SuppressLint("SetTextI18n")
        private fun RadarTutorialView.showPage(page: Page) {
            // AutoTransition captures the current state of this view group, so the text and
            // visibility changes below are animated rather than applied at once.
            TransitionManager.beginDelayedTransition(this, AutoTransition())
            binding.animationView.cancelAnimation()
            when (page) {
                Page.PAGE1 -> {
                    binding.titleText.setText(R.string.radar_tutorial_page1_title)
                    binding.descriptionText.setText(R.string.radar_tutorial_page1_description)
                    binding.nextButton.setOnClickListener {
                        showPage(Page.PAGE2)
                        logger.tutorialLogger.logTutorial1Next()
                    }
                    binding.closeButton.setOnClickListener {
                        dismiss()
                        logger.tutorialLogger.logTutorial1Close()
                    }
                    binding.animationView.setAnimation(R.raw.radar_tutorial_page1)
                    binding.previousButton.setVisibility(INVISIBLE)
                    binding.nextButton.setVisibility(VISIBLE)
                    binding.completeButton.setVisibility(INVISIBLE)
                    // The start bounds are copied, because animateHighlight writes into
                    // highlightRect on every frame; passing it directly would make the start point
                    // move while the animation runs.
                    animateHighlight(RectF(highlightRect), page1Rect)
                    logger.tutorialLogger.logTutorial1Pair()
                }
                Page.PAGE2 -> {
                    binding.titleText.setText(R.string.radar_tutorial_page2_title)
                    binding.descriptionText.setText(R.string.radar_tutorial_page2_description)
                    binding.previousButton.setOnClickListener {
                        showPage(Page.PAGE1)
                        logger.tutorialLogger.logTutorial2Back()
                    }
                    binding.nextButton.setOnClickListener {
                        showPage(Page.PAGE3)
                        logger.tutorialLogger.logTutorial2Next()
                    }
                    binding.closeButton.setOnClickListener {
                        dismiss()
                        logger.tutorialLogger.logTutorial2Close()
                    }
                    binding.animationView.setAnimation(R.raw.radar_tutorial_page2)
                    binding.previousButton.setVisibility(VISIBLE)
                    binding.nextButton.setVisibility(VISIBLE)
                    binding.completeButton.setVisibility(INVISIBLE)
                    animateHighlight(RectF(highlightRect), page2Rect)
                    logger.tutorialLogger.logTutorial2All()
                }
                Page.PAGE3 -> {
                    binding.titleText.setText(R.string.radar_tutorial_page3_title)
                    binding.descriptionText.setText(R.string.radar_tutorial_page3_description)
                    binding.previousButton.setOnClickListener {
                        showPage(Page.PAGE2)
                        logger.tutorialLogger.logTutorial3Back()
                    }
                    binding.completeButton.setOnClickListener {
                        dismiss()
                        logger.tutorialLogger.logTutorial3Next()
                    }
                    binding.closeButton.setOnClickListener {
                        dismiss()
                        logger.tutorialLogger.logTutorial3Close()
                    }
                    binding.animationView.setAnimation(R.raw.radar_tutorial_page3)
                    binding.previousButton.setVisibility(VISIBLE)
                    binding.nextButton.setVisibility(INVISIBLE)
                    binding.completeButton.setVisibility(VISIBLE)
                    animateHighlight(RectF(highlightRect), page3Rect)
                    logger.tutorialLogger.logTutorial3All()
                }
            }
            // The indicator text and playback are applied after the when block, so every page ends
            // with the same two steps.
            binding.pageIndicator.setText(page.indicatorText)
            binding.animationView.playAnimation()
        }
    }

    /**
     * Inflating with this view as parent puts the tutorial layout inside the overlay.
     */
    private val binding = RadarTutorialBinding.inflate(activity.layoutInflater, this)
    private val logger by activity.viewModels<RadarLogger>()
    private val viewModel by activity.viewModels<RadarViewModel>()
    /**
     * Views hidden in init and slid in by animateInViews. The previous and complete buttons are
     * not listed, so only showPage changes their visibility.
     */
    private val targetViews = listOf(
        binding.contentBackground,
        binding.animationView,
        binding.closeButton,
        binding.descriptionText,
        binding.titleText,
        binding.pageIndicator,
        binding.nextButton,
    )
    /**
     * Distance each target view starts below its final position before sliding up.
     */
    private val translationOffset = resources.getDimension(R.dimen.radar_tutorial_translation_y)
    /**
     * Extra height added only to the page-3 highlight.
     */
    private val bottomPadding = resources.getDimension(R.dimen.radar_tutorial_highlight_bottom_margin)
    private val cornerRadius = resources.getDimension(R.dimen.radar_tutorial_highlight_corner_radius)
    private val scrimColor = ThemeUtils.getColor(context, CommonR.attr.colorTutorialScrim)
    private val bitmapPaint = Paint()
    private val highlightRect = RectF()
    private val page1Rect = RectF()
    private val page2Rect = RectF()
    private val page3Rect = RectF()
    /**
     * CLEAR mode turns the covered pixels transparent, so the paint colour has no effect on the
     * result.
     */
    private val clearPaint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Offscreen bitmap and its canvas, both null until the first draw with a positive size and
     * replaced whenever the size changes.
     */
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private var introShown = false

    /**
     * The overlay starts fully transparent so start() can fade it in. The cast assumes the mode
     * switch area sits directly in this ConstraintLayout.
     */
    init {
        alpha = 0F
        setBackgroundColor(Color.TRANSPARENT)
        targetViews.forEach { view ->
            view.visibility = INVISIBLE
        }
        binding.modeSwitchArea.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                height = modeSwitchHeight
            }
        }
    }

    /**
     * The safe cast makes removal a no-op when the view is already detached, but
     * setFinishedTutorial is still called on every invocation.
     */
    private fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        viewModel.setFinishedTutorial()
    }

    /**
     * Interpolates each edge separately between the two rects, using the animator's default
     * duration and interpolator.
     */
    private fun animateHighlight(from: RectF, to: RectF) {
        ValueAnimator.ofFloat(0F, 1F).apply {
            addUpdateListener { animator ->
                val fraction = animator.animatedValue as Float
                highlightRect.set(
                    MathUtils.lerp(from.left, to.left, fraction),
                    MathUtils.lerp(from.top, to.top, fraction),
                    MathUtils.lerp(from.right, to.right, fraction),
                    MathUtils.lerp(from.bottom, to.bottom, fraction),
                )
                // dispatchDraw reads highlightRect, so every frame has to trigger a redraw.
                invalidate()
            }
            start()
        }
    }

    /**
     * Each target starts at alpha 0, offset by translationOffset, and animates to full opacity at
     * its layout position. The page-1 listeners are set here, because showPage is not called for
     * the first page.
     */
    private fun animateInViews() {
        targetViews.forEach { view ->
            view.visibility = VISIBLE
            view.alpha = 0F
            view.translationY = translationOffset
            view.animate()
                .alpha(1F)
                .translationY(0F)
                .start()
        }
        binding.animationView.playAnimation()
        introShown = true
        logger.tutorialLogger.logTutorial1Pair()
        binding.closeButton.setOnClickListener {
            dismiss()
            logger.tutorialLogger.logTutorial1Close()
        }
        binding.nextButton.setOnClickListener {
            showPage(Page.PAGE2)
            logger.tutorialLogger.logTutorial1Next()
        }
    }

    /**
     * Zero-sized canvases are skipped, because Bitmap.createBitmap rejects a width or height of
     * zero.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (canvas.width <= 0 || canvas.height <= 0) {
            return
        }
        // With no bitmap yet, the null width never equals the canvas width, so the first valid
        // draw allocates it; later draws reuse it until the size changes.
        if (this.bitmap?.width != canvas.width || this.bitmap?.height != canvas.height) {
            val bitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
            this.canvas = Canvas(bitmap)
            this.bitmap = bitmap
        }
        // The scrim is drawn before super.dispatchDraw, so the child views appear on top of it.
        drawScrim(canvas)
        super.dispatchDraw(canvas)
    }

    // Fills the offscreen bitmap with the scrim and cuts the highlighted area out of it.
    private fun drawScrim(canvas: Canvas) {
        val bitmap = this.bitmap ?: return
        val bitmapCanvas = this.canvas ?: return
        // SRC overwrites every pixel, including the hole left by the previous frame, so an old
        // cut-out never lingers.
        bitmapCanvas.drawColor(scrimColor, PorterDuff.Mode.SRC)
        // Cutting on the offscreen bitmap instead of the view's canvas confines the hole to the
        // scrim layer.
        bitmapCanvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, clearPaint)
        // The finished scrim layer is copied onto the view's canvas at the origin, covering the
        // whole view.
        canvas.drawBitmap(bitmap, 0F, 0F, bitmapPaint)
    }

    /**
     * The overlay fades in while a second animator, delayed 200 ms and decelerating, widens the
     * hole around the page-1 centre. Top and bottom stay fixed. For example, with page1Rect 400
     * wide and fraction 0.5, halfWidth is 100, so the hole spans centre ±100, half the final
     * width.
     */
    fun start() {
        animate()
            .alpha(1F)
            .start()
        ValueAnimator.ofFloat(0F, 1F).apply {
            startDelay = 200L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val fraction = it.animatedValue as Float
                val centerX = page1Rect.centerX()
                val halfWidth = page1Rect.width() * fraction / 2
                highlightRect.set(
                    centerX - halfWidth,
                    page1Rect.top,
                    centerX + halfWidth,
                    page1Rect.bottom,
                )
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                // Ending the intro animation triggers onIntroAnimationEnd, which reveals the
                // tutorial content.
                override fun onAnimationEnd(animator: Animator) {
                    onIntroAnimationEnd()
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })
            start()
        }
    }

    /**
     * The target rects are rebuilt on every layout from the placeholder views' left, top, right
     * and bottom. highlightRect itself changes only when an animation runs.
     */
    override fun onLayout(change: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(change, left, top, right, bottom)
        binding.page1HighlightArea.let { view ->
            page1Rect.set(
                view.left.toFloat(),
                view.top.toFloat(),
                view.right.toFloat(),
                view.bottom.toFloat(),
            )
        }
        binding.page2HighlightArea.let { view ->
            page2Rect.set(
                view.left.toFloat(),
                view.top.toFloat(),
                view.right.toFloat(),
                view.bottom.toFloat(),
            )
        }
        // Only page 3 adds bottomPadding. For example, a bottom of 800 with a padding of 24 gives
        // 824.
        binding.page3HighlightArea.let { view ->
            page3Rect.set(
                view.left.toFloat(),
                view.top.toFloat(),
                view.right.toFloat(),
                view.bottom.toFloat() + bottomPadding,
            )
        }
    }

    /**
     * Every touch that reaches the overlay is consumed, so nothing below it receives input. Child
     * buttons still get their clicks first through normal dispatch.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

    /**
     * Left, right and bottom padding come from the insets, while the existing top padding is kept.
     */
    fun setSystemWindowInsets(systemWindowInsets: Insets) {
        setPadding(systemWindowInsets.left, paddingTop, systemWindowInsets.right, systemWindowInsets.bottom)
    }
}
