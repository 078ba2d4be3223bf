package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.streaming

/**
 * The server's answer to audio or terminate: the words heard so far (candidates, best first),
 * whether they are final, and whether speech has ended (the server heard the end of the utterance).
 */
class TerminateResult(val texts: List<String>, val isFinal: Boolean, val isSpeechEnd: Boolean) {
    val text: String?
        get() = texts.firstOrNull()
}
