/*
 * Takes one check-in sample and posts it. getData hands the Wi-Fi, location and pressure models
 * its own coroutine scope. It waits for the first value of each in parallel and unregisters all
 * three whether or not that succeeds. addData turns the resulting PointData into a POST body under
 * a fresh UUID and returns that UUID only when the post completes.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.repository

import android.content.Context
import android.os.Build
import com.google.android.gms.location.LocationRequest
import java.util.UUID
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.data.sensor.GpsModelImpl
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.data.network.CheckInApi
import jp.co.weltalin.android.haas.storevisit.checkin.data.network.CheckInApiPostParameter
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.SensorModelImpl
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.WifiModelImpl
import jp.co.weltalin.android.haas.storevisit.common.model.PointData
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One check-in point: a Wi-Fi scan, a location fix and a pressure reading taken together (each
 * waited for at most [SCAN_TIMEOUT_MSEC]), sent to the check-in server under a new UUID.
 */
internal class CheckInRepository(private val context: Context, private val state: HaasSdkSvState) {

    /** The point, or null when no sensor gave anything. */
    suspend fun getData(): PointData? = coroutineScope {
        val wifi = WifiModelImpl(context)
        // A 5-second update interval leaves room for fixes to arrive before the 10-second
        // SCAN_TIMEOUT_MSEC wait ends.
        val gps = GpsModelImpl(context, LocationRequest().apply {
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            setInterval(TimeUnit.SECONDS.toMillis(5))
        })
        val sensor = SensorModelImpl(context)
        // Anything a model launches in this scope is a child of getData's coroutineScope, which
        // does not return until such children finish or are cancelled.
        listOf(wifi, gps, sensor).forEach { it.setScope(this) }
        try {
            // The three waits run concurrently, so in the worst case getData waits about one
            // SCAN_TIMEOUT_MSEC (10 s), not three.
            val wifiData = async { first(wifi.registerReceiver()) }
            val gpsData = async { first(gps.registerReceiver()) }
            val sensorData = async { first(sensor.registerReceiver()) }
            // Each part is null after a timeout or a closed channel; the point is kept if at least
            // one part is present, so three timeouts give null.
            PointData(wifiData.await(), gpsData.await(), sensorData.await(), System.currentTimeMillis())
                .takeIf { it.wifi != null || it.gps != null || it.sensorData != null }
        } finally {
            // Runs on success, timeout, exception and cancellation alike, so no receiver stays
            // registered after getData.
            listOf(wifi, gps, sensor).forEach { it.unregisterReceiver() }
        }
    }

    /**
     * Null when nothing arrives within SCAN_TIMEOUT_MSEC and also when the channel closes first,
     * since receiveCatching reports a closed channel as a result instead of throwing.
     */
    private suspend fun <T> first(channel: ReceiveChannel<T>): T? =
        withTimeoutOrNull(SCAN_TIMEOUT_MSEC) { channel.receiveCatching().getOrNull() }

    /** Sends the point; the check-in's UUID, or null when the server refused it. */
    suspend fun addData(
        gid: String,
        accessToken: String,
        floor: Int,
        position: Int,
        data: PointData,
        cassette: CassetteType
    ): UUID? {
        // Made on the device so the caller holds the id that the later PUT and DELETE calls need
        // in their path.
        val uuid = UUID.randomUUID()
        val location = data.gps?.lastLocation
        // Missing parts are sent as zeros or an empty list rather than left out; no fix gives
        // latitude 0.0, longitude 0.0 and accuracy 0. The timestamp is in seconds, so createTime
        // 12_345 ms becomes 12.
        val params = CheckInApiPostParameter(
            uuid = uuid.toString(),
            gid = gid,
            device = CheckInApiPostParameter.Device(Build.MODEL ?: "", Build.VERSION.SDK_INT),
            option = CheckInApiPostParameter.Option(floor, position),
            timestamp = data.createTime / 1000,
            sensor = CheckInApiPostParameter.Sensor(
                gps = CheckInApiPostParameter.Sensor.GPS(
                    location?.latitude ?: 0.0, location?.longitude ?: 0.0, location?.accuracy ?: 0f, location?.altitude ?: 0.0
                ),
                pressure = data.sensorData?.press ?: 0f,
                wifi = data.wifi.orEmpty().map {
                    @Suppress("DEPRECATION")
                    CheckInApiPostParameter.Sensor.Wifi(it.SSID.orEmpty(), it.BSSID.orEmpty(), it.level, it.frequency)
                }
            ),
            cassette = cassette.value
        )
        // Any throw is logged and turned into null, including a network error and a non-2xx reply
        // raised by await; runCatching also catches CancellationException.
        return runCatching { CheckInApi.postAsync(context.packageName, params).await(); uuid }
            .onFailure { SdkLog.warn(TAG, "check-in failed.", it) }
            .getOrNull()
    }

    companion object {
        private const val TAG = "CheckInRepository"
        private const val SCAN_TIMEOUT_MSEC = 10_000L
    }
}
