/*
 * Turns stored sensor event rows into one upload payload and posts it to the sensor storage API,
 * returning whether the upload succeeded. The package name and custom-log cookie are read once
 * when the object is built and copied into every row. addData calls createJson, awaits the API
 * call, logs the response and reduces the outcome to a Boolean.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogEICookieManager
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.database.SensorEventTable
import jp.co.weltalin.android.haas.location.data.network.SensorEventStorageApi
import jp.co.weltalin.android.haas.location.model.DataLakeDataSet
import jp.co.weltalin.android.haas.location.model.SensorData
import jp.co.weltalin.android.haas.location.model.SensorDataStorageSendData
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState

@Suppress("SpellCheckingInspection")
internal class NetworkSensorEventDataSource(
    context: Context,
    val state: HaasSdkHaasState
) {
    private val packageName: String = context.packageName
    /**
     * Fetched once in the constructor, so every payload from this instance carries the same cookie
     * value.
     */
    private val customLoggerEICookie: String = CustomLogEICookieManager(context).getEICookie()

    private fun createJson(data: List<SensorEventTable>): SensorDataStorageSendData {

        // Each row becomes one DataLakeDataSet, and an empty list yields a payload with an empty
        // r. ts holds the row's timestamp divided by 1000.
        val dataSet = data.map { sensorEvent ->
            DataLakeDataSet(
                data = SensorData(
                    battery_temperature = sensorEvent.batteryTemperature,
                    pressure = sensorEvent.pressure,
                    ts = sensorEvent.timestamp / 1000,
                    bck = customLoggerEICookie,
                    play_service_ver = sensorEvent.playServiceVer,
                    package_name = packageName
                )
            )
        }

        return SensorDataStorageSendData(
            r = dataSet,
            tk = TOKEN
        )
    }

    suspend fun addData(data: List<SensorEventTable>): Boolean {
        val body = createJson(data)
        // Any Throwable from sending or awaiting is logged and returns false, so callers cannot
        // tell a thrown error from an unsuccessful HTTP status.
        val response = try {
            SensorEventStorageApi.send(body).await()
        } catch (e: Throwable) {
            SdkLog.warn(TAG, "request failed.", e)
            return false
        }
        SdkLog.debug(TAG, "response body : ${response.body()}")
        SdkLog.debug(TAG, "Response raw : ${response.raw()}")
        // With Retrofit, isSuccessful is true only for status codes 200 to 299, so a 404 returns
        // false even though a response arrived.
        return response.isSuccessful
    }

    companion object {
        private const val TOKEN = "YOUR_SENSOR_STORAGE_TOKEN"
        private const val TAG = "NetworkSensorEventDataSource"
    }
}
