/*
 * Holds the voice UI's options as constructor properties with defaults, and the Parcelize plugin
 * writes all of them into a Parcel, so the whole configuration travels with saved state. Colours
 * are packed ARGB ints, such as 0xFFFF0033 read as an Int. Each style method pairs a hint string
 * with either textColor or hintTextColor and applies both to a TextView. The back-button tokens
 * live only in memory and are not parcelled.
 */
package jp.co.weltalin.android.voice.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Parcelable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * The voice UI's look and options: colours, hint counts, which buttons show, and the text styles
 * of its states (idle, preparing, listening, result, suggestion). Saved with the UI's state.
 */
@Parcelize
class BeatConfig(
    var hintCount: Int = 3,
    var extraHintCount: Int = 2,
    var karaokeItemCount: Int = 0,
    var isBeatingEnabled: Boolean = true,
    var isHelpEnabled: Boolean = false,
    var isKeyboardEnabled: Boolean = true,
    var isSettingsEnabled: Boolean = false,
    private var voiceEnabled: Boolean = true,
    var backgroundColor: Int = Color.WHITE,
    var startButtonColor: Int = 0xFFFF0033.toInt(),
    var startIconTint: Int = Color.WHITE,
    var iconTint: Int = 0xFF666666.toInt(),
    var textColor: Int = 0xFF333333.toInt(),
    var hintTextColor: Int = 0xFF999999.toInt(),
    var messageTextColor: Int = 0xFF666666.toInt(),
    var textSize: Float = 24f,
    var gravity: Int = Gravity.CENTER,
    var hintItemBackgroundColor: Int = 0xFFF2F2F2.toInt(),
    var hintItemTextColor: Int = 0xFF333333.toInt(),
    var hintItemIconTint: Int = 0xFF999999.toInt(),
) : Parcelable {

    /**
     * This counter and the set below are left out of the Parcel. A restored config starts
     * numbering tokens from 1 again, with an empty set.
     */
    @IgnoredOnParcel
    private var nextBackButton = 0

    @IgnoredOnParcel
    private val backButtons = HashSet<Int>()

    /** Full-screen panel over the activity that hears touches outside it. */
    val windowLayoutParams: WindowManager.LayoutParams
        get() = WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT
        )

    /** Whether the voice answers (sounds) are on. */
    val isVoiceEnabled: Boolean
        get() = voiceEnabled

    /**
     * This is the only writer of voiceEnabled, which is private; isVoiceEnabled is its read side.
     */
    fun setVoiceEnabled(enabled: Boolean) {
        voiceEnabled = enabled
    }

    /**
     * The pre-increment makes the first token 1, the next 2, and so on. Each token is also
     * recorded in backButtons.
     */
    fun registerBackButton(): Int = (++nextBackButton).also { backButtons += it }

    /**
     * Removing a token that was never handed out, or was already removed, changes nothing.
     */
    fun unregisterBackButton(token: Int) {
        backButtons -= token
    }

    fun getDefaultHint(context: Context): String = context.getString(R.string.voice_ui_hint_default)

    fun applyIdleStyle(view: TextView) = style(view, R.string.voice_ui_hint_default, textColor)

    fun applyPreparingStyle(view: TextView) = style(view, R.string.voice_ui_hint_preparing, hintTextColor)

    fun applyListeningStyle(view: TextView) = style(view, R.string.voice_ui_hint_listening, textColor)

    /**
     * Uses the same hint string and colour as the idle style.
     */
    fun applyResultStyle(view: TextView) = style(view, R.string.voice_ui_hint_default, textColor)

    fun applySuggestionStyle(view: TextView) = style(view, R.string.voice_ui_hint_suggestion, hintTextColor)

    /**
     * The hint shows only while the view's text is empty; the colour applies to the text itself.
     */
    private fun style(view: TextView, hint: Int, color: Int) {
        view.setHint(hint)
        view.setTextColor(color)
    }
}
