package jp.co.weltalin.android.voice.ui

/** The recognizer's events; override the ones of interest. */
open class VoiceEventListener {
    open fun onReady() {}
    open fun onSpeechStart() {}
    open fun onSpeechEnd() {}
    open fun onSpeechError() {}
    open fun onCancel() {}
}
