package jp.co.weltalin.android.haas.location.util

/**
 * Steps of the user basic info job. [value] is the name shown in the debug log.
 */
enum class HaasUserBasicInfoStatusType {
    EventStarted,
    EventCompleted;

    val value: String get() = name
}
