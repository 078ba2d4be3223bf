package jp.co.weltalin.android.haas.storevisit.predict.polygon.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.Myspot
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PredictResult
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.statePolygonPredicted
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepository
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepositoryImpl
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository.LocalMyspotDataSource
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.PoiResultRepository
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.PoiShapeRepository
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.PredictionRepository
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.ValidateLocationRepository
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.MeshCoord
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PolygonLog
import jp.co.weltalin.android.haas.storevisit.predict.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import java.util.Locale
import kotlin.math.floor

/**
 * Store prediction of the saved fixes not yet predicted: each valid fix (accurate, not moving
 * fast, outside every Myspot) is matched against the POI shapes of its mesh; a store found is
 * encrypted and sent. Every fix is marked predicted afterwards, and each outcome is logged.
 */
internal class PredictPolygonUseCase(
    private val context: Context,
    private val state: HaasSdkState,
    private val polygonState: HaasSdkSvPolygonState,
    private val locationRepository: LocationRepository = LocationRepositoryImpl(context),
    private val poiShapeRepository: PoiShapeRepository = PoiShapeRepository(context),
    private val poiResultRepository: PoiResultRepository = PoiResultRepository(context),
) : UseCase<PredictPolygonUseCaseParameter, Unit>() {

    private val predictionRepository = PredictionRepository(state)
    private val validateRepository = ValidateLocationRepository()

    override suspend fun execute(parameter: PredictPolygonUseCaseParameter) {
        state.changeStatus(SvPolygonStatusType.EventStarted)
        val myspots = LocalMyspotDataSource(context).getMyspot().orEmpty()
        var last: GpsData? = null
        for (row in locationRepository.getDataNotPredictPolygon(LIMIT)) {
            val gps = locationRepository.decrypt(row.data)
            if (gps != null) {
                predict(gps, last, myspots, row)
                last = gps
            }
            locationRepository.updateState(row.statePolygonPredicted())
        }
        state.changeStatus(SvPolygonStatusType.EventFinished)
    }

    private suspend fun predict(
        gps: GpsData,
        last: GpsData?,
        myspots: List<Myspot>,
        row: GpsTable,
    ) {
        when (val valid = validateRepository.validate(gps, last, myspots)) {
            ValidateLocationRepository.ValidateResult.InvalidAccuracy -> {
                state.changeStatus(SvPolygonStatusType.SkipInvalidAccuracy)
                return
            }
            is ValidateLocationRepository.ValidateResult.FastMovement -> {
                state.changeStatus(SvPolygonStatusType.SkipFastMovement)
                polygonState.log(PolygonLog.Moving(gps.time, valid.speed))
                return
            }
            ValidateLocationRepository.ValidateResult.Myspot -> {
                state.changeStatus(SvPolygonStatusType.SkipMySpot)
                polygonState.log(PolygonLog.Myspot(gps.time))
                return
            }
            ValidateLocationRepository.ValidateResult.Available -> Unit
        }
        val coord = meshOf(gps.lat, gps.lng)
        val shapes = poiShapeRepository.getData(coord)
        if (shapes == null) {
            state.changeStatus(SvPolygonStatusType.FailedGetPolygon)
            polygonState.log(PolygonLog.NotFoundPolygon(gps.time, coord.lat, coord.lng))
            return
        }
        val result = predictionRepository.predict(gps, shapes)
        if (result == null) {
            state.changeStatus(SvPolygonStatusType.FailedPredict)
            polygonState.log(PolygonLog.FailedPredict(gps.time))
            return
        }
        if (result.gid.isEmpty()) {
            state.changeStatus(SvPolygonStatusType.FailedPredictNoStore)
            polygonState.log(PolygonLog.FailedPredictNoStore(gps.time))
            return
        }
        polygonState.log(PolygonLog.Store(gps.time, result.gid, result.accuracy))
        send(result, row)
    }

    private suspend fun send(
        result: PredictResult,
        row: GpsTable,
    ) {
        if (poiResultRepository.isExceedSendLimit()) {
            state.changeStatus(SvPolygonStatusType.EventLimit)
            return
        }
        if (poiResultRepository.needUpdateCertificate()) {
            poiResultRepository.getCertificate()?.let { poiResultRepository.saveCertificate(it) }
        }
        val encrypted = poiResultRepository.encrypt(result)
        if (encrypted == null) {
            state.changeStatus(SvPolygonStatusType.FailedEncrypt)
            return
        }
        val sent = poiResultRepository.sendData(row.measurementTime, encrypted, row.source, row.appState)
        state.changeStatus(if (sent) SvPolygonStatusType.EventSent else SvPolygonStatusType.FailedSend)
        SdkLog.debug(TAG, "sent=$sent")
    }

    companion object {
        private const val TAG = "PredictPolygonUseCase"
        private const val LIMIT = 30

        /** The POI shape mesh of a point: latitude and longitude floored to 0.01 degree. */
        internal fun meshOf(lat: Double, lng: Double) = MeshCoord(
            "%.2f".format(Locale.US, floor(lat * 100) / 100),
            "%.2f".format(Locale.US, floor(lng * 100) / 100)
        )
    }
}
