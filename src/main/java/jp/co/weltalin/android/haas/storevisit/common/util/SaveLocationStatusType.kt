package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Steps of saving a location. [value] is the name shown in the debug log.
 */
enum class SaveLocationStatusType {
    EventStarted,
    LocationDisabled,
    SkipDuplicate,
    SkipInvalidAccuracy,
    EventSavedHaasLocation,
    EventSavedSvLocation,
    EventSavedSvPoint,
    EventSavedExternLocation,
    EventSavedUnknown,
    EventFinished;

    val value: String get() = name
}
