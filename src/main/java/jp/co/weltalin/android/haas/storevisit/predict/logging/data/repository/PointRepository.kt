package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import android.content.Context
import com.google.android.gms.location.LocationRequest
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.data.sensor.BaseSensorModel
import jp.co.weltalin.android.haas.core.data.sensor.GpsModelImpl
import jp.co.weltalin.android.haas.core.logger.LoggerEvent
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.SensorModelImpl
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.WifiModelImpl
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.common.model.PointData
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvSurroundingStatusType
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.Myspot
import jp.co.weltalin.android.haas.storevisit.predict.logging.util.isLocatedInMyspot
import jp.co.weltalin.android.haas.storevisit.predict.logging.util.toTrackingDataEntity
import jp.co.weltalin.storevisit.encipher.SVHaasEncipher
import jp.co.weltalin.storevisit.moment.common.entity.Point
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Store-visit points: read around the device (each round a Wi-Fi scan, the newest fix and a
 * pressure reading), kept in the logging database until sent, and sent enciphered through the
 * store-visit log.
 */
internal class PointRepository(
    private val context: Context,
    val state: HaasSdkSvState
) {
    private val localDataSource = LocalPointDataSource(context)
    private val logger = LoggerEvent(context)

    suspend fun addData(data: PointData, appState: AppState?): Long =
        localDataSource.addData(data.wifi, data.gps, data.sensorData, data.createTime, appState)

    /**
     * Sends one point with the option map; true when the store-visit log took it.
     */
    suspend fun addData(point: Point, option: Map<String, String>): Boolean = runCatching {
        val tracking = point.toTrackingDataEntity(option)
        val params = HashMap<String, String>()
        SVHaasEncipher.encipher(tracking).forEachIndexed { i, data -> params["$LOG_EVENT_KEY$i"] = data }
        logger.doLogEventSV(LOG_KIND, tracking.ts, LOG_SOURCE_TYPE, params)
    }.onFailure { SdkLog.warn(TAG, "send point failed.", it) }.getOrDefault(false)

    suspend fun deleteData(timestamp: Long) = localDataSource.deleteData(timestamp)

    suspend fun getUnsentData(from: Long, to: Long): List<Point> = localDataSource.getUnsentData(from, to)

    /**
     * Points read round after round until a round gives nothing within [SCAN_TIMEOUT_MSEC]; a
     * point whose fix lies in one of the user's Myspots is not given out.
     */
    fun getData(myspot: List<Myspot>): Flow<PointData> = channelFlow {
        val wifi = WifiModelImpl(context)
        val gps = GpsModelImpl(context, LocationRequest().apply {
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            setInterval(TimeUnit.SECONDS.toMillis(5))
        })
        val sensor = SensorModelImpl(context)
        val models = listOf<BaseSensorModel<*>>(wifi, gps, sensor)
        models.forEach { it.setScope(this) }
        try {
            val wifiChannel = wifi.registerReceiver()
            val gpsChannel = runCatching { gps.registerReceiver() }.getOrNull()
            val sensorChannel = sensor.registerReceiver()
            while (true) {
                val data = PointData(first(wifiChannel), gpsChannel?.tryReceive()?.getOrNull(),
                    sensorChannel.tryReceive().getOrNull(), System.currentTimeMillis())
                if (data.wifi == null && data.gps == null && data.sensorData == null) break
                state.changeStatus(if (data.gps == null) SvSurroundingStatusType.GpsNull else SvSurroundingStatusType.GpsNotNull)
                state.changeStatus(if (data.wifi == null) SvSurroundingStatusType.WifiNull else SvSurroundingStatusType.WifiNotNull)
                if (data.gps != null && isLocatedInMyspot(data.gps, myspot)) {
                    state.changeStatus(SvSurroundingStatusType.MySpot)
                    continue
                }
                send(data)
            }
        } finally {
            models.forEach { it.unregisterReceiver() }
        }
    }

    private suspend fun <T> first(channel: ReceiveChannel<T>): T? =
        withTimeoutOrNull(SCAN_TIMEOUT_MSEC) { channel.receiveCatching().getOrNull() }

    companion object {
        private const val TAG = "PointRepository"
        private const val SCAN_TIMEOUT_MSEC = 10_000L
        private const val LOG_EVENT_KEY = "svdata"
        private const val LOG_KIND = "point"
        private const val LOG_SOURCE_TYPE = "sv"
    }
}
