package jp.co.weltalin.gyao.foundation.network.playback.gyao.type

import com.apollographql.apollo.api.EnumValue

/**
 * Each raw value equals its constant's name, so rawValue and name give the same text.
 */
enum class GamTargetSDK(override val rawValue: String) : EnumValue {
    IMA("IMA"),
    PAL("PAL"),
    UNKNOWN__("UNKNOWN__");

    companion object GamTargetSDKCompanion {
    }
}
