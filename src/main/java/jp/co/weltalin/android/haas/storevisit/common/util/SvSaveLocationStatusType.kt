package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Steps of saving a store-visit location. [value] is the name shown in the debug log.
 */
enum class SvSaveLocationStatusType {
    EventStarted,
    LocationDisabled,
    EventFinished;

    val value: String get() = name
}
