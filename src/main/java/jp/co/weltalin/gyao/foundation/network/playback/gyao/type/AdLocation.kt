package jp.co.weltalin.gyao.foundation.network.playback.gyao.type

import com.apollographql.apollo.api.f_2

enum class AdLocation(private val rawValue: String) : f_2 {
    MIDROLL("MIDROLL"),
    POSTROLL("POSTROLL"),
    PREROLL("PREROLL"),
    UNKNOWN__("UNKNOWN__");

    override fun d() = rawValue

    companion object AdLocationCompanion {
        /**
         * Matching is exact and case-sensitive. Any unmatched value returns UNKNOWN__ instead of
         * throwing.
         */
        fun fromRawValue(rawValue: String): AdLocation = values().firstOrNull { it.d() == rawValue } ?: AdLocation.UNKNOWN__
    }
}
