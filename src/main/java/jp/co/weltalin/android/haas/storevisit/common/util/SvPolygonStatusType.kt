package jp.co.weltalin.android.haas.storevisit.common.util

/**
 * Steps of the polygon (store shape) prediction. [value] is the name shown in the debug log.
 */
enum class SvPolygonStatusType {
    EventStarted,
    SkipInvalidAccuracy,
    SkipFastMovement,
    SkipMySpot,
    EventLimit,
    FailedGetPolygon,
    EventInvalidWKT,
    FailedPredict,
    FailedPredictNoStore,
    FailedEncrypt,
    FailedSend,
    EventSent,
    EventFinished;

    val value: String get() = name
}
