package jp.co.weltalin.android.haas.location.util

/**
 * Steps of sending the last location. [value] is the name shown in the debug log.
 */
enum class HaasLastLocationStatusType {
    EventStarted,
    EventSent,
    EventFinished;

    val value: String get() = name
}
