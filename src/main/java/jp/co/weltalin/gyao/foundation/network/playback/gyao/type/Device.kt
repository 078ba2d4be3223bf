/*
 * Enumerates device kinds as GraphQL enum values; UNKNOWN and UNKNOWN__ are separate constants
 * with distinct raw text.
 */
package jp.co.weltalin.gyao.foundation.network.playback.gyao.type

import com.apollographql.apollo.api.EnumValue

enum class Device(override val rawValue: String) : EnumValue {
    PC("PC"),
    PHONE("PHONE"),
    TABLET("TABLET"),
    TV("TV"),
    UNKNOWN("UNKNOWN"),
    UNKNOWN__("UNKNOWN__");

    companion object DeviceCompanion {
    }
}
