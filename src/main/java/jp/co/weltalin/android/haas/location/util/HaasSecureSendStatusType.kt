package jp.co.weltalin.android.haas.location.util

/**
 * Steps of sending encoded locations. [value] is the name shown in the debug log.
 */
enum class HaasSecureSendStatusType {
    EventStarted,
    DataEmpty,
    EventSent,
    EventFinished;

    val value: String get() = name
}
