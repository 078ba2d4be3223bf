/*
 * Maps string keys to quick-info scroll module kinds, and fromValue returns null for a null or
 * unrecognised key.
 */
package jp.co.weltalin.android.yjtop.assist

enum class QuickInfoScrollModule {
    WEATHER, HOROSCOPES, FINANCE, LAUNDRYINDEX, PAYPAYBALNCE, TRANSITTIMETABLE;

    companion object {
        /**
         * Matching is exact and case-sensitive: "laundryIndex" gives LAUNDRYINDEX, but
         * "laundryindex" gives null.
         */
        fun fromValue(value: String?): QuickInfoScrollModule? {
            return when (value) {
                "weather" -> WEATHER
                "horoscopes" -> HOROSCOPES
                "finance" -> FINANCE
                "laundryIndex" -> LAUNDRYINDEX
                "paypayBalance" -> PAYPAYBALNCE
                "transitTimeTable" -> TRANSITTIMETABLE
                else -> null
            }
        }
    }
}
