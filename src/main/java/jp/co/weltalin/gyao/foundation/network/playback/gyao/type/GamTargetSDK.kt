package jp.co.weltalin.gyao.foundation.network.playback.gyao.type

import com.apollographql.apollo.api.f_2

/**
 * Each raw value equals its constant's name, so d() and name give the same text.
 */
enum class GamTargetSDK(private val rawValue: String) : f_2 {
    IMA("IMA"),
    PAL("PAL"),
    UNKNOWN__("UNKNOWN__");

    override fun d() = rawValue

    companion object GamTargetSDKCompanion {
    }
}
