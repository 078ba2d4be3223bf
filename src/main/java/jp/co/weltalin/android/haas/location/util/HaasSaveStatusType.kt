package jp.co.weltalin.android.haas.location.util

/**
 * Steps of saving a location. [value] is the name shown in the debug log.
 */
enum class HaasSaveStatusType {
    EventStarted,
    LocationDisabled,
    EventLimit,
    EventSaved,
    EventFinished;

    val value: String get() = name
}
