package jp.co.weltalin.android.haas.location.util

/**
 * Steps of the sensor event job. [value] is the name shown in the debug log.
 */
enum class HaasSensorEventStatusType {
    EventStarted,
    EventCompleted;

    val value: String get() = name
}
