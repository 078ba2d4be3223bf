/*
 * Builds and drives a voice-input overlay. The constructor inflates a layout without attaching it,
 * and show() adds it straight to the WindowManager using parameters copied from the BeatConfig,
 * locking the screen orientation until removeFromWindow restores it. showAt or showDefault open
 * the overlay with a circular or fade reveal, setVolume feeds curved, clamped levels to the
 * BeatingView, and onResultShown switches to the result controls and lays out randomly picked hint
 * rows. Clicks, the back key and outside touches go to listeners that default to no-op objects.
 * saveState and restoreState carry text, visibilities, hints and the config through a Bundle under
 * fixed keys.
 */
package jp.co.weltalin.android.voice.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import jp.co.weltalin.android.voice.ui.internal.view.BeatingView
import jp.co.weltalin.android.voice.ui.internal.view.RevealAnimationLayout
import jp.co.weltalin.android.voice.ui.karaoke.KaraokeHint
import jp.co.weltalin.android.voice.ui.karaoke.KaraokeHintViewModel
import jp.co.weltalin.android.voice.ui.internal.util.RangeUtils
import jp.co.weltalin.android.voice.ui.internal.util.DrawableTintUtil
import jp.co.weltalin.android.voice.ui.internal.util.OrientationLocker
import jp.co.weltalin.android.voice.ui.internal.util.OutsideTouchHandler
import jp.co.weltalin.android.voice.ui.internal.util.ViewMarginHelper
import jp.co.weltalin.android.voice.ui.internal.view.AnimationEndCallback
import jp.co.weltalin.android.voice.ui.internal.view.BackButtonView
import jp.co.weltalin.android.voice.ui.internal.view.IconPulser
import java.util.Random
import kotlin.math.pow

/**
 * Holds one overlay view tree for one activity. isShowing is true exactly while rootView has a
 * parent, and show and removeFromWindow use that as their guard so the tree is never added or
 * removed twice.
 */
internal class VoiceViewHolder(mActivity: Activity, mConfig: BeatConfig) {
    private val activity: Activity = mActivity
    /**
     * A var because restoreConfig may replace it with the parcelled copy from a saved Bundle. The
     * hint and karaoke rows were created in init from the constructor's config, so their counts
     * keep the original values.
     */
    private var config: BeatConfig = mConfig

    private val rootView: ViewGroup
    private val revealLayout: RevealAnimationLayout
    private val resultText: TextView
    private val beatingView: BeatingView
    /**
     * The cast to a nullable type lets the layout lack this scroll view, so every use goes through
     * a safe call.
     */
    private val suggestionScroll: HorizontalScrollView?
    private val karaokeScroll: ScrollView?
    private val suggestionContainer: LinearLayout
    private val karaokeContainer: LinearLayout
    private val startButton: View
    private val startIcon: ImageView
    private val keyboardButton: ImageView
    private val helpButton: ImageView
    private val settingsButton: ImageView
    private val messageView: TextView
    private val closeButton: ImageView
    /**
     * Starting translationY in pixels for slideInView; views animate from this offset up to 0.
     */
    private val slideOffset: Float
    private val windowManager: WindowManager
    /**
     * One row per configured slot (hintCount + extraHintCount at construction). Rows are created
     * once and re-attached to suggestionContainer on each showSuggestions.
     */
    private val hintViews: MutableList<KaraokeItem>
    private val karaokeViews: MutableList<KaraokeLine>
    private val iconPulser: IconPulser
    private val outsideTouchHandler: OutsideTouchHandler

    /**
     * Orientation the activity requested before show locked it; written in show and restored in
     * removeFromWindow.
     */
    private var originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    /**
     * Pools filled by setHintStrings and setExtraHintStrings. updateHintViews draws from copies,
     * so picking never shrinks these lists.
     */
    private val hintStrings: MutableList<String> = ArrayList()
    private val extraHintStrings: MutableList<String> = ArrayList()
    private val random = Random()
    /**
     * Listeners start as shared no-op objects, and the setters map null back to them, so call
     * sites never need a null check.
     */
    private var uiListener: UiListener = emptyUiListener
    private var lifecycleListener: LifecycleListener = emptyLifecycleListener
    private var backListener: BackListener = emptyBackListener
    /**
     * Non-null only between addBackView and removeBackView. handleBackPress checks it to decide
     * whether back closes this view or dismisses the overlay.
     */
    private var backView: BackButtonView? = null
    private var karaokeHintViewModel: KaraokeHintViewModel? = null

    init {
        // decorView only supplies layout params for inflation; attachToRoot is false, so the tree
        // is attached later by show through the WindowManager.
        val decorView = mActivity.window.decorView as ViewGroup
        rootView = mActivity.layoutInflater.inflate(R.layout.voice_ui, decorView, false) as ViewGroup
        revealLayout = rootView.findViewById(R.id.voice_ui_root) as RevealAnimationLayout
        resultText = rootView.findViewById(R.id.voice_ui_result_text) as TextView
        beatingView = rootView.findViewById(R.id.voice_ui_beating_view) as BeatingView
        suggestionScroll = rootView.findViewById(R.id.voice_ui_suggestion_scroll) as HorizontalScrollView?
        karaokeScroll = rootView.findViewById(R.id.voice_ui_karaoke_scroll) as ScrollView?
        suggestionContainer = rootView.findViewById(R.id.voice_ui_suggestion_container) as LinearLayout
        karaokeContainer = rootView.findViewById(R.id.voice_ui_karaoke_container) as LinearLayout
        startButton = rootView.findViewById(R.id.voice_ui_start_button)
        startIcon = rootView.findViewById(R.id.voice_ui_start_button_icon) as ImageView
        keyboardButton = rootView.findViewById(R.id.voice_ui_keyboard_button) as ImageView
        helpButton = rootView.findViewById(R.id.voice_ui_help_button) as ImageView
        settingsButton = rootView.findViewById(R.id.voice_ui_settings_button) as ImageView
        messageView = rootView.findViewById(R.id.voice_ui_message) as TextView
        closeButton = rootView.findViewById(R.id.voice_ui_close_button) as ImageView

        // Each handler reads uiListener at click time, so a listener set after construction still
        // receives the clicks.
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uiListener.onClosePressed()
            }
        })
        beatingView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uiListener.onBeatingPressed()
            }
        })
        startButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uiListener.onStartPressed()
            }
        })
        helpButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uiListener.onHelpPressed()
            }
        })
        settingsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uiListener.onSettingsPressed()
            }
        })
        keyboardButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                uiListener.onKeyboardPressed()
            }
        })
        // The lists must exist before inflateSuggestions and inflateKaraokeViews fill them. Both
        // methods read activity and config, which are already assigned above.
        hintViews = ArrayList()
        karaokeViews = ArrayList()
        inflateSuggestions()
        inflateKaraokeViews()
        slideOffset = mActivity.resources.getDimension(R.dimen.voice_ui_item_offset)
        windowManager = mActivity.windowManager
        iconPulser = IconPulser(mActivity)

        // Focusable in touch mode so the root can hold focus and get the back key through its
        // OnKeyListener.
        rootView.setFocusableInTouchMode(true)
        rootView.requestFocus()
        rootView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only ACTION_UP of back triggers handling, so one press runs handleBackPress
                // once. Returning true consumes every key, including the back ACTION_DOWN.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    handleBackPress()
                }
                return true
            }
        })
        // Touches outside the root take the same path as the back key. The handler is enabled in
        // show and disabled in removeFromWindow.
        outsideTouchHandler = OutsideTouchHandler(rootView) { handleBackPress() }
    }

    private fun hideKaraokeViews() {
        for (karaokeItem in karaokeViews) {
            karaokeItem.rootView.visibility = View.INVISIBLE
        }
    }

    /**
     * Creates the back button overlay. Its own click runs removeBackView, the same path the back
     * key takes while it is showing.
     */
    private fun createBackView(context: Context, config: BeatConfig): BackButtonView {
        val view =
            BackButtonView(context, config)
        view.setOnBackButtonClickListener(object : BackButtonView.OnBackButtonClickListener {
            override fun onBackButtonClick(view: BackButtonView) {
                removeBackView()
            }
        })

        val elevation = startButton.elevation
        view.setElevation(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                elevation,
                context.resources.displayMetrics
            )
        )
        return view
    }

    /**
     * Returns early when no back view exists, so a repeated click or key does nothing. Otherwise
     * it unregisters the token, detaches the view and clears the field before it notifies
     * backListener.
     */
    private fun removeBackView() {
        val oldView = backView ?: return
        config.unregisterBackButton(oldView.token)
        rootView.removeView(oldView)
        backView = null
        backListener.onBackPressed()
    }

    /**
     * Fills the first hintCount rows with the example icon and hintStrings text, and the following
     * rows with the hint icon and extraHintStrings text. Example: config.hintCount 3 with 5
     * strings and config.extraHintCount 2 with 1 extra string gives hintCount 3 and total 4. Rows
     * 0–2 become examples, row 3 gets the single extra string, and row 4 is left untouched.
     */
    private fun updateHintViews() {
        val hintCount = hintCount()
        val totalHintCount = totalHintCount()
        val remainingHints: MutableList<String> =
            ArrayList(hintStrings)
        val remainingExtraHints: MutableList<String> =
            ArrayList(extraHintStrings)

        for (i in 0 until totalHintCount) {
            val item = hintViews[i]
            if (i < hintCount) {
                item.iconView.setImageResource(R.drawable.voice_ui_example_icon)
                item.textView.text = pickHint(remainingHints)
            } else {
                item.iconView.setImageResource(R.drawable.voice_ui_hint_icon)
                item.textView.text = pickHint(remainingExtraHints)
            }
        }
    }

    private fun bindKaraokeHint(karaokeHintViewModel: KaraokeHintViewModel) {
    }

    // Compresses the normalized volume with a 0.7 exponent.
    private fun volumeCurve(value: Float): Float {
        // Example: 0.25 becomes about 0.38, so quiet input is lifted more than loud input. 0 and 1
        // map to themselves.
        return value.toDouble().pow(0.7).toFloat()
    }

    /**
     * True when the hint differs from the config's default hint or any text is present.
     * TextUtils.equals treats two nulls as equal, and isEmpty treats null as empty.
     */
    private fun hasResultText(): Boolean {
        return !TextUtils.equals(resultText.hint, config.getDefaultHint(activity)) ||
                !TextUtils.isEmpty(
                    resultText.text
                )
    }

    private fun isKaraokeMode(): Boolean {
        return false
    }

    private fun <T> lastItemOrNull(list: List<T>): T? {
        return if (list.isEmpty()) null else list[list.size - 1]
    }

    /**
     * With a back view open, back only closes it. Otherwise the overlay reports dismissal and
     * drops the key listener, so later keys no longer reach this handler.
     */
    private fun handleBackPress() {
        if (backView != null) {
            removeBackView()
        } else {
            uiListener.onDismissed()
            rootView.setOnKeyListener(null)
        }
    }

    /**
     * Removes and returns a random entry so rows don't repeat, but the last remaining entry is
     * returned without removal. The list must not be empty. Callers bound the row counts by the
     * pool sizes, so n picks from n strings still gives n distinct strings.
     */
    private fun pickHint(strings: MutableList<String>): String {
        if (strings.size == 1) {
            return strings[0]
        }
        return strings.removeAt(random.nextInt(strings.size))
    }

    /**
     * Undoes show in reverse order: it disables outside touch, removes the view synchronously,
     * restores the orientation and then reports onHidden. It does nothing when the view is not
     * attached.
     */
    private fun removeFromWindow() {
        if (isShowing()) {
            outsideTouchHandler.disable()
            windowManager.removeViewImmediate(rootView)
            activity.requestedOrientation = originalOrientation
            lifecycleListener.onHidden()
        }
    }

    /**
     * Returns to the listening layout: idle text style, the mic in the beating view, and the
     * result controls and all rows invisible. helpButton is set visible only when help is enabled;
     * otherwise it keeps its current visibility.
     */
    private fun resetViews() {
        config.applyIdleStyle(resultText)
        resultText.text = ""

        beatingView.resetToMic()
        beatingView.setVisibility(View.VISIBLE)
        startButton.visibility = View.INVISIBLE
        keyboardButton.visibility = View.INVISIBLE

        if (config.isHelpEnabled) {
            helpButton.setVisibility(View.VISIBLE)
        }

        settingsButton.visibility = View.INVISIBLE
        messageView.visibility = View.INVISIBLE

        for (item in hintViews) {
            item.rootView.visibility = View.INVISIBLE
        }
        for (karaokeItem in karaokeViews) {
            karaokeItem.rootView.visibility = View.INVISIBLE
        }
    }

    /**
     * Keeps the current config when the Bundle has none under KEY_CONFIG.
     */
    private fun restoreConfig(state: Bundle) {
        val restoredConfig =
            state.getParcelable<BeatConfig>("KEY_CONFIG")
        if (restoredConfig != null) {
            config = restoredConfig
        }
    }

    /**
     * Restores only when the saved rows were visible and the saved array length matches the
     * current totalHintCount, which depends on the current pools and config. On a mismatch the
     * rows stay hidden. Saved rows below KEY_EXAMPLE_COUNT get the example icon.
     */
    private fun restoreHints(state: Bundle) {
        if (!state.getBoolean("KEY_HINT_ENABLED")) {
            return
        }
        val hintCount = state.getInt("KEY_EXAMPLE_COUNT")
        val hints = state.getStringArray("KEY_HINTS")
        if (hints == null || hints.size != totalHintCount()) {
            return
        }

        val totalHintCount = totalHintCount()
        for (i in 0 until totalHintCount) {
            val item = hintViews[i]
            item.rootView.visibility = View.VISIBLE
            item.iconView.setImageResource(if (i < hintCount) R.drawable.voice_ui_example_icon else R.drawable.voice_ui_hint_icon)
            item.textView.text = hints[i]
        }
    }

    private fun setVisibleFlag(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Inflates every slot up front without attaching it. A click reports the row's text as read at
     * click time, so a refilled row reports its new text.
     */
    private fun inflateSuggestions() {
        val inflater = activity.layoutInflater
        val count = config.hintCount + config.extraHintCount

        for (i in 0 until count) {
            val view = inflater.inflate(R.layout.voice_ui_hint_item, suggestionContainer, false)
            val item = KaraokeItem(view)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    uiListener.onTextSelected(item.text)
                }
            })
            hintViews.add(item)
        }
    }

    /**
     * Inflates the configured number of karaoke lines unattached; showSuggestions adds them to
     * karaokeContainer.
     */
    private fun inflateKaraokeViews() {
        val inflater = activity.layoutInflater
        val count = config.karaokeItemCount

        for (i in 0 until count) {
            val view = inflater.inflate(R.layout.voice_ui_karaoke_item, karaokeContainer, false)
            val item = KaraokeLine(view)
            karaokeViews.add(item)
        }
    }

    /**
     * Shared by prepareForResult and startListening after each applies its own text style. It
     * hides the rows, clears the result text, slides it in with no delay and shows the result
     * controls.
     */
    private fun resetToIdle() {
        hideHints()
        hideKaraokeViews()
        resultText.text = ""
        slideInView(resultText, 0L)
        showResultViews()

        if (config.isBeatingEnabled) {
            iconPulser.startPulse(startIcon)
            iconPulser.stopPulse(startIcon)
        }
    }

    /**
     * Rebuilds the suggestion area. Both scroll views are reset to the start and hidden, and both
     * containers are emptied before rows are re-added. addView throws if a child already has a
     * parent, so the removal must come first.
     */
    fun showSuggestions() {
        suggestionScroll?.scrollTo(0, 0)
        suggestionScroll?.visibility = View.GONE
        karaokeScroll?.scrollTo(0, 0)
        karaokeScroll?.visibility = View.GONE

        val hasResultText = hasResultText()
        // When a result or a non-default hint is present, the text switches to suggestion style
        // and is cleared so the rows take its place.
        if (hasResultText) {
            config.applySuggestionStyle(resultText)
            resultText.text = ""
            slideInView(resultText, 0L)
        }

        suggestionContainer.removeAllViews()
        suggestionContainer.visibility = View.GONE
        karaokeContainer.removeAllViews()
        karaokeContainer.visibility = View.GONE

        if (isKaraokeMode()) {
            karaokeScroll?.visibility = View.VISIBLE
            karaokeContainer.visibility = View.VISIBLE
            for (karaokeItem in karaokeViews) {
                karaokeContainer.addView(karaokeItem.rootView)
            }
            onLayoutReady()
            return
        }

        suggestionScroll?.visibility = View.VISIBLE
        suggestionContainer.visibility = View.VISIBLE
        for (item in hintViews) {
            suggestionContainer.addView(item.rootView)
        }

        // Only the last row gets the extra top margin, sized by the same dimension as the slide
        // offset but rounded to whole pixels.
        val lastItem = lastItemOrNull(hintViews)
        if (lastItem != null) {
            val topMargin = activity.resources.getDimensionPixelSize(R.dimen.voice_ui_item_offset)
            ViewMarginHelper.setTopMargin(lastItem.rootView, topMargin)
        }
        animateHintViews()
    }

    private fun refreshIfHasResult() {
        if (hasResultText()) {
            showSuggestions()
        }
    }

    /**
     * Staggers the rows: rows 0, 1 and 2 start after 100, 200 and 300 ms, and each slides for 300
     * ms. Rows at or beyond totalHintCount keep their current visibility.
     */
    private fun animateHintViews() {
        updateHintViews()
        var delay = 0L
        val count = totalHintCount()
        for (i in 0 until count) {
            val item = hintViews[i]
            item.rootView.visibility = View.VISIBLE
            delay += 100L
            slideInView(item.rootView, delay)
        }
    }

    private fun onLayoutReady() {
    }

    /**
     * Adds the view with a fresh LayoutParams copied from config.windowLayoutParams, so the
     * WindowManager is given this new object. applyConfig runs after attaching, so the styles
     * follow the config in effect at show time.
     */
    private fun show() {
        if (!isShowing()) {
            val layoutParams =
                WindowManager.LayoutParams()
            layoutParams.copyFrom(config.windowLayoutParams)
            windowManager.addView(rootView, layoutParams)
            outsideTouchHandler.enable()
            // Records the orientation before locking it, so removeFromWindow can restore it.
            originalOrientation = activity.requestedOrientation
            OrientationLocker.lock(activity)
            applyConfig()
            lifecycleListener.onShown()
        }
    }

    /**
     * When settings is enabled it takes the place of help: help is hidden and settings is shown.
     * When neither is enabled, help keeps its current visibility.
     */
    private fun showResultViews() {
        beatingView.setVisibility(View.INVISIBLE)
        startButton.visibility = View.VISIBLE

        if (config.isKeyboardEnabled) {
            keyboardButton.visibility = View.VISIBLE
        }

        if (config.isSettingsEnabled) {
            helpButton.visibility = View.INVISIBLE
            settingsButton.visibility = View.VISIBLE
        } else if (config.isHelpEnabled) {
            helpButton.visibility = View.VISIBLE
        }

        messageView.visibility = View.VISIBLE
        fadeIn(messageView)
    }

    /**
     * The start button and each row background are cast to GradientDrawable, so the layouts must
     * give them shape backgrounds or the cast throws ClassCastException.
     */
    private fun applyConfig() {
        beatingView.setConfig(config)
        rootView.setBackgroundColor(config.backgroundColor)

        DrawableTintUtil.tint(startIcon.drawable, config.startIconTint)
        DrawableTintUtil.tint(closeButton.drawable, config.iconTint)
        DrawableTintUtil.tint(helpButton.drawable, config.iconTint)
        DrawableTintUtil.tint(settingsButton.drawable, config.iconTint)
        DrawableTintUtil.tint(keyboardButton.drawable, config.iconTint)

        resultText.setHintTextColor(config.hintTextColor)
        resultText.setTextColor(config.textColor)
        // config.textSize is applied as dp, so it does not follow the user's font scale.
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.textSize)
        resultText.setGravity(config.gravity)
        messageView.setTextColor(config.messageTextColor)

        val buttonBackground =
            startButton.background as GradientDrawable
        buttonBackground.setColor(config.startButtonColor)

        for (item in hintViews) {
            val background =
                item.rootView.background as GradientDrawable
            background.setColor(config.hintItemBackgroundColor)
            item.textView.setTextColor(config.hintItemTextColor)
            item.iconView.setColorFilter(config.hintItemIconTint)
        }
    }

    private fun fadeIn(view: View) {
        view.alpha = 0.0f
        view.animate().alpha(1.0f).setDuration(300L).start()
    }

    /**
     * The rows actually filled never exceed the configured slots or the number of strings. For
     * example, 3 slots with 2 strings gives 2.
     */
    private fun hintCount(): Int {
        return Math.min(config.hintCount, hintStrings.size)
    }

    private fun totalHintCount(): Int {
        return hintCount() + extraHintCount()
    }

    private fun extraHintCount(): Int {
        return Math.min(config.extraHintCount, extraHintStrings.size)
    }

    /**
     * Acts only on a View Animation set through startAnimation. Animations started with animate()
     * leave view.animation null, and then the method returns without touching translation or
     * alpha.
     */
    private fun resetView(view: View) {
        if (view.animation == null) {
            return
        }
        view.clearAnimation()
        view.translationY = 0.0f
        view.alpha = 1.0f
    }

    /**
     * The start state is set at once, so the view stays hidden through the delay. It then fades
     * 0→1 and moves from slideOffset to 0 over 300 ms.
     */
    private fun slideInView(view: View, delay: Long) {
        view.translationY = slideOffset
        view.alpha = 0.0f
        view.animate().alpha(1.0f).translationY(0.0f).setDuration(300L).setStartDelay(delay)
            .start()
    }

    private fun hideHints() {
        helpButton.visibility = View.INVISIBLE
        for (item in hintViews) {
            item.rootView.visibility = View.INVISIBLE
        }
    }

    /**
     * Ignored while already showing. show attaches and styles the window, and resetViews sets the
     * idle layout. The result text then slides in 300 ms after the circular reveal from (cx, cy)
     * starts.
     */
    fun showAt(cx: Float, cy: Float) {
        if (isShowing()) {
            return
        }
        show()
        resetViews()
        if (config.isBeatingEnabled) {
            beatingView.pauseAnimation()
        }
        slideInView(resultText, 300L)
        revealLayout.showCircular(cx, cy, null)
    }

    /**
     * Same sequence as showAt, but the reveal is a fade with no origin point.
     */
    fun showDefault() {
        if (isShowing()) {
            return
        }
        show()
        resetViews()
        if (config.isBeatingEnabled) {
            beatingView.pauseAnimation()
        }
        slideInView(resultText, 300L)
        revealLayout.showFade(null)
    }

    fun hide() {
        removeFromWindow()
    }

    fun restartBeatingIfEnabled() {
        if (config.isBeatingEnabled) {
            beatingView.post(object : Runnable {
                override fun run() {
                    beatingView.stopBeating()
                }
            })
        }
    }

    fun hideAt(cx: Float, cy: Float, listener: AnimationEndCallback) {
        revealLayout.hideCircular(cx, cy, listener)
    }

    fun hideAnimated(listener: AnimationEndCallback) {
        revealLayout.hideFade(listener)
    }

    fun setBeatingListener(listener: AnimationEndCallback?) {
        beatingView.startAnimation(listener)
    }

    /**
     * A view added through WindowManager.addView gets a parent while attached and loses it on
     * removal.
     */
    fun isShowing(): Boolean {
        return rootView.parent != null
    }

    /**
     * Scales the raw sample by 1/10000, curves it and clamps it to [0, 1]. Example: 2500 gives
     * 0.25, curved to about 0.38. 20000 gives 2.0, curved to about 1.62 and then clamped to 1.
     */
    fun setVolume(volume: Short) {
        beatingView.addBeat(
            RangeUtils.clamp(
                volumeCurve(volume.toFloat() / 10000.0f),
                0.0f,
                1.0f
            )
        )
    }

    fun resetState() {
        resetViews()
        slideInView(resultText, 0L)
    }

    /**
     * Returns without changes when no KEY_RESULT was saved. Otherwise the beating view and the
     * start button/message are set as opposites from one saved flag. show then attaches the
     * window, and the reveal is completed at once without animation.
     */
    fun restoreState(state: Bundle) {
        val resultString = state.getString("KEY_RESULT")
        if (resultString == null) {
            return
        }
        resetViews()
        hideHints()
        hideKaraokeViews()
        resultText.text = resultString
        resultText.hint = state.getString("KEY_RESULT_HINT")
        val beatingVisible = state.getBoolean("KEY_BEATING_VISIBLE")
        setVisibleFlag(beatingView, beatingVisible)
        setVisibleFlag(startButton, !beatingVisible)
        setVisibleFlag(messageView, !beatingVisible)
        setVisibleFlag(keyboardButton, state.getBoolean("KEY_KEYBOARD_VISIBLE"))
        setVisibleFlag(helpButton, state.getBoolean("KEY_HELP_VISIBLE"))
        setVisibleFlag(settingsButton, state.getBoolean("KEY_SETTINGS_ENABLED"))
        // Runs before restoreConfig, so the saved hint count is compared against the config in
        // effect before the swap.
        restoreHints(state)
        restoreConfig(state)
        show()
        revealLayout.showImmediately()
    }

    /**
     * Saves each control's visibility and the config. Hint text is saved only when the first row
     * is visible, together with the example-row count that restoreHints uses to pick icons.
     * Reading hintViews[0] needs at least one configured hint slot.
     */
    fun saveState(): Bundle {
        val bundle = Bundle()
        bundle.putString("KEY_RESULT", resultText.text.toString())
        bundle.putString("KEY_RESULT_HINT", resultText.hint.toString())
        bundle.putBoolean(
            "KEY_BEATING_VISIBLE",
            beatingView.getVisibility() == View.VISIBLE
        )
        bundle.putBoolean(
            "KEY_KEYBOARD_VISIBLE",
            keyboardButton.visibility == View.VISIBLE
        )
        bundle.putBoolean("KEY_HELP_VISIBLE", helpButton.visibility == View.VISIBLE)

        val hintEnabled = hintViews[0].rootView.visibility == View.VISIBLE
        bundle.putBoolean("KEY_HINT_ENABLED", hintEnabled)
        bundle.putBoolean(
            "KEY_SETTINGS_ENABLED",
            settingsButton.visibility == View.VISIBLE
        )
        bundle.putParcelable("KEY_CONFIG", config)
        if (!hintEnabled) {
            return bundle
        }

        bundle.putInt("KEY_EXAMPLE_COUNT", hintCount())
        val count = totalHintCount()
        // Saves the texts of the first totalHintCount rows, the same length restoreHints checks
        // against.
        val hints =
            Array<String>(count) { i -> hintViews[i].text }
        bundle.putStringArray("KEY_HINTS", hints)
        return bundle
    }

    /**
     * Replaces the pool. The change shows only on the next updateHintViews, not on rows already on
     * screen.
     */
    fun setHintStrings(strings: Collection<String>) {
        hintStrings.clear()
        hintStrings.addAll(strings)
    }

    fun setExtraHintStrings(strings: Collection<String>) {
        extraHintStrings.clear()
        extraHintStrings.addAll(strings)
    }

    fun setKaraokeHint(karaokeHint: KaraokeHint?) {
    }

    fun applyResultStyle() {
        config.applyResultStyle(resultText)
        slideInView(resultText, 0L)
    }

    fun setLifecycleListener(listener: LifecycleListener?) {
        lifecycleListener = listener ?: emptyLifecycleListener
    }

    fun setUiListener(listener: UiListener?) {
        this.uiListener = listener ?: emptyUiListener
    }

    fun setBackListener(listener: BackListener?) {
        this.backListener = listener ?: emptyBackListener
    }

    /**
     * Clears any View Animation and resets translation and alpha before setting the text.
     */
    fun setResultText(result: String) {
        resetView(resultText)
        resultText.text = result
    }

    /**
     * Shows the result controls and pulses the start icon when beating is enabled. Suggestions
     * appear only when there is result text or a non-default hint.
     */
    fun onResultShown() {
        showResultViews()
        if (config.isBeatingEnabled) {
            iconPulser.startPulse(startIcon)
        }
        refreshIfHasResult()
    }

    fun prepareForResult() {
        config.applyPreparingStyle(resultText)
        resetToIdle()
    }

    fun startListening() {
        config.applyListeningStyle(resultText)
        resetToIdle()
    }

    /**
     * Adds the back button as the last child so it draws over the other views. Back and outside
     * touches then close it before they dismiss the overlay.
     */
    fun addBackView() {
        val view = createBackView(activity, config)
        backView = view
        rootView.addView(view)
    }

    fun clearHints() {
        hideHints()
    }

    fun startBeatingIfEnabled() {
        if (config.isBeatingEnabled) {
            beatingView.post(object : Runnable {
                override fun run() {
                    beatingView.startBeating()
                }
            })
        }
    }

    /**
     * Binds the icon and text views of one inflated hint row; text is read live from the TextView.
     */
    private class KaraokeItem(val rootView: View) {
        val iconView: ImageView
        val textView: TextView

        init {
            iconView = rootView.findViewById(R.id.voice_ui_icon) as ImageView
            textView = rootView.findViewById(R.id.voice_ui_text) as TextView
        }

        val text: String
            get() = textView.text.toString()
    }

    /**
     * Callbacks for the overlay's controls. onTextSelected carries the clicked row's text, and
     * onDismissed fires on back or an outside touch when no back view is open.
     */
    interface UiListener {
        fun onTextSelected(string: String)
        fun onStartPressed()
        fun onClosePressed()
        fun onBeatingPressed()
        fun onDismissed()
        fun onKeyboardPressed()
        fun onHelpPressed()
        fun onSettingsPressed()
    }

    interface LifecycleListener {
        fun onShown()
        fun onHidden()
    }

    /**
     * Notified after the back view has been removed and its token unregistered.
     */
    interface BackListener {
        fun onBackPressed()
    }

    /**
     * Shared no-op listeners used until a listener is set, and whenever null is passed to a
     * setter.
     */
    companion object {
        private val emptyUiListener: UiListener = object : UiListener {
            override fun onTextSelected(string: String) {}
            override fun onStartPressed() {}

            override fun onClosePressed() {
            }

            override fun onBeatingPressed() {
            }

            override fun onDismissed() {
            }

            override fun onKeyboardPressed() {
            }

            override fun onHelpPressed() {
            }

            override fun onSettingsPressed() {
            }
        }
        private val emptyLifecycleListener: LifecycleListener = object : LifecycleListener {
            override fun onShown() {}
            override fun onHidden() {}
        }
        private val emptyBackListener: BackListener = object : BackListener {
            override fun onBackPressed() {}
        }
    }
}
