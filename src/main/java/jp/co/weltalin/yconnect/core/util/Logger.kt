package jp.co.weltalin.yconnect.core.util

import android.util.Log

/**
 * The sign-in SDK's log: every message goes to logcat under the SDK's tag prefix.
 */
object Logger {
    private const val PREFIX = "YConnect."

    @JvmStatic
    fun verbose(tag: String, message: String?) {
        Log.v(PREFIX + tag, message.orEmpty())
    }

    @JvmStatic
    fun debug(tag: String, message: String?) {
        Log.d(PREFIX + tag, message.orEmpty())
    }

    @JvmStatic
    fun error(tag: String, message: String?) {
        Log.e(PREFIX + tag, message.orEmpty())
    }
}
