package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Steps of starting the store geofences. [value] is the name shown in the debug log.
 */
enum class SvStartStoreGeofenceStatusType {
    EventStarted,
    EventSuccess,
    EventFailed,
    EventFinished;

    val value: String get() = name
}
