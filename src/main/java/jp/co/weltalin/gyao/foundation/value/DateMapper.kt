/*
 * Moshi adapter that turns RFC 3339-style timestamp strings into LocalDateTime, returning null for
 * null or unparseable input.
 */
package jp.co.weltalin.gyao.foundation.value

import com.squareup.moshi.FromJson

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeParseException
import org.threeten.bp.format.DateTimeFormatter

class DateMapper {
    /**
     * パースに失敗した場合にnullを返す。
     */
    @FromJson fun fromJson(dateTime: String?): LocalDateTime? =
            try {
                dateTime?.let { LocalDateTime.parse(it, rfc3339Formatter) }
            } catch (e: DateTimeParseException) {
                null
            }

    companion object {
        /**
         * The offset is parsed but dropped, so 2020-01-02T03:04:05+09:00 yields 03:04:05 local
         * time.
         */
        private val rfc3339Formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
    }
}
