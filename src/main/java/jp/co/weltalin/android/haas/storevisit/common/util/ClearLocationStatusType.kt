package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Steps of clearing saved locations. [value] is the name shown in the debug log.
 */
enum class ClearLocationStatusType {
    EventStarted,
    EventFinished;

    val value: String get() = name
}
