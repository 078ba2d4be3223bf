package jp.co.weltalin.android.haas.location.data.sensor

import jp.co.weltalin.android.haas.location.model.BatteryTemperatureData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Battery temperature readings: registerReceiver starts delivering them on the returned channel,
 * unregisterReceiver stops and closes it.
 */
internal interface BatteryTemperatureModel {
    suspend fun registerReceiver(): ReceiveChannel<BatteryTemperatureData>
    fun setScope(scope: CoroutineScope)
    fun unregisterReceiver()
}
