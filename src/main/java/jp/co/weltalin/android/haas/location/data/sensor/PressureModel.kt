package jp.co.weltalin.android.haas.location.data.sensor

import jp.co.weltalin.android.haas.location.model.PressureData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Pressure sensor readings: registerReceiver starts delivering them on the returned channel,
 * unregisterReceiver stops and closes it.
 */
internal interface PressureModel {
    suspend fun registerReceiver(): ReceiveChannel<PressureData>
    fun setScope(scope: CoroutineScope)
    fun unregisterReceiver()
}
