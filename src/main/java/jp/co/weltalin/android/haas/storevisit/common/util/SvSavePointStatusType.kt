package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Steps of saving a store-visit point. [value] is the name shown in the debug log.
 */
enum class SvSavePointStatusType {
    EventStarted,
    LocationDisabled,
    EventLimit,
    EventSaved,
    EventFinished;

    val value: String get() = name
}
