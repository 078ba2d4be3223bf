package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import jp.co.weltalin.android.haas.core.data.sensor.BaseSensorModel
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

/** Wi-Fi scans: each scan's access points. */
internal interface WifiModel : BaseSensorModel<List<android.net.wifi.ScanResult>>

/** Pressure (and motion) readings. */
internal interface SensorModel : BaseSensorModel<SerializeSensorData>

/** BLE scans; no channel when the device has no BLE scanner. */
interface BleModel {
    suspend fun registerReceiver(): ReceiveChannel<List<android.bluetooth.le.ScanResult>>?

    fun unregisterReceiver()

    fun setScope(scope: CoroutineScope)
}

/** Activity-transition updates, delivered to ActRecognitionIntentService. */
interface ActRecognitionModel {
    fun registerReceiver()

    fun unregisterReceiver()
}
