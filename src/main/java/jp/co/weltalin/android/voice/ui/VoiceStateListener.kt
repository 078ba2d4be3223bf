/*
 * Callbacks that VoiceScreen makes as it opens, listens, shows a result or message, retries, and
 * closes or is dismissed.
 */
package jp.co.weltalin.android.voice.ui

/** The voice screen's state changes. */
interface VoiceStateListener {
    fun onOpen()
    fun onClose()
    fun onPrompt()
    fun onResult()
    fun onNoMatch()
    fun onListeningStart()
    fun onRetry()
    fun onRecognitionStart()
    fun onRecognitionEnd()
    fun onDismiss()
}
