package jp.co.weltalin.android.yjvoice2.internal.util

import android.util.Log

/** Where the recognizer's unexpected errors go: the log, and the last one kept for inspection. */
class ErrorReporter private constructor() {

    @Volatile
    var lastError: Throwable? = null
        private set

    fun report(t: Throwable) {
        lastError = t
        Log.w("yjvoice2", "recognizer error", t)
    }

    companion object {
        private val instance = ErrorReporter()

        @JvmStatic
        fun getInstance(): ErrorReporter = instance
    }
}
