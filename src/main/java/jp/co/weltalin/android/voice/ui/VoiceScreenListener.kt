package jp.co.weltalin.android.voice.ui

/** What the app does with the voice screen's words; true means the app handled it. */
interface VoiceScreenListener {
    fun onCloseRequested(screen: VoiceScreen): Boolean
    fun onQueryChanged(screen: VoiceScreen, string: String): Boolean
    fun onQuerySubmitted(screen: VoiceScreen, string: String): Boolean
    fun onDismissed(screen: VoiceScreen): Boolean
}
