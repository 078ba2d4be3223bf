/*
 * Declares a package-internal constant of 1000 and a Calendar extension giving epoch seconds by
 * truncating milliseconds.
 */
@file:JvmName("ToolStatisticsKt")

package jp.co.weltalin.android.yjtop.domain.model.tool

import java.util.Calendar

internal const val MAX_CLICK_COUNT = 1000

val Calendar.timeInSeconds: Long
    get() = this.timeInMillis / 1000
