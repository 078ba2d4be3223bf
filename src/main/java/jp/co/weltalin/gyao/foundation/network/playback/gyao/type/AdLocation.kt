/*
 * Enumerates ad positions as GraphQL enum values and maps raw server text back to a constant.
 */
package jp.co.weltalin.gyao.foundation.network.playback.gyao.type

import com.apollographql.apollo.api.EnumValue

enum class AdLocation(override val rawValue: String) : EnumValue {
    MIDROLL("MIDROLL"),
    POSTROLL("POSTROLL"),
    PREROLL("PREROLL"),
    UNKNOWN__("UNKNOWN__");

    companion object AdLocationCompanion {
        /**
         * Unmatched text yields UNKNOWN__ instead of throwing.
         */
        fun fromRawValue(rawValue: String): AdLocation = values().firstOrNull { it.rawValue == rawValue } ?: AdLocation.UNKNOWN__
    }
}
