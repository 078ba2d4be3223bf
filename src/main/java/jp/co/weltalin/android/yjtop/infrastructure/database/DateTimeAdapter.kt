/*
 * Stores a DateTime as its epoch milliseconds in a Long column and rebuilds it from the same
 * number, so encoding and then decoding gives back the same instant.
 */
package jp.co.weltalin.android.yjtop.infrastructure.database

import com.squareup.sqldelight.ColumnAdapter
import jp.co.weltalin.android.yjtop.domain.util.DateTime

/** Stores a [DateTime] as its epoch milliseconds. */
object DateTimeAdapter : ColumnAdapter<DateTime, Long> {
    override fun decode(databaseValue: Long): DateTime = DateTime(databaseValue)
    override fun encode(value: DateTime): Long = value.millis
}
