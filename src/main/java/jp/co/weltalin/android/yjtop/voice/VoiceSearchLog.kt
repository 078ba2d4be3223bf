/*
 * Writes the voice search flow's events to the Android info log under one tag, each an event name
 * with optional detail, and times a screen's session from start to reset.
 */
package jp.co.weltalin.android.yjtop.voice

import android.app.Activity
import android.os.SystemClock
import android.util.Log

private const val TAG = "VoiceSearch"

/**
 * Without a detail the line is the event alone; with one it reads, for example, "query submitted:
 * tokyo".
 */
private fun log(event: String, detail: String? = null) {
    Log.i(TAG, if (detail == null) event else "$event: $detail")
}

internal fun logStart() = log("start")
internal fun logOpen() = log("open")
internal fun logClose() = log("close")
internal fun logPrompt() = log("prompt")
internal fun logResult() = log("result")
internal fun logNoMatch() = log("no match")
internal fun logRetry() = log("retry")
internal fun logDismiss() = log("dismiss")
internal fun logReady() = log("ready")
internal fun logSpeechStart() = log("speech start")
internal fun logSpeechEnd() = log("speech end")
internal fun logSpeechError() = log("speech error")
internal fun logCancel() = log("cancel")
internal fun logQueryChanged(query: String) = log("query changed", query)
internal fun logQuerySubmitted(query: String) = log("query submitted", query)

/**
 * One voice search session of a screen, from [start] to [reset] (the dismiss); its end is logged
 * with the screen and how long it was open.
 */
class VoiceSearchSession private constructor(private val screen: String) {

    // It is 0 while no session runs, so a reset without a start, or a second reset, logs nothing.
    private var startedAt = 0L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun reset() {
        if (startedAt == 0L) return
        // Elapsed realtime is unaffected by wall-clock changes: a start at 1000 and a reset at
        // 4500 log "3500 ms".
        log("session", "$screen ${SystemClock.elapsedRealtime() - startedAt} ms")
        startedAt = 0L
    }

    companion object {
        fun create(activity: Activity) = VoiceSearchSession(activity.javaClass.simpleName)
    }
}
