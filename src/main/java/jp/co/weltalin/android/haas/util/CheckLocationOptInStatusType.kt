package jp.co.weltalin.android.haas.util

/**
 * Steps of the location opt-in check. [value] is the name shown in the debug log.
 */
enum class CheckLocationOptInStatusType {
    EventStarted,
    AccessTokenEmpty,
    OptInRequestFailed,
    OptInInvalidResponse,
    EventGranted,
    EventNotGranted,
    EventFinished;

    val value: String get() = name
}
