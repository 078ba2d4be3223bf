/*
 * Defines a fixed set of log filters, each pairing a display label with the status strings grouped
 * under it. Most patterns are the value strings of status-type enums from the location and
 * store-visit modules, so changing a status value there changes what a filter holds without
 * touching this file. The two SentTime entries hold hand-written literals instead. values()
 * returns the entries in declaration order.
 */
package jp.co.weltalin.android.haas.debug.util

import jp.co.weltalin.android.haas.location.util.HaasSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSensorEventSaveStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SaveLocationStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvAreaStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveLocationStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSavePointStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendPointStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvStartStoreGeofenceStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvStopStoreGeofenceStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSurroundingStatusType
import jp.co.weltalin.android.haas.util.ForceStopStatusType

/**
 * value holds the Japanese label text and pattern holds that filter's status strings. Nothing here
 * checks pattern lists for overlap, so a string may sit in more than one entry.
 */
enum class HaasLogFilterType(val value: String, val pattern: List<String>) {
    SvSave(
        "StoreVisit保存成功のみ",
        listOf(
            SvSavePointStatusType.EventSaved.value
        )
    ),
    /**
     * The only pattern is the literal "onSentSv.", not an enum value, so it does not follow
     * changes to the status types.
     */
    SentTimeSv(
        "StoreVisit送信したデータの時刻",
        listOf(
            "onSentSv."
        )
    ),
    /**
     * Groups five surrounding-sensor statuses: GPS present or absent, Wi-Fi present or absent, and
     * MySpot.
     */
    SvGpsWiFi(
        "StoreVisit センサー有無のみ",
        listOf(
            SvSurroundingStatusType.GpsNotNull.value,
            SvSurroundingStatusType.GpsNull.value,
            SvSurroundingStatusType.WifiNotNull.value,
            SvSurroundingStatusType.WifiNull.value,
            SvSurroundingStatusType.MySpot.value,
        )
    ),
    HaasSaveSuccess(
        "HAAS保存成功のみ",
        listOf(
            HaasSaveStatusType.EventSaved.value
        )
    ),
    SentTimeHaas(
        "HAAS送信したデータの時刻",
        listOf("onSentHaas.")
    ),
    /**
     * Covers the two sensor save events from one enum, battery and pressure.
     */
    SensorSaveSuccess(
        "Sensor保存成功のみ",
        listOf(
            HaasSensorEventSaveStatusType.EventSavedBattery.value,
            HaasSensorEventSaveStatusType.EventSavedPressure.value
        )
    ),
    /**
     * Lists thirteen polygon statuses: five events, three skip reasons and five failures. A status
     * added to SvPolygonStatusType is not picked up here unless it is listed.
     */
    SvGpsPolygon(
        "Gpsポリゴン推定のみ",
        listOf(
            SvPolygonStatusType.EventStarted.value,
            SvPolygonStatusType.EventSent.value,
            SvPolygonStatusType.EventLimit.value,
            SvPolygonStatusType.EventInvalidWKT.value,
            SvPolygonStatusType.EventFinished.value,
            SvPolygonStatusType.SkipInvalidAccuracy.value,
            SvPolygonStatusType.SkipFastMovement.value,
            SvPolygonStatusType.SkipMySpot.value,
            SvPolygonStatusType.FailedGetPolygon.value,
            SvPolygonStatusType.FailedPredict.value,
            SvPolygonStatusType.FailedPredictNoStore.value,
            SvPolygonStatusType.FailedEncrypt.value,
            SvPolygonStatusType.FailedSend.value
        )
    ),
    /**
     * Eight area statuses: five events, one skip reason and two failures. Unlike the polygon
     * filter, it has no encrypt or get-polygon failure.
     */
    SvArea(
        "エリア推定のみ",
        listOf(
            SvAreaStatusType.EventStarted.value,
            SvAreaStatusType.EventSent.value,
            SvAreaStatusType.EventLimit.value,
            SvAreaStatusType.EventDataEmpty.value,
            SvAreaStatusType.EventFinished.value,
            SvAreaStatusType.SkipInvalidAccuracy.value,
            SvAreaStatusType.FailedPredict.value,
            SvAreaStatusType.FailedSend.value
        )
    ),
    /**
     * Takes three statuses from the store-visit location enum. Its LocationDisabled comes from
     * that enum, not from the one used by SaveLocation below.
     */
    SvSaveLocation(
        "Sv位置情報取得のみ",
        listOf(
            SvSaveLocationStatusType.EventStarted.value,
            SvSaveLocationStatusType.EventFinished.value,
            SvSaveLocationStatusType.LocationDisabled.value,
        )
    ),
    /**
     * Ten statuses from the shared location module, with one save event per destination plus an
     * unknown one.
     */
    SaveLocation(
        "位置情報モジュールのみ",
        listOf(
            SaveLocationStatusType.EventStarted.value,
            SaveLocationStatusType.SkipInvalidAccuracy.value,
            SaveLocationStatusType.SkipDuplicate.value,
            SaveLocationStatusType.EventFinished.value,
            SaveLocationStatusType.EventSavedSvPoint.value,
            SaveLocationStatusType.EventSavedHaasLocation.value,
            SaveLocationStatusType.EventSavedSvLocation.value,
            SaveLocationStatusType.EventSavedExternLocation.value,
            SaveLocationStatusType.EventSavedUnknown.value,
            SaveLocationStatusType.LocationDisabled.value,
        )
    ),
    /**
     * Merges start and stop geofence statuses, four from each enum, into one filter.
     */
    SvGeofence(
        "ジオフェンスのみ",
        listOf(
            SvStartStoreGeofenceStatusType.EventStarted.value,
            SvStartStoreGeofenceStatusType.EventFinished.value,
            SvStartStoreGeofenceStatusType.EventSuccess.value,
            SvStartStoreGeofenceStatusType.EventFailed.value,
            SvStopStoreGeofenceStatusType.EventStarted.value,
            SvStopStoreGeofenceStatusType.EventFinished.value,
            SvStopStoreGeofenceStatusType.EventSuccess.value,
            SvStopStoreGeofenceStatusType.EventFailed.value,
        )
    ),
    /**
     * Collects eleven failure statuses from five enums: force stop, location off for store-visit
     * points and HAAS saves, send-point errors, and the checks made before a HAAS send.
     */
    Error(
        "エラー系のみ",
        listOf(
            // 強制停止された時
            ForceStopStatusType.ForceStopApiRequestFailed.value,
            ForceStopStatusType.ForceStopped.value,
            // 位置情報がOFFの場合
            SvSavePointStatusType.LocationDisabled.value,
            // エラー時
            SvSendPointStatusType.EventError.value,
            SvSendPointStatusType.DataEmpty.value,
            SvSendPointStatusType.DataNoGroup.value,
            // 位置情報がOFFの場合
            HaasSaveStatusType.LocationDisabled.value,
            // ログインチェックエラー
            HaasSendStatusType.NotLoggedIn.value,
            HaasSendStatusType.InvalidSpaceId.value,
            HaasSendStatusType.SSensNotStart.value,
            HaasSendStatusType.DataEmpty.value
        )
    )
}
