package jp.co.weltalin.android.haas.location.util

/**
 * Steps of collecting the surroundings. [value] is the name shown in the debug log.
 */
enum class HaasSurroundingStatusType {
    EventStarted,
    EventCompleted;

    val value: String get() = name
}
