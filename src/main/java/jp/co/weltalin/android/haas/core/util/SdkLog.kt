package jp.co.weltalin.android.haas.core.util

import android.util.Log

/**
 * The SDK's log: every message goes to logcat under the caller's tag.
 */
internal object SdkLog {
    fun debug(tag: String, msg: String, t: Throwable? = null) {
        Log.d(tag, msg, t)
    }

    fun info(tag: String, msg: String, t: Throwable? = null) {
        Log.i(tag, msg, t)
    }

    fun warn(tag: String, msg: String, t: Throwable? = null) {
        Log.w(tag, msg, t)
    }

    fun error(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}
