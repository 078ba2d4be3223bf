package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Steps of sending store-visit points. [value] is the name shown in the debug log.
 */
enum class SvSendPointStatusType {
    EventStarted,
    DataEmpty,
    DataNoGroup,
    EventError,
    EventSent,
    EventFinished;

    val value: String get() = name
}
