/*
 * Lists client agent kinds as GraphQL enum values whose raw text equals each constant name.
 */
package jp.co.weltalin.gyao.foundation.network.playback.gyao.type

import com.apollographql.apollo.api.EnumValue

enum class LogicaAgent(override val rawValue: String) : EnumValue {
    ANDROID_SD_APP("ANDROID_SD_APP"),
    ANDROID_TV_APP("ANDROID_TV_APP"),
    CAST("CAST"),
    IOS_SD_APP("IOS_SD_APP"),
    IOS_TV_APP("IOS_TV_APP"),
    PC_WEB("PC_WEB"),
    SD_WEB("SD_WEB"),
    UNKNOWN__("UNKNOWN__");

    /**
     * Empty companion, so no raw-text lookup exists here.
     */
    companion object LogicaAgentCompanion {
    }
}
