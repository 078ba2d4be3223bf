package jp.co.weltalin.android.weather.core.common.logger

import android.util.Log

/**
 * Logger of the weather library. Messages go to logcat under one tag.
 */
object AppLogger {
    private const val TAG = "Weather"

    val logger: AppLogger get() = this

    fun debug(message: String, vararg args: Any?) {
        Log.d(TAG, if (args.isEmpty()) message else message.format(*args))
    }

    fun info(throwable: Throwable) {
        Log.i(TAG, throwable.message, throwable)
    }

    fun i(throwable: Throwable) = info(throwable)

    fun warn(message: String, vararg args: Any?) {
        Log.w(TAG, if (args.isEmpty()) message else message.format(*args))
    }

    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun e(throwable: Throwable) = error(throwable)
}

/**
 * Logs a failure under [tag] and hands back the same result.
 */
fun <T> Result<T>.logFailure(tag: String): Result<T> = onFailure {
    Log.w("Weather", "$tag failed", it)
}
