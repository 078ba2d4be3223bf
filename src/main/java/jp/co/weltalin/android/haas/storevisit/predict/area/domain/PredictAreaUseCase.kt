/*
 * Runs one pass of area prediction over at most LIMIT saved fixes that are not yet area-predicted.
 * Each row is decrypted, checked for accuracy and turned into an AreaEntity. The result goes to
 * the area listener and is then sent through LoggerEvent in enciphered chunks. Every step reports
 * a SvAreaStatusType to HaasSdkState. The row's area state is marked predicted whatever the
 * outcome, so a skipped or failed fix is not tried again on later runs.
 */
package jp.co.weltalin.android.haas.storevisit.predict.area.domain

import android.content.Context
import android.os.Build
import java.util.UUID
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.logger.LoggerEvent
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.util.SvAreaStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.stateAreaPredicted
import jp.co.weltalin.android.haas.storevisit.predict.area.HaasSdkSvAreaState
import jp.co.weltalin.android.haas.storevisit.predict.area.model.AreaLog
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepository
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepositoryImpl
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.storevisit.encipher.SVHaasEncipher
import jp.co.weltalin.storevisit.encipher.entity.AreaEntity
import jp.co.weltalin.storevisit.encipher.entity.DeviceEntity
import jp.co.weltalin.storevisit.encipher.entity.PredictionEntity
import jp.co.weltalin.storevisit.encipher.entity.TrackingDataEntity
import jp.co.weltalin.storevisit.mesh.SvGeohashMesh
import jp.co.weltalin.storevisit.mesh.SvJapanMesh
import jp.co.weltalin.storevisit.mesh.entity.SvPoint

/**
 * Area prediction of the saved fixes not yet predicted for areas: each fix accurate enough is
 * turned into its geohash (level 7) and Japan mesh (level 3, none outside Japan) and sent
 * enciphered through the store-visit log; every fix is marked predicted afterwards.
 */
internal class PredictAreaUseCase(
    private val context: Context,
    private val state: HaasSdkState,
    private val areaState: HaasSdkSvAreaState,
    private val locationRepository: LocationRepository = LocationRepositoryImpl(context),
    private val logger: LoggerEvent = LoggerEvent(context),
) : UseCase<Unit, Unit>() {

    override suspend fun execute(parameter: Unit) {
        state.changeStatus(SvAreaStatusType.EventStarted)
        val rows = locationRepository.getDataNotPredictArea(LIMIT)
        // An empty batch still reaches EventFinished, so the statuses run Started, DataEmpty,
        // Finished.
        if (rows.isEmpty()) {
            state.changeStatus(SvAreaStatusType.EventDataEmpty)
        }
        rows.forEach { row ->
            locationRepository.decrypt(row.data)?.let { predict(it, row) }
            // Marking each row straight after it is handled means that a run cut short leaves only
            // the unhandled rows for the next pass.
            locationRepository.updateState(row.stateAreaPredicted())
        }
        state.changeStatus(SvAreaStatusType.EventFinished)
    }

    private suspend fun predict(gps: GpsData, row: GpsTable) {
        // Only values strictly above MAX_ACCURACY are skipped: 100.0 passes, 100.1 is logged as
        // InvalidAccuracy and not sent.
        if (gps.accuracy > MAX_ACCURACY) {
            state.changeStatus(SvAreaStatusType.SkipInvalidAccuracy)
            areaState.log(AreaLog.InvalidAccuracy(gps.time, gps.lat, gps.lng, gps.accuracy))
            return
        }
        // A throw while building the point or the geohash ends this fix as FailedPredict; the
        // Japan mesh has its own runCatching, so its failure only leaves jpmesh null and the area
        // is still sent.
        val area = runCatching {
            val point = SvPoint(gps.lat, gps.lng)
            AreaEntity(
                jpmesh = runCatching { SvJapanMesh(point, JAPAN_MESH_LEVEL).code }.getOrNull(),
                geohash = SvGeohashMesh(point, GEOHASH_LEVEL).code,
                accuracy = gps.accuracy.toDouble()
            )
        }.getOrElse {
            SdkLog.debug(TAG, "failed to predict area.", it)
            state.changeStatus(SvAreaStatusType.FailedPredict)
            areaState.log(AreaLog.FailedPredict(gps.time, gps.lat, gps.lng, gps.accuracy))
            return
        }
        areaState.log(AreaLog.Success(gps.time, gps.lat, gps.lng, gps.accuracy, area.geohash, area.jpmesh))
        // ts is the row's measurement time in seconds (12_345 ms gives 12), not the send time, and
        // each send gets a fresh UUID.
        val tracking = TrackingDataEntity(
            uuid = UUID.randomUUID().toString(),
            ts = row.measurementTime / 1000,
            device = DeviceEntity(name = Build.MODEL ?: "", version = Build.VERSION.SDK_INT),
            sdkver = "2.1.1",
            prediction = PredictionEntity(area = area)
        )
        // params gets one entry per enciphered chunk, keyed svdata0, svdata1 and so on. An empty
        // cipher result counts as sent without calling the logger, and any throw counts as not
        // sent.
        val sent = runCatching {
            val params = HashMap<String, String>()
            SVHaasEncipher.encipher(tracking).forEachIndexed { i, data -> params["$LOG_EVENT_KEY$i"] = data }
            params.isEmpty() || logger.doLogEventSV("edge_area", tracking.ts, row.source.customLogType(row.appState), params)
        }.getOrDefault(false)
        state.changeStatus(if (sent) SvAreaStatusType.EventSent else SvAreaStatusType.FailedSend)
    }

    companion object {
        private const val TAG = "PredictAreaUseCase"
        /**
         * Rows handled per execute; any further rows wait for later runs.
         */
        private const val LIMIT = 30
        private const val MAX_ACCURACY = 100f
        private const val GEOHASH_LEVEL = 7
        private const val JAPAN_MESH_LEVEL = 3
        private const val LOG_EVENT_KEY = "svdata"
    }
}
