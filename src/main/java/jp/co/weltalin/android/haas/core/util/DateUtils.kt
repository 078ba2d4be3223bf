/*
 * Formats epoch-millisecond timestamps as local "yyyy/MM/dd HH:mm" strings, one at a time or as a
 * list.
 */
package jp.co.weltalin.android.haas.core.util

import android.text.format.DateFormat

internal fun toDateString(timestamp: Long): String = DateFormat.format("yyyy/MM/dd HH:mm", timestamp).toString()

internal fun toDateString(timestamp: List<Long>) = timestamp.map { toDateString(it) }
