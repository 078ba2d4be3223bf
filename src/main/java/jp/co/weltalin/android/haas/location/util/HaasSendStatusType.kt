package jp.co.weltalin.android.haas.location.util

/**
 * Steps of sending saved locations. [value] is the name shown in the debug log.
 */
enum class HaasSendStatusType {
    EventStarted,
    NotLoggedIn,
    SSensNotStart,
    InvalidSpaceId,
    DataEmpty,
    EventLimit,
    EventSent;

    val value: String get() = name
}
