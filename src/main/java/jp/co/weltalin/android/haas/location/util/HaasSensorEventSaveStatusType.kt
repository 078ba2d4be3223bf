package jp.co.weltalin.android.haas.location.util

/**
 * Which sensor event was saved. [value] is the name shown in the debug log.
 */
enum class HaasSensorEventSaveStatusType {
    EventSavedPressure,
    EventSavedBattery;

    val value: String get() = name
}
