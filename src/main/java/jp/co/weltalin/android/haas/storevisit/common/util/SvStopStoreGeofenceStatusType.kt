package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Steps of stopping the store geofences. [value] is the name shown in the debug log.
 */
enum class SvStopStoreGeofenceStatusType {
    EventStarted,
    EventSuccess,
    EventFailed,
    EventFinished;

    val value: String get() = name
}
