package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Steps of the area prediction. [value] is the name shown in the debug log.
 */
enum class SvAreaStatusType {
    EventStarted,
    SkipInvalidAccuracy,
    EventDataEmpty,
    EventLimit,
    FailedPredict,
    FailedSend,
    EventSent,
    EventFinished;

    val value: String get() = name
}
