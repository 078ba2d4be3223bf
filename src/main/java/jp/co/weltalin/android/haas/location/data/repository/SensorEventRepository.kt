/*
 * Gives one entry point over a local store and a network uploader for pressure and
 * battery-temperature readings. Writes, reads, status changes and deletes go to
 * SensorEventDataSource, and only postData reaches NetworkSensorEventDataSource. Uploading does
 * not change local rows, so sent state changes only when a caller passes ids to completed.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.location.data.database.SensorEventTable
import jp.co.weltalin.android.haas.location.model.BatteryTemperatureData
import jp.co.weltalin.android.haas.location.model.PressureData
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState

internal class SensorEventRepository(
    context: Context,
    state: HaasSdkHaasState
) {
    /**
     * Both sources share the same context and state, and each repository instance creates its own
     * pair.
     */
    private val localDataSource = SensorEventDataSource(context, state)
    private val networkDataSource = NetworkSensorEventDataSource(context, state)

    suspend fun addData(
        pressure: PressureData
    ) {
        localDataSource.addData(
            pressure = pressure
        )
    }

    suspend fun addData(
        batteryTemperature: BatteryTemperatureData
    ) {
        localDataSource.addData(
            batteryTemperature = batteryTemperature
        )
    }

    /**
     * Returns false on any failure and leaves the rows unchanged, so the same rows can be posted
     * again.
     */
    suspend fun postData(data: List<SensorEventTable>): Boolean {
        return networkDataSource.addData(data)
    }

    /**
     * The ids should be those of rows that postData accepted, because this marks them as sent in
     * the local store.
     */
    suspend fun completed(idList: List<Int>) {
        localDataSource.updateAlreadySent(idList)
    }

    suspend fun cleanOldData() {
        localDataSource.clearStatus()
    }

    suspend fun getAllData() = localDataSource.selectAll()

    /**
     * The callback is a suspend function, so the local source can invoke it inside its own
     * coroutine work.
     */
    suspend fun getPressure(callback: suspend (PressureData) -> Unit) {
        localDataSource.getPressure(callback)
    }

    suspend fun getBatteryTemperature(callback: suspend (BatteryTemperatureData) -> Unit) {
        localDataSource.getBatteryTemperatureData(callback)
    }

    suspend fun deleteAll() {
        localDataSource.deleteAll()
    }

}
