package jp.co.weltalin.android.weather.tool.util.extension

import java.util.Locale

/**
 * Formats with Locale.US, so numbers in request parameters and cache keys always use '.'.
 */
fun String.format(vararg args: Any?): String = String.format(Locale.US, this, *args)

/** True for a string with at least one character (a code or name the server gave). */
fun String?.hasValue(): Boolean = !isNullOrEmpty()
