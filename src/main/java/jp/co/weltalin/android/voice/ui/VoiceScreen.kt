/*
 * Drives the voice screen. VoiceViewHolder draws it, and each listening round makes a new
 * Recognizer whose callbacks update the holder and report to the screen, event and state
 * listeners. Only the newest Recognizer, kept in recognizer, may change the screen: its start,
 * partial, result and error callbacks are dropped once it is cancelled or replaced. show opens the
 * screen and starts a round, and the start button starts another. close, dismiss and the keyboard
 * button each cancel the round before doing their own work.
 */
package jp.co.weltalin.android.voice.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.concurrent.Executors
import jp.co.weltalin.android.voice.ui.internal.view.AnimationEndCallback
import jp.co.weltalin.android.yjvoice2.recognizer.Recognizer
import jp.co.weltalin.android.yjvoice2.recognizer.RecognizerException
import jp.co.weltalin.android.yjvoice2.recognizer.upstream.AudioConfig
import jp.co.weltalin.android.yjvoice2.recognizer.upstream.AudioRecordDataSource
import jp.co.weltalin.android.yjvoice2.recognizer.upstream.DataSource

/**
 * The voice input screen: shown over the activity, it listens (the recognizer streams the
 * microphone to the recognition server), shows the words as they are heard and hands the final
 * words to the app ([VoiceScreenListener.onQuerySubmitted]). A failure or no match shows a message
 * and the start button to try again; back, close or a touch outside dismisses it.
 */
class VoiceScreen(private val activity: Activity, private val appId: String, private val appVersion: String) {

    private val config = BeatConfig()
    private val holder = VoiceViewHolder(activity, config)
    private val main = Handler(Looper.getMainLooper())
    /**
     * One thread shared by every Recognizer this screen makes, passed to each as its executor.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /** The microphone's own thread: the recognizer's loop holds [executor] while it reads. */
    private val micExecutor = Executors.newSingleThreadExecutor()

    private var screenListener: VoiceScreenListener? = null
    private var eventListener: VoiceEventListener = VoiceEventListener()
    private var stateListener: VoiceStateListener? = null
    private var recognizer: Recognizer? = null
    /**
     * Becomes true with the current round's first partial text, so onSpeechStart fires once per
     * round.
     */
    private var speaking = false

    /** Where the audio comes from; the microphone unless a test hands another. */
    var dataSourceFactory: () -> DataSource = {
        AudioRecordDataSource(activity, AudioConfig(), micExecutor, null)
    }

    /**
     * Read when each round starts, so a change takes effect from the next round.
     */
    var domain: RecognizerParams.Domain = RecognizerParams.Domain.SEARCH

    init {
        holder.setUiListener(object : VoiceViewHolder.UiListener {
            override fun onTextSelected(string: String) {
                submit(string)
            }

            override fun onStartPressed() {
                stateListener?.onRetry()
                startListening()
            }

            override fun onClosePressed() {
                // The screen is dismissed unless the listener returns true; with no listener set,
                // it is dismissed as well.
                if (screenListener?.onCloseRequested(this@VoiceScreen) != true) dismiss()
            }

            override fun onBeatingPressed() {
                recognizer?.stop()
            }

            override fun onDismissed() {
                dismiss()
            }

            override fun onKeyboardPressed() {
                // The screen stays shown, and the app is told the query is now empty.
                cancelRecognition()
                screenListener?.onQueryChanged(this@VoiceScreen, "")
            }

            override fun onHelpPressed() {}

            override fun onSettingsPressed() {}
        })
    }

    fun getConfig(): BeatConfig = config

    fun setScreenListener(listener: VoiceScreenListener?): VoiceScreen = apply { screenListener = listener }

    fun setEventListener(listener: VoiceEventListener?): VoiceScreen = apply { eventListener = listener ?: VoiceEventListener() }

    fun setStateListener(listener: VoiceStateListener?): VoiceScreen = apply { stateListener = listener }

    /** Words suggested as examples ("try saying"). */
    fun setPickupWords(words: List<String>): VoiceScreen = apply { holder.setHintStrings(words) }

    fun setExtraWords(words: List<String>): VoiceScreen = apply { holder.setExtraHintStrings(words) }

    fun isShowing(): Boolean = holder.isShowing()

    /** Opens from the anchor's centre (or fades in without one) and starts listening. */
    fun show(anchor: View?) {
        // Showing twice does nothing. An anchor that is not attached gives no centre and falls
        // back to the default entry.
        if (isShowing()) return
        val center = anchor?.let { centerOf(it) }
        if (center != null) holder.showAt(center[0], center[1]) else holder.showDefault()
        stateListener?.onOpen()
        startListening()
    }

    /** Closes towards the anchor (or fades out). */
    fun close(anchor: View?) {
        if (!isShowing()) return
        // Cancelling first keeps recognizer callbacks from changing the screen while it hides. The
        // screen is removed and onClose sent only when the animation ends.
        cancelRecognition()
        val end = AnimationEndCallback {
            holder.hide()
            stateListener?.onClose()
        }
        val center = anchor?.let { centerOf(it) }
        if (center != null) holder.hideAt(center[0], center[1], end) else holder.hideAnimated(end)
    }

    /** Closes once the current work on the main thread is done, towards the anchor known then. */
    fun closeLazily(anchor: () -> View?) {
        // The anchor is looked up when the posted block runs, not when this is called.
        main.post { close(anchor()) }
    }

    /** Removes the screen at once; the listeners hear onDismiss / onDismissed. */
    fun dismiss() {
        // Unlike close, this hides the screen without animation and also tells the screen
        // listener.
        if (!isShowing()) return
        cancelRecognition()
        holder.hide()
        stateListener?.onDismiss()
        screenListener?.onDismissed(this)
    }

    fun saveState(): Bundle = holder.saveState()

    fun restoreState(state: Bundle) {
        holder.restoreState(state)
    }

    private fun startListening() {
        // Any round still running is cancelled, so at most one Recognizer is current. Each round
        // also gets a fresh data source.
        cancelRecognition()
        holder.prepareForResult()
        speaking = false
        val r = Recognizer(activity, appId, domain.toYjvoValue(), dataSourceFactory(), executor = executor)
        recognizer = r
        r.start(object : Recognizer.Listener {
            override fun onStart() {
                // Drops the callback when this recognizer is no longer the current one.
                if (recognizer !== r) return
                holder.startListening()
                holder.startBeatingIfEnabled()
                eventListener.onReady()
                stateListener?.onListeningStart()
                stateListener?.onRecognitionStart()
            }

            override fun onPartial(text: String) {
                if (recognizer !== r) return
                if (!speaking) {
                    speaking = true
                    eventListener.onSpeechStart()
                }
                holder.setResultText(text)
            }

            override fun onResult(texts: List<String>) {
                if (recognizer !== r) return
                // Clearing it first marks the round finished, so a later cancelRecognition has
                // nothing to cancel.
                recognizer = null
                holder.restartBeatingIfEnabled()
                eventListener.onSpeechEnd()
                stateListener?.onRecognitionEnd()
                // The first non-blank candidate wins: ["", " ", "news"] gives "news". An empty or
                // all-blank list shows the no-match message.
                val best = texts.firstOrNull { it.isNotBlank() }
                if (best == null) {
                    stateListener?.onNoMatch()
                    showMessage(activity.getString(R.string.voice_ui_no_match))
                    return
                }
                holder.setResultText(best)
                holder.applyResultStyle()
                stateListener?.onResult()
                submit(best)
            }

            override fun onCancel() {
                eventListener.onCancel()
            }

            override fun onError(e: RecognizerException) {
                if (recognizer !== r) return
                // As in onResult, the round ends here, and the exception's type picks the message
                // shown.
                recognizer = null
                holder.restartBeatingIfEnabled()
                eventListener.onSpeechError()
                stateListener?.onRecognitionEnd()
                showMessage(activity.getString(errorMessage(e)))
            }
        })
    }

    private fun submit(query: String) {
        screenListener?.onQuerySubmitted(this, query)
    }

    private fun showMessage(message: String) {
        // The holder switches to its result display before the message text goes in; then the app
        // hears onPrompt.
        holder.onResultShown()
        holder.setResultText(message)
        stateListener?.onPrompt()
    }

    private fun cancelRecognition() {
        recognizer?.cancel()
        recognizer = null
    }

    private fun centerOf(view: View): FloatArray? {
        // A view that is not attached to a window has no usable position, so this returns null.
        if (!view.isAttachedToWindow) return null
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // Gives window coordinates of the centre: a view at (100, 40) sized 200×80 gives (200.0,
        // 80.0).
        return floatArrayOf(location[0] + view.width / 2f, location[1] + view.height / 2f)
    }

    companion object {
        /**
         * Covers every exception type, and both network failures share one message.
         */
        internal fun errorMessage(e: RecognizerException): Int = when (e) {
            is RecognizerException.VoiceTooLongException -> R.string.voice_ui_error_too_long
            is RecognizerException.NetworkTimeoutException, is RecognizerException.NetworkException -> R.string.voice_ui_error_network
            is RecognizerException.ServerException -> R.string.voice_ui_error_server
            is RecognizerException.InternalException -> R.string.voice_ui_error_internal
        }
    }
}
