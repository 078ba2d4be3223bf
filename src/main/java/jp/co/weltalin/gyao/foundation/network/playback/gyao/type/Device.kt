package jp.co.weltalin.gyao.foundation.network.playback.gyao.type

import com.apollographql.apollo.api.f_2

enum class Device(private val rawValue: String) : f_2 {
    PC("PC"),
    PHONE("PHONE"),
    TABLET("TABLET"),
    TV("TV"),
    UNKNOWN("UNKNOWN"),
    /**
     * UNKNOWN and UNKNOWN__ are separate constants with separate raw values.
     */
    UNKNOWN__("UNKNOWN__");

    override fun d() = rawValue

    /**
     * Unlike AdLocation, this companion has no lookup by raw value.
     */
    companion object DeviceCompanion {
    }
}
